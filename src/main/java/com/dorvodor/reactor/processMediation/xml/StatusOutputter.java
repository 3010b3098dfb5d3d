/*
 * Serializes a Status as a status element in the status namespace. outputElement builds the tree,
 * and outputDocument, outputXMLObject and outputString wrap or render its result. The includeId
 * flag is set through the constructors and held by ObjectOutputter. It decides whether the status
 * id is written.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class StatusOutputter extends ObjectOutputter {
	
	public StatusOutputter() {
		super();
	}
	
	public StatusOutputter(int xmlVersion){
		super(xmlVersion);
	}
	
	public StatusOutputter(boolean includeId){
		super(includeId);
	}
	
	public StatusOutputter(int xmlVersion, boolean includeId){
		super(xmlVersion, includeId);
	}

	public Document outputDocument(Status status){
		Element e = outputElement(status);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new Document(e);
	}
	
	public String outputString(Status status){
		XMLObject xo = outputXMLObject(status);
		if (xo == null)
			throw new Error("null was passed to outputter");
		return xo.toString();
	}
	
	public XMLObject outputXMLObject(Status status){
		Element e = outputElement(status);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new XMLObject(e);
	}
	
	public Element outputElement(Status status){
		if (status == null)
			throw new Error("null was passed to outputter");
		Element statusEle = new Element("status", ReactorNamespaces.STATUS);
		
		// The scope is written as true or false, the form StatusBuilder reads back with
		// getBooleanValue.
		statusEle.setAttribute("applicable_to_entire_subtree",
				String.valueOf(status.getScope()));
		
		String id = status.getId();
		// Children follow a fixed order: the optional id, then label, description, ACL, associated
		// process, metadata and attributes. All helpers are inherited from ObjectOutputter.
		if (includeId)
			statusEle.addContent(createId(id));
		statusEle.addContent(createLabel(status.getLabel()));
		statusEle.addContent(createDescription(status.getDescription()));
		statusEle.addContent(createACL(status.getACL()));
		statusEle.addContent(createAssociatedProcess(status.getProcess()));
		statusEle.addContent(createMetadata(status));
		statusEle.addContent(createAttributes(status));
		return statusEle;
	}
}
