package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.xml.XMLObject;

import java.util.Iterator;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Constructs XML output from policy objects.
 * 
 * @see com.dorvodor.reactor.processMediation.Policy
 */
public class PolicyOutputter extends ObjectOutputter {

    /**
     * Constructs a PolicyOutputter.
     */
    public PolicyOutputter() {
        super();
    }

    /**
     * Constructs a PolicyOutputter with a given XMLVersion.
     * 
     * @param xmlVersion
     *            an int indicating which XML generation to use to output
     */
    public PolicyOutputter(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Constructs a PolicyOutputter.
     * 
     * @param includeId
     *            a boolean indicating whether or not to include an id element
     */
    public PolicyOutputter(boolean includeId) {
        super(includeId);
    }

    /**
     * Constructs a PolicyOutputter.
     * 
     * @param xmlVersion
     *            an int indicating which XML version to use to output
     * @param includeId
     *            a boolean indicating whether or not to include an id element
     */
    public PolicyOutputter(int xmlVersion, boolean includeId) {
        super(xmlVersion, includeId);
    }

    /**
     * Returns a JDOM Document that represents the given policy definition
     * 
     * @param policy
     *            the policy to use to construct the JDOM Document
     * @return a JDOM Document representing the given policy definition
     */
    public Document outputDocument(Policy policy) {
        Element e = outputElement(policy);
        // outputElement throws instead of returning null, so this check cannot fire with the shown
        // code; the Error comes from outputElement.
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new Document(e);
    }

    /**
     * Returns an XML String that represents the given policy definition
     * 
     * @param policy
     *            the policy to use to construct the XML String
     * @return an XML String representing the given policy
     */
    public String outputString(Policy policy) {
        XMLObject xo = outputXMLObject(policy);
        if (xo == null) {
            throw new Error("null was passed to outputter");
        }
        return xo.toString();
    }

    /**
     * Returns an XMLObject that represents the given policy definition
     * 
     * @param policy
     *            the policy to use to construct the XMLObject
     * @return an XMLObject representing the given policy
     */
    public XMLObject outputXMLObject(Policy policy) {
        Element e = outputElement(policy);
        if (e == null) {
            throw new Error("null was passed to outputter");
        }
        return new XMLObject(e);
    }

    /**
     * Returns a JDOM Element that represents the given policy definition
     * 
     * @param policy
     *            the policy to use to construct the JDOM Element
     * @return a JDOM Element representing the given policy definition
     */
    public Element outputElement(Policy policy) {
        if (policy == null) {
            // Error rather than an exception is thrown, so callers are not forced to declare or
            // catch it.
            throw new Error("null was passed to outputter");
        }
        Element policyEle = new Element("policy", ReactorNamespaces.POLICY);

        String id = policy.getId();
        // The id element is written first when enabled; without it, reading the output back needs
        // a mapper to resolve the id from the label path.
        if (includeId)
            policyEle.addContent(createId(id));
        // Child order follows the builder's expectations loosely; the builder looks children up by
        // name, so order here does not affect parsing.
        policyEle.addContent(createLabel(policy.getLabel()));
        policyEle.addContent(createDescription(policy.getDescription()));
        policyEle.addContent(createACL(policy.getACL()));
        policyEle.addContent(createEventSource(policy.getEventSource()));
        policyEle.addContent(createEventName(policy.getEventName()));
        // An attribute value that is a LabelPath is nested as an element so the builder's
        // label_path check turns it back into a LabelPath.
        policyEle.addContent(createEventAttributes(policy.getEventAttributes()));
        policyEle.addContent(createLanguage(policy.getLanguage()));
        policyEle.addContent(createSourceCodeDef(policy.getSourceCode(), policy));
        policyEle.addContent(createSecurityPolicy(policy.getSecurityPolicy()));
        policyEle.addContent(createAssociatedProcess(policy.getProcess()));
        policyEle.addContent(createMetadata(policy));
        policyEle.addContent(createAttributes(policy));

        return policyEle;
    }

    /**
     * Returns a JDOM Element that represents the given name
     * 
     * @param name
     *            the event name to use to construct the JDOM Element
     * @return a JDOM Element representing the given event name
     */
    protected Element createEventName(String name) {
        Element e = new Element("event_name", ReactorNamespaces.POLICY);
        e.addContent(name);
        return e;
    }

    /**
     * Returns a JDOM Element that represents the given desired event attributes
     * 
     * @param attributes
     *            a Map of attributes
     * @return a JDOM Element representing the given desired event attributes
     */
    protected Element createEventAttributes(Map attributes) {
        Element e = new Element("event_attributes", ReactorNamespaces.POLICY);
        if (attributes != null) {
            Iterator i = attributes.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                Object obj = attributes.get(key);
                // Keys are cast to String and used as element names without a namespace, so each
                // key must be a legal XML name or Element construction fails.
                Element attrEle = new Element(key);
                if (obj instanceof LabelPath) {
                    attrEle.addContent(((LabelPath) obj).toElement());
                } else {
                    // A null value is written as empty text, which the builder reads back as an
                    // empty string rather than null.
                    String value = obj == null ? "" : obj.toString();
                    attrEle.addContent(value);
                }
                e.addContent(attrEle);
            }
        }
        return e;
    }

    /**
     * Returns a JDOM Element that represents the given language
     * 
     * @param language
     *            the language name to use to construct the JDOM Element
     * @return a JDOM Element representing the given language
     */
    protected Element createLanguage(String language) {
        Element e = new Element("language", ReactorNamespaces.POLICY);
        e.addContent(language);
        return e;
    }

    /**
     * Returns a JDOM Element that represents the given source code definition
     * 
     * @param sourceCode
     *            the source code definition to use to construct the JDOM Element
     * @param policy
     *            the Policy to query to construct the JDOM Element
     * @return a JDOM Element representing the given source code definition
     */
    protected Element createSourceCodeDef(String sourceCode, Policy policy) {
        Element e = new Element("policy_definition", ReactorNamespaces.POLICY);
        Element codeEle = null;
        // source code type 2 is a URL, 1 a class name, anything else inline source
        if (policy.getSourceCodeType() == Policy.URL) {
            codeEle = new Element("URL", ReactorNamespaces.POLICY);
        } else if (policy.getSourceCodeType() == Policy.CLASSNAME) {
            codeEle = new Element("classname", ReactorNamespaces.POLICY);
        } else {
            codeEle = new Element("source_code", ReactorNamespaces.POLICY);
        }

        if (sourceCode != null) {
            // CDATA keeps markup characters in inline source literal; the builder trims the text
            // it reads back.
            codeEle.addContent(new CDATA(sourceCode));
        }
        e.addContent(codeEle);
        return e;
    }

    /**
     * Returns a JDOM Element that represents the given security policy
     * 
     * @param securityPolicy
     *            the security policy name to use to construct the JDOM Element
     * @return a JDOM Element representing the given security policy
     */
    protected Element createSecurityPolicy(String securityPolicy) {
        Element e = new Element("security_policy", ReactorNamespaces.POLICY);
        // A null securityPolicy goes straight into addContent; with an empty element the builder
        // reads an empty string and leaves the field unset.
        e.addContent(securityPolicy);
        return e;
    }

    /**
     * Returns a JDOM Element that represents the given event source
     * 
     * @param eventSource
     *            the event source name to use to construct the JDOM Element
     * @return a JDOM Element representing the given event source
     */
    protected Element createEventSource(String eventSource) {
        Element e = new Element("event_source", ReactorNamespaces.POLICY);
        e.addContent(eventSource);
        return e;
    }
}
