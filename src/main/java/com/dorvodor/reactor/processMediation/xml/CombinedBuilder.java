package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorObjects;
import com.dorvodor.xml.XMLObject;

import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builder of ReactorObjects from the standard XML format. To build an object,
 * use the Builder for a specific type of object; the builders for the other
 * types of objects should not be used explicitly. Only use this builder when
 * you do not know what type of object(s) is in the input. If an input
 * Document, XMLObject, or Element contains only one object, the build() methods
 * will return a ReactorObjects collection containing that object. An "objects"
 * element is built by building each of its child elements and collecting the
 * results.
 */
public class CombinedBuilder extends ObjectBuilder {

    /**
     * Builders are created lazily on first use of each element type and then reused across calls.
     */
    private ProcessBuilder processBuilder = null;
    private OperandBuilder operandBuilder = null;
    private PolicyBuilder policyBuilder = null;
    private StatusBuilder statusBuilder = null;

    /**
     * Constructs a CombinedBuilder with no XML version specified
     */
    public CombinedBuilder() {
        super();
    }

    /**
     * Constructs a CombinedBuilder with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public CombinedBuilder(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Returns a ReactorObjects built from the XMLObject.
     * 
     * @param xmlObj
     *            an XMLObject to build the object from
     * @return the specified object, as built from the XMLObject
     * @throws ProcessMediationObjectConstructionException
     */
    public ReactorObjects build(XMLObject xmlObj)
            throws ProcessMediationObjectConstructionException {

        return build(xmlObj.toElement());
    }

    /**
     * Returns a ReactorObject built from the XML in the specified document.
     * 
     * @param doc
     *            a Document containing XML representing a Process Mediation
     *            Object
     * @return the specified object, as built from the Document
     * @throws ProcessMediationObjectConstructionException
     */
    public ReactorObjects build(Document doc)
            throws ProcessMediationObjectConstructionException {

        return build(doc.getRootElement());
    }

    /**
     * Returns a ReactorObject built from the XML in the specified JDOM Element.
     * 
     * @param e
     *            a JDOM Element representing a Process Mediation Object
     * @return the specified object, as built from the JDOM Element
     * @throws ProcessMediationObjectConstructionException
     */
    public ReactorObjects build(Element e)
            throws ProcessMediationObjectConstructionException {

        ReactorObjects objects = new ReactorObjects();
        String type = e.getName();
        // An objects element is unpacked recursively, so nested objects elements are flattened
        // into one result.
        if (type.equals("objects")) {
            Iterator i = e.getChildren().iterator();
            while (i.hasNext()) {
                Element child = (Element) i.next();
                ReactorObjects collection = build(child);
                // Copy into a HashSet to make an add possible
                HashSet tmpSet = new HashSet();
                // collection.getObjects() is copied into a HashSet so the result can be passed to
                // objects.add.
                tmpSet.addAll(collection.getObjects());
                objects.add(tmpSet);
            }
        } else if (type.equals("process")) {
            if (processBuilder == null) {
                processBuilder = new ProcessBuilder();
                // The lazily made builder takes the mapper current at creation time; a later
                // mapper change on this builder does not reach it.
                processBuilder.setMapper(getMapper());
            }
            objects.add(processBuilder.build(e));
        } else if (type.equals("operand")) {
            if (operandBuilder == null) {
                operandBuilder = new OperandBuilder();
                operandBuilder.setMapper(getMapper());
            }
            objects.add(operandBuilder.build(e));
        } else if (type.equals("status")) {
            if (statusBuilder == null) {
                statusBuilder = new StatusBuilder();
                statusBuilder.setMapper(getMapper());
            }
            objects.add(statusBuilder.build(e));
        } else if (type.equals("policy")) {
            if (policyBuilder == null) {
                policyBuilder = new PolicyBuilder();
                policyBuilder.setMapper(getMapper());
            }
            objects.add(policyBuilder.build(e));
        } else {
            // Any element name other than objects, process, operand, status or policy is rejected,
            // including inside an objects element, which aborts the whole build.
            throw new ProcessMediationObjectConstructionException(
                    "Unknown Element: " + type);
        }
        return objects;
    }
}
