/*
 * Writes a ProcessHasStatusCondition as a condition element wrapping a process_has_status element,
 * the shape ProcessHasStatusConditionBuilder accepts. The document, string and XMLObject methods
 * all go through outputElement, which throws an Error on a null condition.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessHasStatusCondition;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessHasStatusConditionOutputter extends ObjectOutputter {


    public ProcessHasStatusConditionOutputter() {
    }

    public ProcessHasStatusConditionOutputter(final int xmlVersion) {
        super(xmlVersion);
    }

    public Document outputDocument(final ProcessHasStatusCondition condition) {
        final Element e = outputElement(condition);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new Document(e);
    }

    public String outputString(final ProcessHasStatusCondition condition) {
        final XMLObject xo = outputXMLObject(condition);
        if (xo == null) {
            throw new Error("null was passed to outputter");
        }
        return xo.toString();
    }

    public XMLObject outputXMLObject(final ProcessHasStatusCondition condition) {
        final Element e = outputElement(condition);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new XMLObject(e);
    }

    public Element outputElement(final ProcessHasStatusCondition condition) {
        if (condition == null) {
            throw new Error("null was passed to outputter");
        }
        final Element condElem = new Element("condition", ReactorNamespaces.PROCESS);
        final Element hsElem = new Element("process_has_status", ReactorNamespaces.PROCESS);
        condElem.addContent(hsElem);
        // The process reference must come before the status reference: the builder takes the first
        // reference as the process and the second as the status, so swapping these two lines would
        // swap the ids when the XML is read back.
        hsElem.addContent(this.createIdReference(condition.getProcessId()));
        hsElem.addContent(this.createIdReference(condition.getStatusId()));
        return condElem;
    }
}
