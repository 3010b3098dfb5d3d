/*
 * Serializes a Process into a single process element in the PROCESS namespace, with a definition
 * attribute of true or false. outputElement appends the children in a fixed order, and the
 * document, string and XMLObject methods all wrap its result. Most collections and references go
 * into a named container that is written even when the value is null or empty. Preconditions and
 * change conditions instead go straight under the process element, written by their own
 * outputters, which share this outputter's xmlVersion and mapper. Whether the id is written
 * depends on the includeId flag given to the constructor.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.ProcessChangeCondition;
import com.dorvodor.reactor.processMediation.ProcessPrecondition;
import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.xml.XMLObject;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessOutputter extends ObjectOutputter {


    public ProcessOutputter() {
    }

    public ProcessOutputter(final int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * These constructors pass includeId to the superclass; outputElement reads it back as
     * this.includeId to decide whether to write the id element.
     */
    public ProcessOutputter(final boolean includeId) {
        super(includeId);
    }

    public ProcessOutputter(final int xmlVersion, final boolean includeId) {
        super(xmlVersion, includeId);
    }

    public Document outputDocument(final com.dorvodor.reactor.processMediation.Process process) {
        final Element e = outputElement(process);
        if (e == null) {
            throw new IllegalArgumentException("null was passed to outputter");
        }
        return new Document(e);
    }

    public String outputString(final com.dorvodor.reactor.processMediation.Process process) {
        final XMLObject xo = outputXMLObject(process);
        if (xo == null) {
            throw new IllegalArgumentException("null was passed to outputter");
        }
        return xo.toString();
    }

    public XMLObject outputXMLObject(final com.dorvodor.reactor.processMediation.Process process) {
        final Element e = outputElement(process);
        if (e == null) {
            throw new IllegalArgumentException("null was passed to outputter");
        }
        return new XMLObject(e);
    }

    public Element outputElement(final com.dorvodor.reactor.processMediation.Process process) {
        // The child order below is the layout of the output; for example, a process with no
        // conditions and includeId false still yields every container element from label through
        // subprocesses, but with no precondition or change_condition children between the current
        // statuses and the operands.
        final Element proc = new Element("process", ReactorNamespaces.PROCESS);
        proc.setAttribute("definition", process.isDefinition() ? "true" : "false");
        final String id = process.getId();
        if (this.includeId) {
            proc.addContent(this.createId(id));
        }
        proc.addContent(this.createLabel(process.getLabel()));
        proc.addContent(this.createDescription(process.getDescription()));
        proc.addContent(this.createACL(process.getACL()));
        proc.addContent(this.createElement("start_date", process.getStartDate()));
        proc.addContent(this.createElement("end_date", process.getEndDate()));
        proc.addContent(this.createMetadata(process));
        proc.addContent(this.createAttributes(process));
        proc.addContent(this.createTimers(process.getTimers()));
        proc.addContent(this.createTimerIds(process.getTimerIds()));
        proc.addContent(this.createState(process.getState()));
        proc.addContent(this.createCurrentStatuses(process.getCurrentStatuses()));
        // Preconditions and change conditions have no wrapper: each one becomes a direct child of
        // the process element, so the number of such children equals the set size.
        this.addPreconditions(proc, process.getPreconditions());
        this.addChangeConditions(proc, process.getChangeConditions());
        proc.addContent(this.createOperands(process.getOperands()));
        proc.addContent(this.createStatuses(process.getStatuses()));
        proc.addContent(this.createPolicies(process.getPolicies()));
        proc.addContent(this.createSuperprocess(process.getParent()));
        proc.addContent(this.createDefinitionRef(process.getProcessDefinition()));
        proc.addContent(this.createRoot(process.getRootProcess()));
        proc.addContent(this.createSubprocesses(process.getSubprocesses()));
        return proc;
    }

    /**
     * Every call yields an element, so a null date still produces an empty start_date or end_date
     * element instead of leaving it out.
     */
    protected Element createElement(final String name, final String value) {
        final Element e = new Element(name, ReactorNamespaces.PROCESS);
        if (value != null) {
            e.addContent(value);
        }
        return e;
    }

    /**
     * Each list entry must be a TimerSpec; the output keeps the list's order, with one child
     * element per timer.
     */
    protected Element createTimers(final List timers) {
        final TimerSpecOutputter timerOutputter = new TimerSpecOutputter(this.xmlVersion);
        final Element e = new Element("timers", ReactorNamespaces.PROCESS);
        if (timers == null) {
            return e;
        }
        if (timers.isEmpty()) {
            return e;
        }
        final Iterator iterator = timers.iterator();
        while (iterator.hasNext()) {
            final TimerSpec timer = (TimerSpec) iterator.next();
            e.addContent(timerOutputter.outputElement(timer));
        }
        return e;
    }

    protected Element createTimerIds(final List timerIds) {
        final Element e = new Element("timer_ids", ReactorNamespaces.PROCESS);
        if (timerIds == null) {
            return e;
        }
        if (timerIds.isEmpty()) {
            return e;
        }
        final Iterator iterator = timerIds.iterator();
        while (iterator.hasNext()) {
            // Entries must be Strings, or the cast throws ClassCastException; each becomes its own
            // timer_id element, so a list of two ids gives a timer_ids element with two timer_id
            // children.
            final String timerId = (String) iterator.next();
            final Element timerIdEle = new Element("timer_id", ReactorNamespaces.PROCESS);
            timerIdEle.addContent(timerId);
            e.addContent(timerIdEle);
        }
        return e;
    }

    /**
     * Statuses are written as id references in the set's iteration order, so the order of the
     * children depends on the Set implementation passed in.
     */
    protected Element createCurrentStatuses(final Set currentStatuses) {
        final Element e = new Element("current_statuses", ReactorNamespaces.PROCESS);
        if (currentStatuses == null) {
            return e;
        }
        if (currentStatuses.size() == 0) {
            return e;
        }
        Iterator i = currentStatuses.iterator();
        while (i.hasNext()) {
            final ReactorObjectId statusID = (ReactorObjectId) i.next();
            e.addContent(this.createIdReference(statusID));
        }
        return e;
    }

    protected void addPreconditions(final Element process, final Set preconditions) {
        if (preconditions == null) {
            return;
        }
        if (preconditions.size() == 0) {
            return;
        }
        // The outputter is created only when there is something to write, and it is given this
        // outputter's mapper so that the condition references it writes use the same mapping.
        final ProcessPreconditionOutputter outputter = new ProcessPreconditionOutputter(this.xmlVersion);
        outputter.setMapper(this.getMapper());
        Iterator i = preconditions.iterator();
        while (i.hasNext()) {
            final ProcessPrecondition ppc = (ProcessPrecondition) i.next();
            process.addContent(outputter.outputElement(ppc));
        }
    }

    protected void addChangeConditions(final Element process, final Set changeConditions) {
        if (changeConditions == null) {
            return;
        }
        if (changeConditions.size() == 0) {
            return;
        }
        // As with preconditions, each change condition is serialized by
        // ProcessChangeConditionOutputter into its own change_condition element.
        final ProcessChangeConditionOutputter outputter = new ProcessChangeConditionOutputter(this.xmlVersion);
        outputter.setMapper(this.getMapper());
        Iterator i = changeConditions.iterator();
        while (i.hasNext()) {
            final ProcessChangeCondition pcc = (ProcessChangeCondition) i.next();
            process.addContent(outputter.outputElement(pcc));
        }
    }


    /**
     * Operands, statuses, policies and subprocesses all follow this pattern: a container that is
     * always present, holding one id reference per ReactorObjectId in the set.
     */
    protected Element createOperands(final Set operands) {
        final Element e = new Element("operands", ReactorNamespaces.PROCESS);
        if (operands == null) {
            return e;
        }
        if (operands.size() == 0) {
            return e;
        }
        Iterator i = operands.iterator();
        while (i.hasNext()) {
            e.addContent(this.createIdReference((ReactorObjectId) i.next()));
        }
        return e;
    }

    protected Element createStatuses(final Set statuses) {
        final Element e = new Element("statuses", ReactorNamespaces.PROCESS);
        if (statuses == null) {
            return e;
        }
        if (statuses.size() == 0) {
            return e;
        }
        Iterator i = statuses.iterator();
        while (i.hasNext()) {
            e.addContent(this.createIdReference((ReactorObjectId) i.next()));
        }
        return e;
    }

    protected Element createPolicies(final Set policies) {
        final Element e = new Element("policies", ReactorNamespaces.PROCESS);
        if (policies == null) {
            return e;
        }
        if (policies.size() == 0) {
            return e;
        }
        Iterator i = policies.iterator();
        while (i.hasNext()) {
            e.addContent(this.createIdReference((ReactorObjectId) i.next()));
        }
        return e;
    }

    /**
     * Single references follow the same rule as the sets: the container is always present and
     * holds an id reference only when the id is non-null, here under the definition element.
     */
    protected Element createDefinitionRef(final ReactorObjectId definition) {
        final Element e = new Element("definition", ReactorNamespaces.PROCESS);
        if (definition != null) {
            e.addContent(this.createIdReference(definition));
        }
        return e;
    }

    protected Element createSuperprocess(final ReactorObjectId superprocess) {
        final Element e = new Element("superprocess", ReactorNamespaces.PROCESS);
        if (superprocess != null) {
            e.addContent(this.createIdReference(superprocess));
        }
        return e;
    }

    /**
     * Unlike the other single references, the root's container is named processRoot in camel case,
     * so anything reading the output must look for that exact name.
     */
    protected Element createRoot(final ReactorObjectId root) {
        final Element e = new Element("processRoot", ReactorNamespaces.PROCESS);
        if (root != null) {
            e.addContent(this.createIdReference(root));
        }
        return e;
    }

    protected Element createSubprocesses(final Set subprocesses) {
        final Element e = new Element("subprocesses", ReactorNamespaces.PROCESS);
        if (subprocesses == null) {
            return e;
        }
        if (subprocesses.size() == 0) {
            return e;
        }
        Iterator i = subprocesses.iterator();
        while (i.hasNext()) {
            e.addContent(this.createIdReference((ReactorObjectId) i.next()));
        }
        return e;
    }
}
