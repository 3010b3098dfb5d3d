package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * This abstract class defines a framework for the construction of process
 * mediation objects from xml documents.  It provides constants for the
 * versions of Reactor (and thus process mediation) xml available.
 */
public abstract class ObjectBuilder {
    
    /** mapper for label path identifiers */  
    protected LabelPathToIdMapper mapper = null; 
    
    /** use as id when no id elem is present*/
    protected String defaultId = null;
    
    /**
     * Version constants; the no-arg constructor picks R50, and no method here branches on the
     * value.
     */
    public static final int R412 = 412; 
    public static final int R50 = 50; 
    
    protected int xmlVersion;

    private static Log log = LogFactory.getLog(ObjectBuilder.class);

    /**
     * Defaults to version 50, the same value as R50.
     */
    public ObjectBuilder() {
        xmlVersion = R50;
    }

    public ObjectBuilder(int xmlVersion) {
        this.xmlVersion = xmlVersion;
    }
    
    public int getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersion(int xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public void setMapper(LabelPathToIdMapper mapper) {
        this.mapper = mapper;
    }

    public void setDefaultId(String defaultId) {
        this.defaultId = defaultId;
    }

    public LabelPathToIdMapper getMapper() {
        return mapper;
    }
    
    /**
     * Return a ReactorObjectId which represents the supplied reference.
     * @throws ReactorObjectIdConstructionException if a ReactorObjectId couldn't
     * be constucted.
     */
    protected ReactorObjectId buildObjectId(Element refEl)
    throws ReactorObjectIdConstructionException {
        if (refEl == null) {
            throw new ReactorObjectIdConstructionException("got null instead of " +
                                                     "object_reference element");
        }
        if (!"object_reference".equals(refEl.getName())) {
            throw new ReactorObjectIdConstructionException("got " + refEl.getName() +
                                                     " instead of object_reference element"); 
        }
        // get the id
        Element e = refEl.getChild("id",ReactorNamespaces.REACTOR_COMMON);
        if (e == null) {
             throw new ReactorObjectIdConstructionException("object_reference had no" +
                                                            " reactor_common:id element"); 
        }
        String id = e.getTextTrim();
        return new ReactorObjectId(id);
    }
    
    /**
     * Build the supplied process mediation object's metadata section from the
     * supplied metadata Element. Sets the metadata section of the ProcessMediationObject
     * to represent the supplied metadata dom tree.
     */
    protected void  buildMetadata(Element metadataEl, ProcessMediationObject pmo) {
        if (metadataEl != null) {
            Iterator i = metadataEl.getChildren().iterator();
            while (i.hasNext()) {
                Element oneMetadataEl = (Element)i.next();
                pmo.putMetadata(oneMetadataEl.getChildText("key",ReactorNamespaces.REACTOR_COMMON).trim(),
                                oneMetadataEl.getChildText("value",ReactorNamespaces.REACTOR_COMMON).trim());
            }
        }

        // Walks the stored metadata without using it, so this loop has no effect on pmo.
        Iterator i = pmo.getMetadataKeys().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String data = pmo.getMetadata(key);  
        }
    }
    
    /** 
     * Build the supplied process mediation object's attributes section from the
     * supplied attributes Element. Sets the attributes section of the ProcessMediationObject
     * to represent the supplied attributes dom tree.
     */
    protected void  buildAttributes(Element attributesEl, ProcessMediationObject pmo) {
        if (attributesEl != null) {
            Iterator i = attributesEl.getChildren().iterator();
            while (i.hasNext()) {
                Element oneAttributeEl = (Element)i.next();
                pmo.putAttribute(oneAttributeEl.getChildText("key",
                                      ReactorNamespaces.REACTOR_COMMON).trim(),
                                      oneAttributeEl.getChildText("value",
                                      ReactorNamespaces.REACTOR_COMMON).trim());
            }
        }
    }
    
    /**
     * Get the textString of the supplied id element. Throws an exception
     * if the element is not named id. <p>
     *
     * @param e - the id element
     * @return returns the String contained in the element's textTrim() method.
     * @throws ReactorObjectIdConstructionException if the element is null,
     * or does not have the required name.
     */
    protected String getIdFromElement(Element e)
    throws ReactorObjectIdConstructionException {
        if (e == null) {
            throw new ReactorObjectIdConstructionException("got null element"); 
        }
        if (!(e.getName().equals("id"))) {
            throw new ReactorObjectIdConstructionException("got '" + e.getName() +
                                       "' instead of reactor_common:id element"); 
        }
        // JDOM's getTextTrim returns an empty string, not null, for an empty element, so an empty
        // id is taken as none.
        String id = e.getTextTrim();
        if ("".equals(id)) id = null;
        if ((id == null) && (defaultId != null)) {
            return defaultId;
        } else if (id == null) {
            throw new ReactorObjectIdConstructionException("reactor_common:id element was empty"); 
        }
        return id;
    }
    
    /**
     * Get the textString of the id element at the root of the supplied
     * object_reference element.  Throws an exception if the root element
     * is not named object_reference, or doesn't have an id element. <p>
     *
     * @param refEl - the object_reference element
     * @return returns the String contained in the id element's textTrim() method.
     * @throws ReactorObjectIdConstructionException if the given Element does not have
     * the required name, or if the id element is non existent
     */
    protected String getIdFromReference(Element refEl)
    throws ReactorObjectIdConstructionException {
        if (refEl == null) {
            throw new ReactorObjectIdConstructionException("got null element"); 
        }
        if (!(refEl.getName().equals("object_reference"))) {
            throw new ReactorObjectIdConstructionException("got '" + refEl.getName() +
                                      "' instead of reactor_common:object_reference element");
        }
        Element e = refEl.getChild("id",ReactorNamespaces.REACTOR_COMMON);
        if (e == null) {
           throw new ReactorObjectIdConstructionException("object_reference " +
                                 "had no reactor_common:id element"); 
        }
        String id = e.getTextTrim();
        if ("".equals(id)) id = null;
        if ((id == null) && (defaultId != null)) {
            return defaultId;
        } else if (id == null) {
            throw new ReactorObjectIdConstructionException("reactor_common:id element was empty"); 
        }
        return id;
    }
    
    /**
     * Return a LabelPath created by traversing the supplied object_reference element. 
     * Note: the type of the returned label path is only set when the label_path
     * element has a type attribute, otherwise it can be defaulted by the 
     * caller to the type of the object
     *
     * @param refEl the object_reference element to parse 
     * @return a LabelPath represented by the supplied element
     * @throws ReactorObjectIdConstructionException if the element is not named
     * object_reference, if it does not have a label_path element, or if
     * there are no label elements
     */
    protected LabelPath getLabelPathFromReference(Element refEl)
    throws ReactorObjectIdConstructionException {
        if (refEl == null) {
            throw new ReactorObjectIdConstructionException("got null element"); 
        }
        if (!(refEl.getName().equals("object_reference"))) {
            throw new ReactorObjectIdConstructionException("got '" + refEl.getName() +
                                     "' instead of reactor_common:object_reference element");
        }
        Element e = refEl.getChild("label_path",ReactorNamespaces.REACTOR_COMMON);
        if (e == null) {
            throw new ReactorObjectIdConstructionException("object_reference" +
                                    " had no reactor_common:label_path element"); 
        }
        LabelPath labelPath = new LabelPath();
        // check if is default type
        String type = e.getAttributeValue("type");
        if (type != null) {
            // set type
            if (type.equals("process")) {
                // Type codes used here: process 3, operand 4, status 5, policy 6; OperandBuilder
                // relies on 3 and 4.
                labelPath.setType(LabelPath.PROCESS_TYPE);
            } else if (type.equals("operand")) {
                labelPath.setType(LabelPath.OPERAND_TYPE);
            } else if (type.equals("status")) {
                labelPath.setType(LabelPath.STATUS_TYPE);
            } else if (type.equals("policy")) {
                labelPath.setType(LabelPath.POLICY_TYPE);
            } 
        } 
        
        // get default root if it there
        Element rootIdEl = e.getChild("root",ReactorNamespaces.REACTOR_COMMON);
        if (rootIdEl != null) {
            String rootIdStr = rootIdEl.getTextTrim();
            // A blank root element is ignored rather than producing an empty root id.
            if (rootIdStr != null && rootIdStr.length() > 0) {
                labelPath.setDefaultRoot(new ReactorObjectId(rootIdStr));
            }
        }

        // build the path
        int size = 0; 
        // Labels are appended in document order, so the first label is the outermost path segment;
        // an empty label element appends an empty string.
        List list = e.getChildren("label",ReactorNamespaces.REACTOR_COMMON);
        if (list != null) {
            size = list.size();
        }
        if (size == 0) {
            throw new ReactorObjectIdConstructionException("missing " +
                                              "reactor_common:label elements"); 
        }
        Iterator i = list.iterator();
        while (i.hasNext()) {
            labelPath.append((((Element)i.next()).getTextTrim()));
        }
        return labelPath;
    }
}
