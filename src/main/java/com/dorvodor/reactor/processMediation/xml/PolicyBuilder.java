package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.util.AssertionException;
import com.dorvodor.xml.XMLObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Constructs policy objects from xml.
 * 
 * @see com.dorvodor.reactor.processMediation.Policy
 */
public class PolicyBuilder extends ObjectBuilder {

    /**
     * Constructor.
     */
    public PolicyBuilder() {
        super();
    }

    /**
     * Constructor.
     */
    public PolicyBuilder(int XMLVersion) {
        super(XMLVersion);
    }

    /**
     * Takes a String containing XML that defines a Policy object and creates the corresponding
     * Policy object.
     * 
     * @param s
     *            the XML String defining a Policy.
     * @return the Policy object.
     * @exception ACEConstructionException
     *                thrown if there is a problem constructing the ACE object.
     * @exception ACLConstructionException
     *                thrown if there is a problem constructing the ACL object.
     * @exception PolicyConstructionException
     *                thrown if there is a problem constructing the Policy object.
     * @exception ReactorObjectIdConstructionException
     *                thrown if there is a problem constructing the ReactorObjectId object.
     */
    public Policy build(String s) throws ACEConstructionException, ACLConstructionException,
            PolicyConstructionException, ReactorObjectIdConstructionException {
        if (s == null) {
            throw new PolicyConstructionException("XML string was null");
        }
        return build(new XMLObject(s));
    }

    /**
     * Takes a Document object that defines a Policy object and creates the corresponding Policy
     * object.
     * 
     * @param d
     *            the Document object that defines a Policy object.
     * @return the Policy object.
     * @exception ACEConstructionException
     *                thrown if there is a problem constructing the ACE object.
     * @exception ACLConstructionException
     *                thrown if there is a problem constructing the ACL object.
     * @exception PolicyConstructionException
     *                thrown if there is a problem constructing the Policy object.
     * @exception ReactorObjectIdConstructionException
     *                thrown if there is a problem constructing the ReactorObjectId object.
     */
    public Policy build(Document d) throws ACEConstructionException, ACLConstructionException,
            PolicyConstructionException, ReactorObjectIdConstructionException {
        if (d == null) {
            throw new PolicyConstructionException("XML document was null");
        }
        return build(d.getRootElement());
    }

    /**
     * Takes an XMLObject object that defines a Policy object and creates the corresponding Policy
     * object.
     * 
     * @param xo
     *            the XMLObject object that defines a Policy object.
     * @return the Policy object.
     * @exception ACEConstructionException
     *                thrown if there is a problem constructing the ACE object.
     * @exception ACLConstructionException
     *                thrown if there is a problem constructing the ACL object.
     * @exception PolicyConstructionException
     *                thrown if there is a problem constructing the Policy object.
     * @exception ReactorObjectIdConstructionException
     *                thrown if there is a problem constructing the ReactorObjectId object.
     */
    public Policy build(XMLObject xo) throws ACEConstructionException, ACLConstructionException,
            PolicyConstructionException, ReactorObjectIdConstructionException {
        if (xo == null) {
            throw new PolicyConstructionException("XML object was null");
        }
        return build(xo.toElement());
    }

    /**
     * Takes an Element object that defines a Policy object and creates the corresponding Policy
     * object.
     * 
     * @param e
     *            the Element object that defines a Policy object.
     * @return the Policy object.
     * @exception ACEConstructionException
     *                thrown if there is a problem constructing the ACE object.
     * @exception ACLConstructionException
     *                thrown if there is a problem constructing the ACL object.
     * @exception PolicyConstructionException
     *                thrown if there is a problem constructing the Policy object.
     * @exception ReactorObjectIdConstructionException
     *                thrown if there is a problem constructing the ReactorObjectId object.
     */
    public Policy build(Element e) throws ACEConstructionException, ACLConstructionException,
            PolicyConstructionException, ReactorObjectIdConstructionException {
        // The Policy is created before the null check, so a null element still allocates one;
        // nothing is returned until every required piece has been read.
        Policy policy = new Policy();
        if (e == null) {
            throw new PolicyConstructionException("element was null");
        }
        // Only the local name is compared, so a policy element in any namespace is accepted here,
        // while the outputter writes it in the POLICY namespace.
        if (!e.getName().equals("policy")) {
            throw new PolicyConstructionException("got" + e.getName() + " instead of policy");
        }
        String label = e.getChildTextTrim("label", ReactorNamespaces.REACTOR_COMMON);
        policy.setLabel(label);

        // DESCRIPTION
        Element element = e.getChild("description", ReactorNamespaces.REACTOR_COMMON);
        // The description element is optional.
        String text = (element == null) ? null : element.getText();
        if (text != null)
            policy.setDescription(text.trim());

        // ACL
        element = e.getChild("acl", ReactorNamespaces.REACTOR_COMMON);
        ACLBuilder aclBuilder = new ACLBuilder(xmlVersion);
        policy.setACL(aclBuilder.build(element));

        // SOURCE CODE TYPE and SOURCE CODE (1 = class name, 2 = URL, 3 = inline source)
        element = e.getChild("policy_definition", ReactorNamespaces.POLICY);
        // The first present child wins: classname gives type 1, else URL gives type 2, else type 3
        // even when source_code is absent, leaving the source code unset.
        if (element != null) {
            String source = element.getChildTextTrim("classname", ReactorNamespaces.POLICY);
            if (source != null) {
                policy.setSourceCodeType(Policy.CLASSNAME);
                policy.setSourceCode(source);
            } else {
                source = element.getChildTextTrim("URL", ReactorNamespaces.POLICY);
                if (source != null) {
                    policy.setSourceCodeType(Policy.URL);
                    policy.setSourceCode(source);
                } else {
                    policy.setSourceCodeType(Policy.CODE);
                    text = element.getChildText("source_code", ReactorNamespaces.POLICY);
                    if (text != null)
                        policy.setSourceCode(text.trim());
                }
            }
        }

        // EVENT SOURCE
        element = e.getChild("event_source", ReactorNamespaces.POLICY);
        if (element != null) {
            String sourceStr = element.getTextTrim();
            // getTextTrim already trims, so the " " comparison can only match if trimming left a
            // single space; in practice only the empty check filters.
            if (!sourceStr.equals("") && !sourceStr.equals(" ")) {
                policy.setEventSource(element.getTextTrim());
            }
        }

        // EVENT NAME
        String eventName = e.getChildTextTrim("event_name", ReactorNamespaces.POLICY);
        // getChildTextTrim returns null when event_name is absent, which leaves the event name
        // unset; the same holds for language and security_policy below.
        if (eventName != null && !eventName.equals("") && !eventName.equals(" ")) {
            policy.setEventName(eventName);
        }

        // PROCESS DEFINITION LANGUAGE
        String language = e.getChildTextTrim("language", ReactorNamespaces.POLICY);
        if (language != null && !language.equals("") && !language.equals(" ")) {
            policy.setLanguage(language);
        }

        // SECURITY POLICY
        String secPolicy = e.getChildTextTrim("security_policy", ReactorNamespaces.POLICY);
        if (secPolicy != null && !secPolicy.equals("") && !secPolicy.equals(" ")) {
            policy.setSecurityPolicy(secPolicy);
        }

        // DESCRIPTION
        String desc = e.getChildText("description", ReactorNamespaces.REACTOR_COMMON);
        // This second pass sets the description again, trimmed as the first pass does.
        if (desc != null && !desc.equals("") && !desc.equals(" "))
            policy.setDescription(desc.trim());

        // METADATA
        buildMetadata(e.getChild("metadata", ReactorNamespaces.REACTOR_COMMON), policy);

        // ATTRIBUTES
        buildAttributes(e.getChild("attributes", ReactorNamespaces.REACTOR_COMMON), policy);

        // EVENT ATTRIBUTES
        element = e.getChild("event_attributes", ReactorNamespaces.POLICY);
        Map attributes = new HashMap();
        if (element != null) {
            // Each child element becomes one entry keyed by its name; a repeated name keeps only
            // the last value, and an absent event_attributes yields an empty map rather than null.
            Iterator iterator = element.getChildren().iterator();
            while (iterator.hasNext()) {
                Element attribute = (Element) iterator.next();
                if (attribute != null) {
                    attributes.put(attribute.getName(), buildAttribute(attribute));
                }
            }
        }
        policy.setEventAttributes(attributes);

        // PROCESS
        Element procEl = e.getChild("associated_process", ReactorNamespaces.REACTOR_COMMON);
        // associated_process is required, but its object_reference child is optional; without one
        // the process stays unset and parentPath stays null.
        if (procEl == null) {
            throw new PolicyConstructionException(
                    "missing reactor_common:associated_process element");
        }
        Element refEl = procEl.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);
        LabelPath parentPath = null;
        if (refEl != null) {
            // With no mapper the reference must carry a literal id; with a mapper the reference is
            // read as a label path and resolved to an id.
            if (mapper == null) {
                String idString = getIdFromReference(refEl);
                policy.setProcess(new ReactorObjectId(idString));
            } else {
                parentPath = getLabelPathFromReference(refEl);
                // label path type 3 denotes a process
                parentPath.setType(LabelPath.PROCESS_TYPE);
                policy.setProcess(mapper.getId(parentPath,
                        com.dorvodor.reactor.processMediation.Process.class));
            }
        }

        // ID
        String id = null;
        Element idEl = e.getChild("id", ReactorNamespaces.REACTOR_COMMON);
        if (idEl != null) {
            id = getIdFromElement(idEl);
        } else {
            if (mapper == null) {
                throw new PolicyConstructionException("missing reactor_common:id element");
            } else {
                // label path type 6 denotes a policy
                LabelPath path = null;
                // Without a parent process path the policy path is just its label; with one, the
                // label is appended to a copy so parentPath itself is not changed.
                if (parentPath == null) {
                    path = new LabelPath();
                    path.setPath(label);
                    path.setType(LabelPath.POLICY_TYPE);
                } else {
                    // Copying keeps the type 3 already set on parentPath intact while this path is
                    // switched to type 6.
                    path = parentPath.copy();
                    path.append(label);
                    path.setType(LabelPath.POLICY_TYPE);
                }
                ReactorObjectId idObj = mapper.getId(path, com.dorvodor.reactor.processMediation.Policy.class);
                if ( idObj != null )
                    id = idObj.getId();
                // defaultId is used only when the mapper yields nothing, so a mapped id always
                // takes precedence.
                if ( id == null && defaultId != null )
                    id = defaultId;
                if (id == null) {
                    throw new PolicyConstructionException("couldn't map labelPath to id: " + path);
                }
            }
        }
        policy.setId(id);
        return policy;
    }

    /**
     * A label_path child makes the value a LabelPath; otherwise the trimmed text is used, which is
     * empty for an element with no text.
     */
    protected Object buildAttribute(Element e) throws PolicyConstructionException {
        Element lpe = e.getChild("label_path", ReactorNamespaces.REACTOR_COMMON);
        if (lpe != null) {
            try {
                return new LabelPath(lpe);
            } catch (AssertionException err) {
                // AssertionException from LabelPath is rethrown as PolicyConstructionException so
                // callers see only the declared construction exceptions.
                throw new PolicyConstructionException("Could not construct labelPath: "
                        + err.getMessage());
            }
        } else {
            return e.getTextTrim();
        }

    }
}
