/*
 * Serializes a process-state-equals condition into XML in the process namespace. outputElement
 * builds the element tree, and the other three methods wrap its result. outputDocument roots a
 * JDOM Document at it, outputXMLObject wraps it in an XMLObject, and outputString renders that
 * XMLObject, so every path goes through the same null check and element layout.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessStateEqualsCondition;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessStateEqualsConditionOutputter extends ObjectOutputter {
	public ProcessStateEqualsConditionOutputter() {
		super();
	}
	
	/**
	 * xmlVersion is handed to the ObjectOutputter superclass; the no-argument constructor leaves
	 * the superclass default.
	 */
	public ProcessStateEqualsConditionOutputter(int xmlVersion){
		super(xmlVersion);
	}
	
	public Document outputDocument(ProcessStateEqualsCondition condition){
		Element e = outputElement(condition);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new Document(e);
	}
	
	public String outputString(ProcessStateEqualsCondition condition){
		XMLObject xo = outputXMLObject(condition);
		if (xo == null)
			throw new Error("null was passed to outputter");
		return xo.toString();
	}
	
	public XMLObject outputXMLObject(ProcessStateEqualsCondition condition){
		Element e = outputElement(condition);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new XMLObject(e);
	}
	
	public Element outputElement(ProcessStateEqualsCondition condition){
		// A null condition raises Error, which is unchecked and not an Exception, so a catch block
		// for Exception will not see it.
		if (condition == null)
			throw new Error("null was passed to outputter");
		// Produces condition > process_state_equals > (process id reference, state), with the id
		// reference added before the state; both helpers are inherited from ObjectOutputter.
		Element condElem = new Element("condition", ReactorNamespaces.PROCESS);
		Element pseElem = new Element("process_state_equals",
														ReactorNamespaces.PROCESS);
		condElem.addContent(pseElem);
		pseElem.addContent(createIdReference(condition.getProcessId()));
		pseElem.addContent(createState(condition.getState()));
		return condElem;
	}
}
