/*
 * Turns an operand element into an Operand. The String, Document and XMLObject overloads each
 * reject null and then narrow to the Element form. That form reads the scope, label, description,
 * ACL, values, associated process, id, metadata and attributes, in that order. When the inherited
 * mapper is set, the process is resolved from its label path, and a missing id element is derived
 * from that path plus the label. Without a mapper, the id must appear in the document.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.OperandLengthException;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds an operand object from an xml document of the process mediation 
 * operand schema.
 */
public class OperandBuilder extends ObjectBuilder {

    public OperandBuilder() {
        super();
    }

    public OperandBuilder(int XMLVersion) {
        super(XMLVersion);
    }

    public Operand build(String s)
    throws ACEConstructionException, ACLConstructionException, OperandConstructionException, ReactorObjectIdConstructionException {
        if (s == null) {
            throw new OperandConstructionException("XML string was null");
        }
        return build(new XMLObject(s));
    }

    public Operand build(Document d)
    throws ACEConstructionException, ACLConstructionException, OperandConstructionException, ReactorObjectIdConstructionException {
        if (d == null) {
            throw new OperandConstructionException("XML document was null");
        }
        return build(d.getRootElement());
    }

    public Operand build(XMLObject xo)
    throws ACEConstructionException, ACLConstructionException, OperandConstructionException, ReactorObjectIdConstructionException {
        if (xo == null) {
            throw new OperandConstructionException("XML object was null");
        }
        return build(xo.toElement());
    }

    public Operand build(Element e)
    throws ACEConstructionException, ACLConstructionException, OperandConstructionException, ReactorObjectIdConstructionException {
        Operand operand = new Operand();

        if (e == null) {
            throw new OperandConstructionException("element was null");
        }
        if (!(e.getName().equals("operand"))) {
            throw new OperandConstructionException("got " + e.getName() +
                                          " instead of operand");
        }
        
        // set the attributes
        try {
            // An absent attribute makes getAttribute return null, so the call throws. The broad
            // catch turns that, like unparsable text, into an OperandConstructionException.
            operand.setScope(e.getAttribute("visible_in_entire_subtree").getBooleanValue());
        } catch (Exception ex) {
            throw new OperandConstructionException("could not get visible_in_entire_subtree "+ex.getMessage());
        }
        
        // label
        String label = e.getChildTextTrim("label",ReactorNamespaces.REACTOR_COMMON);
        // getChildTextTrim gives null when there is no label element. The label is stored as is
        // and may later form the derived label path.
        operand.setLabel(label);
        
        // may not have a description
        String text = e.getChildText("description",ReactorNamespaces.REACTOR_COMMON);
        if (text != null) {
            operand.setDescription(text.trim());
        }
        
        // acl section
        Element element = e.getChild("acl",ReactorNamespaces.REACTOR_COMMON);
        // The acl element is passed on even when it is absent, so ACLBuilder decides how a missing
        // acl is handled.
        ACLBuilder aclBuilder = new ACLBuilder(xmlVersion);
        operand.setACL(aclBuilder.build(element));
        // may not have an indexValue
        text = e.getChildText("operand_value",ReactorNamespaces.OPERAND);
        if (text != null) {
            try {
                // Only the message of the length error is kept, since OperandConstructionException
                // has no constructor that takes a cause.
                operand.setIndexValue(text.trim());
            } catch (OperandLengthException ex) {
                throw new OperandConstructionException(ex.getMessage());
            }
        }
        
        // may not have a large value
        text = e.getChildText("large_value",ReactorNamespaces.OPERAND);
        if (text != null) {
            // Unlike the other texts, the large value is not trimmed, so its whitespace is kept.
            operand.setLargeValue(text);
        }
        
        // always has associated process tag
        Element procEl = e.getChild("associated_process",ReactorNamespaces.REACTOR_COMMON);
        // The associated_process element is required, but its object_reference is not. Without the
        // reference the process stays unset and parentPath stays null.
        if (procEl == null) {
            throw new OperandConstructionException("no reactor_common:associated_process element");
        }
        Element refEl = procEl.getChild("object_reference",ReactorNamespaces.REACTOR_COMMON);
        LabelPath parentPath = null; 
        if (refEl != null) {
            if (mapper == null) {
                // An empty id here falls back to defaultId when one is set.
                String idString = getIdFromReference(refEl);
                operand.setProcess(new ReactorObjectId(idString));
            } else {
                parentPath = getLabelPathFromReference(refEl);
                // The type is forced to process whatever the type attribute said, matching the
                // Process class used for the lookup.
                parentPath.setType(LabelPath.PROCESS_TYPE);
                operand.setProcess(
                    mapper.getId(parentPath,com.dorvodor.reactor.processMediation.Process.class)
                );

            }
        }
        
        // use the id tag if present, otherwise map the label path to an id
        String id = null;
        Element idEl = e.getChild("id",ReactorNamespaces.REACTOR_COMMON);
        if (idEl != null) {
            // An id element wins over label-path derivation even when a mapper is set. Empty text
            // yields defaultId or an exception.
            id = getIdFromElement(idEl); // may be returned to default
        } else {  // in which case we construct one 
            if (mapper == null) {
                // defaultId is not consulted here, so an operand without an id element can only be
                // read through a mapper.
                throw new OperandConstructionException("missing " +
                                    "reactor_common:id element");
            }
            LabelPath path = null;
            if (parentPath == null) {
                // Example: with no process reference and label size, the path is just size. With
                // process path proj/run, the else branch gives proj/run/size.
                path = new LabelPath(); 
                path.setPath(label);
                path.setType(LabelPath.OPERAND_TYPE);
            } else {
                // The copy keeps parentPath unchanged by the append and setType that follow.
                path = parentPath.copy();
                path.append(label);
                path.setType(LabelPath.OPERAND_TYPE);
            }
            ReactorObjectId idObj = mapper.getId(path,Operand.class);
            if (idObj != null) {
                id = idObj.getId();
            }
            // defaultId is used only when the mapper returns no id object or one whose id is null.
            if (id == null && defaultId != null) {
                id = defaultId;
            } 
            if (id == null) {
                throw new OperandConstructionException("couldn't map label path to id: " + path);
            }
        }
        operand.setId(id);
        
        // may have metadata
        Element metadataElement = e.getChild("metadata",ReactorNamespaces.REACTOR_COMMON);
        // Both helpers do nothing for a null element. Each child must have key and value children,
        // or the trim inside them fails.
        buildMetadata(metadataElement, operand); 
        Element attributesEl = e.getChild("attributes",ReactorNamespaces.REACTOR_COMMON);
        buildAttributes(attributesEl, operand);
        
        return operand;
    }
}
