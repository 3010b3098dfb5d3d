package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;

import java.util.Iterator;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * This abstract class defines a framework for the creation of xml documents from
 * process mediation objects.  It provides constants for the
 * versions of Reactor (and thus process mediation) xml available.
 */
public abstract class ObjectOutputter {
    
    /** mapper for label path identifiers */     
    protected IdToLabelPathMapper mapper = null; 
    
    /** indicates whether an id element should be included in the xml doc*/
    protected boolean includeId = false;  
    
    /** constants for xml version */
    public static final int R412 = 412; 
    public static final int R50 = 50;
    
    /** constants for	representation type */
    public static final int ID = 0;
    public static final int LABEL_PATH = 1; 
    
    /** xml version */
    protected int xmlVersion;    

    public ObjectOutputter() {
        xmlVersion = R50;
    }

    public ObjectOutputter(boolean includeId) {
        xmlVersion = R50;
        this.includeId = includeId;
    }

    public ObjectOutputter(int xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public ObjectOutputter(int xmlVersion, boolean includeId) {
        this.xmlVersion = xmlVersion;
        this.includeId = includeId;
    }

    public int getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(int xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public boolean getIncludeId() {
        return includeId;
    }

    public void setIncludeId(boolean includeId) {
        this.includeId = includeId;
    }
    
    public void setMapper(IdToLabelPathMapper mapper) {
        this.mapper = mapper;
    }

    public IdToLabelPathMapper getMapper() {
        return mapper;
    }
    
    /**
     * Create an Element in the reactor_common namespace named id.
     * It contains the string passed as text.
     */
    protected Element createId(String id) {
        Element idEl = new Element("id",ReactorNamespaces.REACTOR_COMMON);
        if (id != null) { 
            idEl.addContent(id);
        }
        return idEl;
    }

    /**
     * Create an Element in the reactor_common namespace named object_reference
     * representing the supplied ReactorObjectId.
     */
    protected Element createIdReference(ReactorObjectId ref) {
        return createIdReference(ref.getId());
    }
    
    /**
     * Create an Element in the reactor_common namespace named object_reference
     * representing the supplied id. May represent the object in either
     * id or label path form, depending on whether an id to label path mapper is available.
     * Throws IllegalArgumentException when the mapper cannot map the id.
     */
    protected Element createIdReference(String id) {
        Element e = new Element("object_reference",ReactorNamespaces.REACTOR_COMMON);
        // With no mapper the id is written verbatim; with a mapper only a label path is written,
        // never the id.
        if (mapper == null) {
            Element idEl = new Element("id",ReactorNamespaces.REACTOR_COMMON);
            if (id != null) {
                idEl.addContent(id);
            }
            e.addContent(idEl);
        } else {
            LabelPath path = null;
            try {
                path = mapper.getLabelPath(id);
            } catch (IdentifierMappingException ex) {
                throw new IllegalArgumentException("could not map " + id + " to a label path: " + ex.getMessage());
            }
            if (path != null) {
                e.addContent(path.toElement());
            }
        }
        return e;
    }

    /**
     * Create an element named associated_process representing the supplied 
     * process ReactorObjectId. May represent the process in either
     * id or label path form, depending on whether an id to label path mapper is available.
     * Throws IllegalArgumentException when the mapper cannot map the id.
     */
    protected Element createAssociatedProcess(ReactorObjectId idObj) {
        // A null id still yields an empty associated_process element so the output keeps a fixed
        // shape.
        Element assoc = new Element("associated_process",ReactorNamespaces.REACTOR_COMMON);
        if (idObj == null) {
            return assoc;
        }
        Element ref = new Element("object_reference",ReactorNamespaces.REACTOR_COMMON);
        if (mapper == null) {
            Element idEl = new Element("id",ReactorNamespaces.REACTOR_COMMON);
            String id = null;
            if (idObj != null) {
                id = idObj.getId();
            }
            if (id != null) {
                idEl.addContent(id);
            }
            ref.addContent(idEl);
        } else {
            LabelPath path = null;
            if (idObj != null) { 
                try {
                    path = mapper.getLabelPath(idObj);
                } catch (IdentifierMappingException ex) {
                    throw new IllegalArgumentException("could not map " + idObj + " to a label path: " + ex.getMessage());
                }
            }
            if (path != null) {
                ref.addContent(path.toElement());
            } else {
                // A process the mapper gives no path for gets an empty label_path; reading it back
                // fails for lack of label elements.
                ref.addContent(new Element("label_path",ReactorNamespaces.REACTOR_COMMON));
            }
        }
        assoc.addContent(ref);
        return assoc;
    }
    
    /**
     * Create an Element in the reactor_common namespace named label whose only
     * content is the supplied String.
     */
    protected Element createLabel(String label) {
        Element e = new Element("label",ReactorNamespaces.REACTOR_COMMON);
        e.addContent(label);
        return e;
    }
    
    /**
     * Create an Element in the reactor_common namespace named description whose
	 * contents are a CDATA representation of the supplied String.
	 */
    protected Element createDescription(String description) {
        Element e = new Element("description",ReactorNamespaces.REACTOR_COMMON);
		if (description != null) {
            e.addContent(new CDATA(description));
		}
        return e;
    }

    /**
     * Create an acl element representing the supplied ACL object.
     */
    protected Element createACL(ACL acl) {
        // The ACL is written in this outputter's xml version.
        ACLOutputter aclOutputter = new ACLOutputter(xmlVersion);
        return aclOutputter.outputElement(acl);
    }

    /**
     * Create a metadata element representing the supplied pmo's metadata.
     */
    protected Element createMetadata(ProcessMediationObject pmo) {
        Element m = new Element("metadata",ReactorNamespaces.REACTOR_COMMON);

        Iterator i = pmo.getMetadataKeys().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String value = pmo.getMetadata(key);
            m.addContent(createMetadataElement(key,value));
        }
        return m;
    }

    /**
     * Create an attributes element representing the supplied pmo's attributes.
     */
    protected Element createAttributes(ProcessMediationObject pmo) {
        Element a = new Element("attributes",ReactorNamespaces.REACTOR_COMMON);

        Iterator i = pmo.getAttributeKeys().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            String value = pmo.getAttribute(key);
            a.addContent(createAttributeElement(key,value));
        }
        return a;
    }

    /**
     * Create an Element of the form 
	 * <metadata_element>
	 *		<key><![CDATA[   ]]></key>
	 *		<value><![CDATA[   ]]></value></metadata_element> 
	 * where the key and value contents represent the	String objects
     */
    protected Element createMetadataElement(String key, String value) {
        Element e = new Element("metadata_element",ReactorNamespaces.REACTOR_COMMON);
        Element k = new Element("key",ReactorNamespaces.REACTOR_COMMON);
        Element v = new Element("value",ReactorNamespaces.REACTOR_COMMON);
        // A null key or value is wrapped in CDATA as is; what CDATA does with null is left to
        // JDOM.
        k.addContent(new CDATA(key));
        v.addContent(new CDATA(value));
        e.addContent(k);
        e.addContent(v);
        return e;
    }
    
    /** 
     * Create an Element of the form 
     * <attribute_element>
     *      <key><![CDATA[   ]]></key>
     *      <value><![CDATA[   ]]></value></attribute_element> 
     * where the key and value contents represent the   String objects
     */
    protected Element createAttributeElement(String key, String value) {
        Element a = new Element("attribute_element",ReactorNamespaces.REACTOR_COMMON);
        Element k = new Element("key",ReactorNamespaces.REACTOR_COMMON);
        Element v = new Element("value",ReactorNamespaces.REACTOR_COMMON);
        k.addContent(new CDATA(key));
        v.addContent(new CDATA(value));
        a.addContent(k);
        a.addContent(v);
        return a;
    }

    /**
     * Create an Element in the processNamespace that represents a the supplied
     * state.
     */
    protected Element createState(int stateInt) {
        Element e = new Element("state",ReactorNamespaces.PROCESS);
        switch (stateInt) {
            case Process.STATE_UNSTARTED :
            e.setAttribute("state_name","unstarted");
            break;
            
            case Process.STATE_STARTED :
                e.setAttribute("state_name","started");
                break;
                
            case Process.STATE_FINISHED :
                e.setAttribute("state_name","finished");
                break;
                
            case Process.STATE_ABORTED :
                e.setAttribute("state_name","aborted");
                break;
        }
        return e;
    }
}
