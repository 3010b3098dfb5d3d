/*
 * Writes a ProcessStateChange as a change element containing a state_change element, which in turn
 * holds the state element that the inherited createState builds from the new state. The document,
 * string and XMLObject methods all go through outputElement.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessStateChange;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessStateChangeOutputter extends ObjectOutputter {


    public ProcessStateChangeOutputter() {
    }

    public ProcessStateChangeOutputter(final int xmlVersion) {
        super(xmlVersion);
    }

    public Document outputDocument(final ProcessStateChange change) {
        final Element e = outputElement(change);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new Document(e);
    }

    public String outputString(final ProcessStateChange change) {
        final XMLObject xo = outputXMLObject(change);
        if (xo == null) {
            throw new Error("null was passed to outputter");
        }
        return xo.toString();
    }

    public XMLObject outputXMLObject(final ProcessStateChange change) {
        final Element e = outputElement(change);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new XMLObject(e);
    }

    /**
     * A null change is rejected with an Error before any element is created;
     * ProcessChangeConditionOutputter places the returned change element after the condition
     * inside a change_condition element.
     */
    public Element outputElement(final ProcessStateChange change) {
        if (change == null) {
            throw new Error("null was passed to outputter");
        }
        final Element changeElem = new Element("change", ReactorNamespaces.PROCESS);
        final Element stateChangeElem = new Element("state_change", ReactorNamespaces.PROCESS);
        stateChangeElem.addContent(this.createState(change.getNewState()));
        changeElem.addContent(stateChangeElem);

        return changeElem;
    }
}
