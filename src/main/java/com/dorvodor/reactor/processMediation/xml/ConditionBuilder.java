package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessCondition;
import com.dorvodor.reactor.processMediation.ProcessConditionConjunction;
import com.dorvodor.reactor.processMediation.ProcessConditionDisjunction;
import com.dorvodor.reactor.processMediation.ProcessConditionInversion;
import com.dorvodor.xml.XMLObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builder of ProcessCondition objects from the standard XML format.
 */
public class ConditionBuilder extends ObjectBuilder {
    
    /**
     * Constructs a ConditionBuilder with no XML version specified
     */
    public ConditionBuilder() {
        super();
        // Default version is 5.0
        xmlVersion = R50;
    }
    
    /**
     * Constructs a ConditionBuilder with the specified XML version
     * 
     * @param XMLVersion
     *            the desired XML version
     */
    public ConditionBuilder(int XMLVersion) {
        super(XMLVersion) ;
        // The field is set again here after the super call.
        xmlVersion = XMLVersion;
    }
    
    /**
     * Returns a ProcessCondition parsed from the specified XML string.
     * 
     * @param s
     *            a String containing a top-level condition element
     * @return a ProcessCondition with information from the specified XML string
     * @throws ConditionConstructionException
     */
    public ProcessCondition build(String s) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        
        if (s == null)
            throw new ConditionConstructionException("XML string was null");
        
        return build(new XMLObject(s));
    }
    
    /**
     * Returns a ProcessCondition parsed from the XML contained in the specified
     * document.
     * 
     * @param d
     *            a Document whose content begins with a condition element
     * @return a ProcessCondition with information from the specified document
     * @throws ConditionConstructionException
     */
    public ProcessCondition build(Document d) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        
        if (d == null)
            throw new ConditionConstructionException("XML document was null");
        
        return build(d.getRootElement());
    }
    
    /**
     * Returns a ProcessCondition parsed from the XML contained in the specified
     * XMLObject.
     * 
     * @param xo
     *            an XMLObject whose content begins with a condition element
     * @return a ProcessCondition with information from the specified XMLObject
     * @throws ConditionConstructionException
     */
    public ProcessCondition build(XMLObject xo) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        
        if (xo == null)
            throw new ConditionConstructionException("XML object was null");
        
        return build(xo.toElement());
    }
    
    /**
     * Returns a ProcessCondition parsed from the XML contained in the specified
     * JDOM element.
     * 
     * @param e
     *            the JDOM representation of a condition
     * @return a ProcessCondition with information from the specified element
     * @throws ConditionConstructionException
     */
    public ProcessCondition build(Element e) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        
        if (e == null) {
            throw new ConditionConstructionException("ConditionBuilder.build(): condition element was null");
        } else {
            return parseProcessCondition(e);
        }
    }
    
    private ProcessCondition parseProcessCondition(Element condElem) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        ProcessCondition processCondition = null;
        // New sub-builders are made on every call, including each recursive call for nested
        // conditions.
        ProcessHasStatusConditionBuilder procHasStatusCondBuilder = new ProcessHasStatusConditionBuilder(xmlVersion);
        ProcessStateEqualsConditionBuilder procStateEqualsCondBuilder = new ProcessStateEqualsConditionBuilder(xmlVersion);
        
        procHasStatusCondBuilder.setMapper(getMapper());
        procStateEqualsCondBuilder.setMapper(getMapper());
        Element e = null;
        
        if (condElem == null) {
            throw new ConditionConstructionException("element was null");
        }
        
        // The root name is checked but not its namespace, while every child is looked up in the
        // PROCESS namespace.
        if (!condElem.getName().equals("condition")) {
            throw new ConditionConstructionException("got " + condElem.getName() + " instead of condition");
        }
        
        // attempt to parse has status condition
        e = condElem.getChild("process_has_status", ReactorNamespaces.PROCESS);
        if (e != null) {
            processCondition = procHasStatusCondBuilder.build(e);
        } else {
            // attempt to parse state equals condition
            e = condElem.getChild("process_state_equals", ReactorNamespaces.PROCESS);
            if (e != null) {
                processCondition = procStateEqualsCondBuilder.build(e);
            } else {
                // attempt to parse a conjunction
                e = condElem.getChild("conjunction", ReactorNamespaces.PROCESS);
                if (e != null) {
                    processCondition = new ProcessConditionConjunction(getConditionChildren(e));
                } else {
                    // attempt to parse a disjunction
                    e = condElem.getChild("disjunction", ReactorNamespaces.PROCESS);
                    if (e != null) {
                        processCondition = new ProcessConditionDisjunction(getConditionChildren(e));
                    } else {
                        // attempt to parse an inversion
                        e = condElem.getChild("inversion", ReactorNamespaces.PROCESS);
                        if (e != null) {
                            // An inversion wraps exactly one nested condition element; if there
                            // are several, only the first is used.
                            Element subCondElem = e.getChild("condition", ReactorNamespaces.PROCESS);
                            if (subCondElem != null) {
                                // Recursion has no depth limit, so deep nesting in the input leads
                                // to deep recursion.
                                processCondition = new ProcessConditionInversion(parseProcessCondition(subCondElem));
                            } else {
                                throw new ConditionConstructionException("inversion is missing condition element");
                            }
                        } else {
                            // A condition element must contain one of the five known kinds, or it
                            // is rejected.
                            throw new ConditionConstructionException("condition did not contain any required elements");
                        }
                    }
                }
            }
        }
        
        return processCondition;
    }
    
    private Set getConditionChildren(Element parent) throws ConditionConstructionException,
            ReactorObjectIdConstructionException {
        if (parent == null) {
            throw new ConditionConstructionException("missing parent element");
        } else {
            List list = parent.getChildren("condition", ReactorNamespaces.PROCESS);
            // An empty conjunction or disjunction is rejected rather than built with no members.
            if (list.size() == 0) {
                throw new ConditionConstructionException("missing condition elements");
            } else {
                // Children are collected in a HashSet, so their order is lost and any that compare
                // equal are merged into one.
                Set conditionSet = new HashSet();
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    conditionSet.add(parseProcessCondition((Element) i.next()));
                }
                return conditionSet;
            }
        }
    }
}
