/*
 * Serializes a status-removal change as a change element that wraps a status_removal element in
 * the process namespace. outputElement builds the tree, and outputDocument and outputXMLObject
 * wrap its result. outputString renders the XMLObject, so a null change reaches the same Error
 * from outputElement on every path.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessStatusRemoval;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessStatusRemovalOutputter extends ObjectOutputter {
	public ProcessStatusRemovalOutputter(){super();}
	
	public ProcessStatusRemovalOutputter(int xmlVersion){
		super(xmlVersion);
	}
	
	public Document outputDocument(ProcessStatusRemoval change){
		Element e = outputElement(change);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new Document(e);
	}
	
	public String outputString(ProcessStatusRemoval change){
		XMLObject xo = outputXMLObject(change);
		if (xo == null)
			throw new Error("null was passed to outputter");
		return xo.toString();
	}
	
	public XMLObject outputXMLObject(ProcessStatusRemoval change){
		Element e = outputElement(change);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new XMLObject(e);
	}
	
	public Element outputElement(ProcessStatusRemoval change){
		// Error rather than a checked exception, so it bypasses catch blocks written for
		// Exception.
		if (change == null)
			throw new Error("null was passed to outputter");
		Element changeElem = new Element("change", ReactorNamespaces.PROCESS);
		Element statusRemovalElem = new Element("status_removal",
																ReactorNamespaces.PROCESS);
		// status_removal holds only a reference to the old status id, built by the inherited
		// createIdReference.
		statusRemovalElem.addContent(createIdReference(change.getOldStatusId()));
		changeElem.addContent(statusRemovalElem);
		return changeElem;
	}
}
