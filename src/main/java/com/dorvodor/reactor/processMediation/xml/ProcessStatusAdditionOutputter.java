/*
 * Serializes a status-addition change as a change element that wraps a status_addition element in
 * the process namespace. outputElement builds the tree, and outputDocument and outputXMLObject
 * wrap its result. outputString renders the XMLObject, so a null change reaches the same Error
 * from outputElement on every path.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessStatusAddition;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessStatusAdditionOutputter extends ObjectOutputter {
	public ProcessStatusAdditionOutputter(){super();}
	
	public ProcessStatusAdditionOutputter(int xmlVersion){
		super(xmlVersion);
	}
	
	public Document outputDocument(ProcessStatusAddition change){
		Element e = outputElement(change);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new Document(e);
	}
	
	public String outputString(ProcessStatusAddition change){
		XMLObject xo = outputXMLObject(change);
		if (xo == null)
			throw new Error("null was passed to outputter");
		return xo.toString();
	}
	
	public XMLObject outputXMLObject(ProcessStatusAddition change){
		Element e = outputElement(change);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new XMLObject(e);
	}
	
	public Element outputElement(ProcessStatusAddition change){
		// Error rather than a checked exception, so it bypasses catch blocks written for
		// Exception.
		if (change == null)
			throw new Error("null was passed to outputter");
		Element changeElem = new Element("change", ReactorNamespaces.PROCESS);
		Element statusAddElem = new Element("status_addition",
																ReactorNamespaces.PROCESS);
		// status_addition holds only a reference to the new status id, built by the inherited
		// createIdReference.
		statusAddElem.addContent(createIdReference(change.getNewStatusId()));
		changeElem.addContent(statusAddElem);
		return changeElem;
	}
}
