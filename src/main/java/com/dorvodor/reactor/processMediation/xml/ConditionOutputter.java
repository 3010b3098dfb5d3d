package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessCondition;
import com.dorvodor.reactor.processMediation.ProcessConditionConjunction;
import com.dorvodor.reactor.processMediation.ProcessConditionDisjunction;
import com.dorvodor.reactor.processMediation.ProcessConditionInversion;
import com.dorvodor.reactor.processMediation.ProcessHasStatusCondition;
import com.dorvodor.reactor.processMediation.ProcessStateEqualsCondition;
import com.dorvodor.xml.XMLObject;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Outputter of Process Mediation Condition objects to the XML format. Do not
 * use this class if you intend to marshall a complete object to XML, as you
 * will lose some information (e.g., registry ID) that is only provided on
 * outputs for the full Process Mediation Object types. Use the specific
 * outputter classes to create the best-looking XML. Make sure to check
 * XMLMapper to see if it handles a particular XML version before attempting to
 * use this class.
 */
public class ConditionOutputter extends ObjectOutputter {

    /**
     * Constructs an ConditionOutputter with no XML version specified
     */
    public ConditionOutputter() {
        super();
    }

    /**
     * Constructs an ConditionOutputter with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public ConditionOutputter(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Returns a JDOM Document representing the ProcessCondition.
     * 
     * @param condition
     *            the ProcessCondition to be output
     * @return a JDOM Document containing the output XML representation
     */
    public Document outputDocument(ProcessCondition condition) {

        Element e = outputElement(condition);
        if (e == null)
            throw new Error("null was passed to outputter");
        return new Document(e);
    }

    /**
     * Returns a String representing the ProcessCondition.
     * 
     * @param condition
     *            the ProcessCondition to be output
     * @return a String containing the output XML representation
     */
    public String outputString(ProcessCondition condition) {

        XMLObject xo = outputXMLObject(condition);
        if (xo == null)
            throw new Error("null was passed to outputter");
        return xo.toString();
    }

    /**
     * Returns an XMLObject representing the ProcessCondition.
     * 
     * @param condition
     *            the ProcessCondition to be output
     * @return an XMLObject containing the output XML representation
     */
    public XMLObject outputXMLObject(ProcessCondition condition) {

        Element e = outputElement(condition);
        if (e == null)
            throw new Error("null was passed to outputter");
        return new XMLObject(e);
    }

    /**
     * Returns a JDOM Element representing the ProcessCondition.
     * 
     * @param condition
     *            the ProcessCondition to be output
     * @return a JDOM Element containing the output XML representation
     */
    public Element outputElement(ProcessCondition condition) {

        // Nested conditions also pass through here, so a null member of a compound condition fails
        // with this Error.
        if (condition == null)
            throw new Error("null was passed to outputter");

        // Delegate to individual element creators corresponding to distinct XML
        // tags for each type of condition.
        if (condition instanceof ProcessHasStatusCondition)
            return createHasStatus((ProcessHasStatusCondition) condition);
        else if (condition instanceof ProcessStateEqualsCondition)
            return createStateEquals((ProcessStateEqualsCondition) condition);
        else if (condition instanceof ProcessConditionInversion)
            return createInversion((ProcessConditionInversion) condition);
        else if (condition instanceof ProcessConditionConjunction)
            return createConjunction((ProcessConditionConjunction) condition);
        else if (condition instanceof ProcessConditionDisjunction)
            return createDisjunction((ProcessConditionDisjunction) condition);
        else
            throw new Error("unrecognized condition type: "
                    + condition.getClass().getName());
    }

    /**
     * Helper method to create a populated has status condition Element.
     */
    protected Element createHasStatus(ProcessHasStatusCondition condition) {

        // A new delegate is made per leaf, with this outputter's version and mapper.
        ProcessHasStatusConditionOutputter outputter = new ProcessHasStatusConditionOutputter(
                xmlVersion);
        outputter.setMapper(getMapper());
        return outputter.outputElement(condition);
    }

    /**
     * Helper method to create a populated state equals condition Element.
     */
    protected Element createStateEquals(ProcessStateEqualsCondition condition) {

        ProcessStateEqualsConditionOutputter outputter = new ProcessStateEqualsConditionOutputter(
                xmlVersion);
        outputter.setMapper(getMapper());
        return outputter.outputElement(condition);
    }

    /**
     * Helper method to create a populated inversion condition Element.
     */
    protected Element createInversion(ProcessConditionInversion condition) {

        // Compound conditions are wrapped as condition, then the kind element, then nested
        // condition elements, which is the nesting ConditionBuilder parses.
        Element condElem = new Element("condition", ReactorNamespaces.PROCESS);
        Element e = new Element("inversion", ReactorNamespaces.PROCESS);
        e.addContent(outputElement(condition.getProcessCondition()));

        condElem.addContent(e);
        return condElem;
    }

    /**
     * Helper method to create a populated conjunction condition Element.
     */
    protected Element createConjunction(ProcessConditionConjunction condition) {

        Element condElem = new Element("condition", ReactorNamespaces.PROCESS);
        Element e = new Element("conjunction", ReactorNamespaces.PROCESS);
        // Member order follows the set's iterator, so it may differ between runs, and
        // ConditionBuilder reads them back into a set anyway.
        for (Iterator i = condition.getConditions().iterator(); i.hasNext();) {
            e.addContent(outputElement((ProcessCondition) i.next()));
        }

        condElem.addContent(e);
        return condElem;
    }

    /**
     * Helper method to create a populated disjunction condition Element.
     */
    protected Element createDisjunction(ProcessConditionDisjunction condition) {

        Element condElem = new Element("condition", ReactorNamespaces.PROCESS);
        Element e = new Element("disjunction", ReactorNamespaces.PROCESS);
        for (Iterator i = condition.getConditions().iterator(); i.hasNext();) {
            e.addContent(outputElement((ProcessCondition) i.next()));
        }

        condElem.addContent(e);
        return condElem;
    }
}
