/*
 * Serializes a ProcessPrecondition as a precondition element holding exactly one condition
 * element, produced by a ConditionOutputter that gets this outputter's xmlVersion and mapper. The
 * document, string and XMLObject methods all delegate to outputElement and wrap its result.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessPrecondition;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessPreconditionOutputter extends ObjectOutputter {


    public ProcessPreconditionOutputter() {
    }

    public ProcessPreconditionOutputter(final int xmlVersion) {
        super(xmlVersion);
    }

    public Document outputDocument(final ProcessPrecondition precondition) {
        final Element e = outputElement(precondition);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new Document(e);
    }

    public String outputString(final ProcessPrecondition precondition) {
        final XMLObject xo = outputXMLObject(precondition);
        if (xo == null) {
            throw new Error("null was passed to outputter");
        }
        return xo.toString();
    }

    public XMLObject outputXMLObject(final ProcessPrecondition precondition) {
        final Element e = outputElement(precondition);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new XMLObject(e);
    }

    public Element outputElement(final ProcessPrecondition precondition) {
        // A new ConditionOutputter is made on every call, so a mapper set on this outputter
        // between calls takes effect for the next precondition written.
        final ConditionOutputter conditionOutputter = new ConditionOutputter(this.xmlVersion);
        conditionOutputter.setMapper(this.getMapper());
        final Element precondElem = new Element("precondition", ReactorNamespaces.PROCESS);
        precondElem.addContent(conditionOutputter.outputElement(precondition.getCondition()));
        return precondElem;
    }
}
