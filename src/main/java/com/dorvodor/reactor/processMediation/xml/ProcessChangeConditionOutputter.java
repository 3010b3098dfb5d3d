/*
 * Serializes a process change condition to XML: outputElement builds a change_condition element
 * whose first child is the serialized trigger condition and whose second is the resulting change.
 * The document, string and XMLObject methods each wrap that element. The change is written by one
 * of three per-type outputters, picked by its runtime class. Every helper outputter is built with
 * this outputter's xmlVersion and given its mapper, so nested content is written under the same
 * settings.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessChange;
import com.dorvodor.reactor.processMediation.ProcessChangeCondition;
import com.dorvodor.reactor.processMediation.ProcessStateChange;
import com.dorvodor.reactor.processMediation.ProcessStatusAddition;
import com.dorvodor.reactor.processMediation.ProcessStatusRemoval;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessChangeConditionOutputter extends ObjectOutputter {


    public ProcessChangeConditionOutputter() {
    }

    public ProcessChangeConditionOutputter(final int xmlVersion) {
        super(xmlVersion);
    }

    public Document outputDocument(final ProcessChangeCondition changeCondition) {
        final Element e = outputElement(changeCondition);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new Document(e);
    }

    public String outputString(final ProcessChangeCondition changeCondition) {
        final XMLObject xo = outputXMLObject(changeCondition);
        if (xo == null) {
            throw new Error("null was passed to outputter");
        }
        return xo.toString();
    }

    public XMLObject outputXMLObject(final ProcessChangeCondition changeCondition) {
        final Element e = outputElement(changeCondition);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new XMLObject(e);
    }

    public Element outputElement(final ProcessChangeCondition changeCondition) {
        // The condition outputter is created on each call and shares this outputter's mapper; the
        // condition element is added before the change, so in the output the condition always
        // comes before the change.
        final ConditionOutputter conditionOutputter = new ConditionOutputter(this.xmlVersion);
        conditionOutputter.setMapper(this.getMapper());
        final Element changeCondElem = new Element("change_condition", ReactorNamespaces.PROCESS);
        changeCondElem.addContent(conditionOutputter.outputElement(changeCondition.getCondition()));
        final ProcessChange change = changeCondition.getResultingChange();
        Element changeElem = null;
        // Dispatch is by instanceof in this order, and the first matching type wins; a change of
        // any other class stops serialization with an Error naming that class, and the partly
        // built element is never returned.
        if (change instanceof ProcessStatusAddition) {
            final ProcessStatusAdditionOutputter outputter = new ProcessStatusAdditionOutputter(this.xmlVersion);
            outputter.setMapper(this.getMapper());
            changeElem = outputter.outputElement((ProcessStatusAddition) change);
        } else if (change instanceof ProcessStatusRemoval) {
            final ProcessStatusRemovalOutputter outputter = new ProcessStatusRemovalOutputter(this.xmlVersion);
            outputter.setMapper(this.getMapper());
            changeElem = outputter.outputElement((ProcessStatusRemoval) change);
        } else if (change instanceof ProcessStateChange) {
            final ProcessStateChangeOutputter outputter = new ProcessStateChangeOutputter(this.xmlVersion);
            outputter.setMapper(this.getMapper());
            changeElem = outputter.outputElement((ProcessStateChange) change);
        } else {
            throw new Error("unexpected type of change: " + change.getClass().getName());
        }
        // Only a non-null result from the chosen outputter is appended; otherwise the
        // change_condition element holds just the condition.
        if (changeElem != null) {
            changeCondElem.addContent(changeElem);
        }
        return changeCondElem;
    }
}
