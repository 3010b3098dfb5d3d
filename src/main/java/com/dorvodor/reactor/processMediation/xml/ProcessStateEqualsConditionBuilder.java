/*
 * Parses a process-state-equals condition from XML into a ProcessStateEqualsCondition, which pairs
 * a process id with an integer state constant from Process. The string, Document and XMLObject
 * overloads reject null and reduce their input toward an Element. The Element overload does the
 * parsing, locating the process reference first and then the state name. A missing or unrecognized
 * part stops the build with a ConditionConstructionException.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessStateEqualsCondition;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessStateEqualsConditionBuilder extends ObjectBuilder {


    public ProcessStateEqualsConditionBuilder() {
    }

    /**
     *
     * @param XMLVersion
     */
    public ProcessStateEqualsConditionBuilder(final int XMLVersion) {
        super(XMLVersion);
    }

    /**
     * The XMLObject constructor parses the string, and the result goes through build(XMLObject)
     * down to the element overload.
     */
    public ProcessStateEqualsCondition build(final String xmlString) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (xmlString == null) {
            throw new ConditionConstructionException("XML string was null");
        }
        return this.build(new XMLObject(xmlString));
    }

    public ProcessStateEqualsCondition build(final Document doc) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (doc == null) {
            throw new ConditionConstructionException("XML document was null");
        }
        return this.build(doc.getRootElement());
    }

    public ProcessStateEqualsCondition build(final XMLObject xmlObject) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (xmlObject == null) {
            throw new ConditionConstructionException("XML object was null");
        }
        return this.build(xmlObject.toElement());
    }

    public ProcessStateEqualsCondition build(Element element) throws ConditionConstructionException, ReactorObjectIdConstructionException {
        if (element == null) {
            throw new ConditionConstructionException("element was null");
        }
        // A surrounding condition element is unwrapped to its process_state_equals child in the
        // PROCESS namespace; after that the element must be named process_state_equals, so any
        // other root is rejected by name.
        if (element.getName().equals("condition")) {
            element = element.getChild("process_state_equals", ReactorNamespaces.PROCESS);
            if (element == null) {
                throw new ConditionConstructionException("condition has no process_state_equals element");
            }
        }
        if (!element.getName().equals("process_state_equals")) {
            throw new ConditionConstructionException("got " + element.getName() + " instead of process_state_equals");
        }
        Element e = null;
        ReactorObjectId procId = null;
        // getChild returns the first object_reference in the common namespace, so only one process
        // is read and any further references are ignored.
        e = element.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);
        if (this.mapper == null) {
            procId = this.buildObjectId(e);
        } else {
            // With a mapper, the reference is read as a label path, typed as a process, and
            // resolved to an id through the mapper against the Process class.
            LabelPath labelPath = this.getLabelPathFromReference(e);
            // label path type of a process
            labelPath.setType(LabelPath.PROCESS_TYPE);
            procId = this.mapper.getId(labelPath, Process.class);
        }
        if (procId == null) {
            throw new ConditionConstructionException("Process id was null");
        }
        // The state is named in the state_name attribute of a state child in the PROCESS
        // namespace, for example a state element whose state_name is finished.
        e = element.getChild("state", ReactorNamespaces.PROCESS);
        if (e == null) {
            throw new ConditionConstructionException("no state specified in process_state_equals condition");
        }
        final String stateName = e.getAttributeValue("state_name");
        if (stateName == null) {
            throw new ConditionConstructionException("no state_name specified in process_state_equals condition");
        }
        // State names map to fixed codes: unstarted is 1, started is 2, finished is 3 and aborted
        // is 4. Any other name, including a differently cased one, is rejected.
        final int stateInt;
        if (stateName.equals("unstarted")) {
            stateInt = Process.STATE_UNSTARTED;
        } else if (stateName.equals("started")) {
            stateInt = Process.STATE_STARTED;
        } else if (stateName.equals("finished")) {
            stateInt = Process.STATE_FINISHED;
        } else if (stateName.equals("aborted")) {
            stateInt = Process.STATE_ABORTED;
        } else {
            throw new ConditionConstructionException("Invalid state_name: " + stateName);
        }
        // The id and the matched constant together form the condition; for a state_name of
        // started, that is the process id paired with Process.STATE_STARTED.
        return new ProcessStateEqualsCondition(procId, stateInt);
    }
}
