/*
 * Reads a process-has-status condition from XML and returns it as a ProcessHasStatusCondition
 * holding a process id and a status id. The string, Document and XMLObject overloads each reject
 * null with a ConditionConstructionException. Each converts its input one step toward an Element,
 * ending in the Element overload, which does the parsing. Ids come from the two references, either
 * built directly or, when a mapper is set, found by resolving each reference's label path through
 * the mapper.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.ProcessHasStatusCondition;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.xml.XMLObject;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessHasStatusConditionBuilder extends ObjectBuilder {


    public ProcessHasStatusConditionBuilder() {
    }

    /**
     *
     * @param XMLVersion
     */
    public ProcessHasStatusConditionBuilder(final int XMLVersion) {
        super(XMLVersion);
    }

    public ProcessHasStatusCondition build(final String xmlString) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (xmlString == null) {
            throw new ConditionConstructionException("XML string was null");
        }
        // The string is parsed by the XMLObject constructor before being reduced to its element.
        return this.build(new XMLObject(xmlString));
    }

    public ProcessHasStatusCondition build(final Document doc) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (doc == null) {
            throw new ConditionConstructionException("XML document was null");
        }
        return this.build(doc.getRootElement());
    }

    public ProcessHasStatusCondition build(final XMLObject xmlObject) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (xmlObject == null) {
            throw new ConditionConstructionException("XML object was null");
        }
        return this.build(xmlObject.toElement());
    }

    public ProcessHasStatusCondition build(Element element) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (element == null) {
            throw new ConditionConstructionException("element was null");
        }
        // A wrapping condition element is accepted and replaced by its process_has_status child in
        // the PROCESS namespace; the wrapper's own name is compared without checking its
        // namespace.
        if (element.getName().equals("condition")) {
            element = element.getChild("process_has_status", ReactorNamespaces.PROCESS);
            if (element == null) {
                throw new ConditionConstructionException("condition has no process_has_status element");
            }
        }
        if (!element.getName().equals("process_has_status")) {
            throw new ConditionConstructionException("got " + element.getName() + " instead of process_has_status");
        }
        Element e = null;
        List refs = element.getChildren("object_reference", ReactorNamespaces.REACTOR_COMMON);
        if (refs == null) {
            throw new ConditionConstructionException("no process object_reference elements specified in process_has_status condition");
        }
        // Exactly two object_reference children in the common namespace are required: a single
        // reference, for example, fails with a count of 1, and a third reference is rejected
        // rather than ignored.
        if (refs.size() != 2) {
            throw new ConditionConstructionException("wrong number of object_reference elements specified in process_has_status condition: " + refs.size());
        }
        // The first reference is always read as the process and the second as the status, which is
        // the order ProcessHasStatusConditionOutputter writes them in.
        e = (Element) refs.get(0);
        ReactorObjectId procId = null;
        if (this.mapper == null) {
            procId = this.buildObjectId(e);
        } else {
            // The label path's type is set before lookup, so the mapper is asked for a
            // process-typed path together with the Process class; the status branch below does the
            // same with the status type and Status class.
            LabelPath labelPath = this.getLabelPathFromReference(e);
            // label path type of a process
            labelPath.setType(LabelPath.PROCESS_TYPE);
            procId = this.mapper.getId(labelPath, com.dorvodor.reactor.processMediation.Process.class);
        }
        if (procId == null) {
            throw new ConditionConstructionException("Process Id was null");
        }
        e = (Element) refs.get(1);
        ReactorObjectId statusId = null;
        if (this.mapper == null) {
            statusId = this.buildObjectId(e);
        } else {
            LabelPath labelPath = this.getLabelPathFromReference(e);
            // label path type of a status
            labelPath.setType(LabelPath.STATUS_TYPE);
            statusId = this.mapper.getId(labelPath, Status.class);
        }
        if (statusId == null) {
            throw new ConditionConstructionException("Status Id was null");
        }
        return new ProcessHasStatusCondition(procId, statusId);
    }
}
