/*
 * Turns a "process" XML element into a Process. Each public build overload checks its input for
 * null and hands off toward build(Element), which checks the element name and passes it to init.
 * init reads the parts in a fixed order, and each object reference is resolved in one of two ways:
 * with no mapper it goes straight to buildObjectId, and with a mapper it becomes a label path
 * typed for the referenced kind and is looked up there. Timers, the ACL, conditions and changes go
 * to their own builders, which get this builder's XML version, and the condition and change
 * builders also get its mapper. Missing superprocess, timers or timer_ids elements, and unreadable
 * values, end in a thrown construction exception.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessChange;
import com.dorvodor.reactor.processMediation.ProcessChangeCondition;
import com.dorvodor.reactor.processMediation.ProcessCondition;
import com.dorvodor.reactor.processMediation.ProcessPrecondition;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.xml.XMLObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Creates a Process object from an XML string. A little hard to follow, since the Process element is
 * somewhat complicated, but basically right.
 */
public class ProcessBuilder extends ObjectBuilder {
	
    public ProcessBuilder() {
    	
    }
    
    public ProcessBuilder(int XMLVersion){
    	super(XMLVersion);
    }
    
	public Process build(String s) throws ACEConstructionException, ACLConstructionException, TimerSpecConstructionException, ConditionConstructionException, ChangeConstructionException, StatusConstructionException, OperandConstructionException, PolicyConstructionException, ReactorObjectIdConstructionException, ProcessConstructionException {
		if (s == null) throw new ProcessConstructionException("XML string was null");
		// A null string is rejected here; a non-null one is parsed by XMLObject and then goes down
		// the same path as an XMLObject argument.
		return build(new XMLObject(s));
	}
	
	public Process build(Document d) throws ACEConstructionException, ACLConstructionException, TimerSpecConstructionException, ConditionConstructionException, ChangeConstructionException, StatusConstructionException, OperandConstructionException, PolicyConstructionException, ReactorObjectIdConstructionException, ProcessConstructionException {
		if (d == null) throw new ProcessConstructionException("XML document was null");
		return build(d.getRootElement());
	}
	
	public Process build(XMLObject xo) throws ACEConstructionException, ACLConstructionException, TimerSpecConstructionException, ConditionConstructionException, ChangeConstructionException, StatusConstructionException, OperandConstructionException, PolicyConstructionException, ReactorObjectIdConstructionException, ProcessConstructionException {
		if (xo == null) throw new ProcessConstructionException("XML object was null");
		return build(xo.toElement());
	}

	/** Creates a process from an XML element. */
	public Process build(Element e) throws ACEConstructionException, ACLConstructionException, TimerSpecConstructionException, ConditionConstructionException, ChangeConstructionException, StatusConstructionException, OperandConstructionException, PolicyConstructionException, ReactorObjectIdConstructionException, ProcessConstructionException {
		// getName gives the local name, so only "process" is checked here, not its namespace; any
		// other name, or a null element, throws.
		if (e != null && e.getName().equals("process")) {
			return init(e);
		} else throw new ProcessConstructionException("ProcessBuilder.build() element was null or not called \'process\'");
	}

	private Process init(Element e) throws ACEConstructionException, ACLConstructionException, TimerSpecConstructionException, ConditionConstructionException, ChangeConstructionException, StatusConstructionException, OperandConstructionException, PolicyConstructionException, ReactorObjectIdConstructionException, ProcessConstructionException {
		// Every child builder gets this builder's xmlVersion, so nested elements are read with the
		// same version as the process.
		Process process = new Process();
		ACLBuilder aclBuilder = new ACLBuilder(this.xmlVersion);
		
		// An absent definition attribute leaves the Process default alone; a value JDOM cannot
		// convert to a boolean throws with the raw text.
		Attribute defAttrib = e.getAttribute("definition");
		if(defAttrib != null) {
			try {
				process.setIsDefinition(defAttrib.getBooleanValue());
			} catch (DataConversionException ex) {
				throw new ProcessConstructionException("process definition attribute should be true or false, but was " + defAttrib.getValue());
			}
		}
		
		// getChildTextTrim gives null when there is no label, and that null is also what goes into
		// the derived id path further down.
		String label = e.getChildTextTrim("label", ReactorNamespaces.REACTOR_COMMON);
		process.setLabel(label);
		
		// set parent process
		Element parentEl = e.getChild("superprocess", ReactorNamespaces.PROCESS);
		// The superprocess element is required but its object_reference is not; without one the
		// parent stays unset and parentPath stays null.
		if (parentEl == null) throw new ProcessConstructionException("missing process:superprocess element");
		Element refEl = parentEl.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);
		LabelPath parentPath = null;
		if (refEl != null) {
			if (mapper == null) {
				process.setParent(buildObjectId(refEl));
			} else {
				// parentPath is kept outside this block because the id step below builds on it
				// when no id element is given, so this block must run before that one.
				parentPath = getLabelPathFromReference(refEl);
				// The type is forced to PROCESS_TYPE whatever the reference held, so the mapper
				// looks the path up as a process.
				parentPath.setType(LabelPath.PROCESS_TYPE);
				process.setParent(mapper.getId(parentPath, Process.class));
			}
		}
		
		// set process definition
		Element defEl = e.getChild("definition", ReactorNamespaces.PROCESS);
		if (defEl != null) {
			Element defRefEl = defEl.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);
			LabelPath defPath = null;
			if (defRefEl != null) {
				if (mapper == null) {
					process.setProcessDefinition(buildObjectId(defRefEl));
				} else {
					defPath = getLabelPathFromReference(defRefEl);
					defPath.setType(LabelPath.PROCESS_TYPE);
					process.setProcessDefinition(mapper.getId(defPath, Process.class));
				}
			}
		}
		
		// set process root process
		Element rootEl = e.getChild("processRoot", ReactorNamespaces.PROCESS);
		if (rootEl != null) {
			Element rootRefEl = rootEl.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);
			LabelPath rootPath = null;
			if (rootRefEl != null) {
				if (mapper == null) {
					process.setRootProcess(buildObjectId(rootRefEl));
				} else {
					rootPath = getLabelPathFromReference(rootRefEl);
					rootPath.setType(LabelPath.PROCESS_TYPE);
					process.setRootProcess(mapper.getId(rootPath, Process.class));
				}
			}
		}
		
		// The id comes from one of three places, in this order: an explicit id element, the mapper
		// lookup of a derived label path, then defaultId.
		String id = null;
		Element idEl = e.getChild("id", ReactorNamespaces.REACTOR_COMMON);
		if (idEl != null) {
			id = getIdFromElement(idEl);
		} else {
			if (mapper == null) {
				throw new ProcessConstructionException("missing reactor_common:id element");
			} else {
				LabelPath path = null;
				// The label path is this process's own place in the tree. With no parent reference
				// it is just the label; with parent path P and label "x" it is P with "x"
				// appended, typed as a process.
				if (parentPath == null) {
					path = new LabelPath();
					path.setPath(label);
					path.setType(LabelPath.PROCESS_TYPE);
				} else {
					path = parentPath.copy();
					path.setType(LabelPath.PROCESS_TYPE);
					path.append(label);
				}
				ReactorObjectId idObj = mapper.getId(path, Process.class);
				if (idObj != null) id = idObj.getId();
				
				// defaultId is used only when the mapper has no id for the derived path; it is
				// never looked at when an id element is present or when there is no mapper.
				if (id == null && defaultId != null) id = defaultId;
				
				if (id == null) {
					throw new ProcessConstructionException("couldn't map label path to id: " + path);
				}
			}
		}
		process.setId(id);
		
		String text = e.getChildText("description", ReactorNamespaces.REACTOR_COMMON);
		// Description is trimmed only after the null check, so an absent description leaves the
		// field unset instead of failing.
		if (text != null) process.setDescription(text.trim());
		
		// The acl child is passed to ACLBuilder even when it is absent; what happens then is up to
		// ACLBuilder.
		process.setACL(aclBuilder.build(e.getChild("acl", ReactorNamespaces.REACTOR_COMMON)));
		
		// An empty date element is how the outputter writes an unset (null) date.
		String date = e.getChildTextTrim("start_date", ReactorNamespaces.PROCESS);
		// Comparing with "".equals works for null too, so both an absent element and an empty one
		// give a null date.
		process.setStartDate("".equals(date) ? null : date);
		date = e.getChildTextTrim("end_date", ReactorNamespaces.PROCESS);
		process.setEndDate("".equals(date) ? null : date);
		
		buildMetadata(e.getChild("metadata", ReactorNamespaces.REACTOR_COMMON), process);
		
		buildAttributes(e.getChild("attributes", ReactorNamespaces.REACTOR_COMMON), process);
		
		// Both timer steps throw when their container element is missing, so a process without
		// timers and timer_ids cannot be built.
		setTimers(e, process);
		setTimerIds(e, process);
		
		// state
		Element stateElem = e.getChild("state", ReactorNamespaces.PROCESS);
		// A missing or unknown state_name leaves the state at its default without an error, unlike
		// ProcessChangeBuilder, which throws on an unknown name.
		if(stateElem != null) {
			String state_name = stateElem.getAttributeValue("state_name");
			if("unstarted".equals(state_name))
				process.setState(Process.STATE_UNSTARTED);
			else if("started".equals(state_name))
				process.setState(Process.STATE_STARTED);
			else if("finished".equals(state_name))
				process.setState(Process.STATE_FINISHED);
			else if("aborted".equals(state_name))
				process.setState(Process.STATE_ABORTED);
		}
		
		// currentStatuses
		Element curStatusesEl = e.getChild("current_statuses", ReactorNamespaces.PROCESS);
		if (curStatusesEl != null) {
			HashSet currentStatuses = new HashSet();
			// Every child is treated as an object reference whatever its name. The ids go into a
			// HashSet, so ids that are equal under equals keep only one entry.
			List l = curStatusesEl.getChildren();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				if (mapper == null) {
					currentStatuses.add(buildObjectId(element));
				} else {
					LabelPath labelPath = getLabelPathFromReference(element);
					labelPath.setType(LabelPath.STATUS_TYPE);
					// With a mapper, references are looked up as statuses; a path the mapper
					// cannot resolve adds whatever getId returns.
					currentStatuses.add(mapper.getId(labelPath, Status.class));
				}
			}
			process.setCurrentStatuses(currentStatuses);
		}
		
		// operands
		Element operandsEl = e.getChild("operands", ReactorNamespaces.PROCESS);
		if (operandsEl != null) {
			// This loop, and the ones for policies, statuses and subprocesses, follow the same
			// pattern; only the LabelPath type and the class passed to the mapper change.
			HashSet operands = new HashSet();
			List l = operandsEl.getChildren();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				if (mapper == null) {
					operands.add(buildObjectId(element));
				} else {
					LabelPath labelPath = getLabelPathFromReference(element);
					labelPath.setType(LabelPath.OPERAND_TYPE);
					operands.add(mapper.getId(labelPath, Operand.class));
				}
			}
			process.setOperands(operands);
		}
		
		// policies
		Element policiesEl = e.getChild("policies", ReactorNamespaces.PROCESS);
		if (policiesEl != null) {
			HashSet policies = new HashSet();
			List l = policiesEl.getChildren();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				if (mapper == null) {
					policies.add(buildObjectId(element));
				} else {
					LabelPath labelPath = getLabelPathFromReference(element);
					labelPath.setType(LabelPath.POLICY_TYPE);
					policies.add(mapper.getId(labelPath, Policy.class));
				}
			}
			process.setPolicies(policies);
		}
		
		// statuses
		Element statusesEl = e.getChild("statuses", ReactorNamespaces.PROCESS);
		if (statusesEl != null) {
			HashSet statuses = new HashSet();
			List l = statusesEl.getChildren();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				if (mapper == null) {
					statuses.add(buildObjectId(element));
				} else {
					LabelPath labelPath = getLabelPathFromReference(element);
					labelPath.setType(LabelPath.STATUS_TYPE);
					statuses.add(mapper.getId(labelPath, Status.class));
				}
			}
			process.setStatuses(statuses);
		}
		
		// subprocesses
		Element subprocessesEl = e.getChild("subprocesses", ReactorNamespaces.PROCESS);
		if (subprocessesEl != null) {
			HashSet subprocesses = new HashSet();
			List l = subprocessesEl.getChildren();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				if (mapper == null) {
					subprocesses.add(buildObjectId(element));
				} else {
					LabelPath labelPath = getLabelPathFromReference(element);
					labelPath.setType(LabelPath.PROCESS_TYPE);
					subprocesses.add(mapper.getId(labelPath, Process.class));
				}
			}
			process.setSubprocesses(subprocesses);
		}
		
		// One ConditionBuilder serves both preconditions and change conditions, and it gets the
		// same mapper, so references inside conditions are resolved the same way as the ones
		// above.
		ConditionBuilder conditionBuilder = new ConditionBuilder(this.xmlVersion);
		conditionBuilder.setMapper(getMapper());
		
		// preconditions
		HashSet preconditions = new HashSet();
		Iterator i = e.getChildren("precondition", ReactorNamespaces.PROCESS).iterator();
		while (i.hasNext()) {
			Element precondElem = (Element) i.next();
			// get condition
			Element condElem = precondElem.getChild("condition", ReactorNamespaces.PROCESS);
			// A precondition element without a condition child is skipped without an error, but a
			// condition that builds to null throws.
			if(condElem != null) {
				ProcessCondition c = conditionBuilder.build(condElem);
				if (c == null) throw new ConditionConstructionException("couldn't construct precondition");
				preconditions.add(new ProcessPrecondition(c));
			}
		}
		// Preconditions and change conditions are always set, as an empty set when no matching
		// elements exist.
		process.setPreconditions(preconditions);
		
        // change conditions
		ProcessChangeBuilder processChangeBuilder = new ProcessChangeBuilder(this.xmlVersion);
		processChangeBuilder.setMapper(getMapper());
		HashSet changeConditions = new HashSet();
		// Each change_condition gives one ProcessChangeCondition per change child, all sharing the
		// same condition; for example, one condition with three change children adds three
		// entries.
		Iterator chngIter = e.getChildren("change_condition", ReactorNamespaces.PROCESS).iterator();
		while (chngIter.hasNext()) {
			Element chngCondElem = (Element) chngIter.next();
			// get condition
			Element condElem = chngCondElem.getChild("condition", ReactorNamespaces.PROCESS);
			Iterator chngElemIter = chngCondElem.getChildren("change", ReactorNamespaces.PROCESS).iterator();
			// Without a condition child, the change children of that change_condition are ignored.
			if (condElem != null) {
				ProcessCondition c = conditionBuilder.build(condElem);
                if (c == null) throw new ConditionConstructionException("couldn't construct change condition");
                while (chngElemIter.hasNext()) {
                	Element chngElem = (Element) chngElemIter.next();
	                ProcessChange ch = processChangeBuilder.build(chngElem);
	                changeConditions.add(new ProcessChangeCondition(c, ch));
                }
			}
		}
		process.setChangeConditions(changeConditions);
		
		return process;
	}

	/**
	 * Sets timer specifications.
	 * @param processEle the process element
	 * @param process the process object
	 * @throws ProcessConstructionException 
	 * @throws TimerSpecConstructionException 
	 */
	protected void setTimers(Element processEle, Process process) throws TimerSpecConstructionException, ProcessConstructionException {
		// Timer specs are built with this builder's XML version, one per timer_spec child.
		TimerSpecBuilder timerSpecBuilder = new TimerSpecBuilder(this.xmlVersion);
		Element timersEle = processEle.getChild("timers", ReactorNamespaces.PROCESS);
		if(timersEle == null) throw new ProcessConstructionException("Element timers was not present in process");
		
		List timers = new ArrayList();
		Element timerSpecEle;
		// The loop body only assigns timerSpecEle, and the build and add happen in the update
		// clause right after, so with two timer_spec children the list holds two specs in document
		// order.
		for(Iterator iterator = timersEle.getChildren("timer_spec", ReactorNamespaces.PROCESS).iterator(); iterator.hasNext();
				timers.add(timerSpecBuilder.build(timerSpecEle)))
			timerSpecEle = (Element)iterator.next();

		// A List is used here, not a set, so document order and any duplicates are kept.
		process.setTimers(timers);
	}

	/**
	 * Sets set of timer ID's on process. They are set as strings here since this
	 * is really just a fairly direct mapping of the XML.
	 * @param processEle the process element
	 * @param process the process object
	 * @throws ProcessConstructionException 
	 */
	protected void setTimerIds(Element processEle, Process process) throws ProcessConstructionException {
		Element timerIdsEle = processEle.getChild("timer_ids", ReactorNamespaces.PROCESS);
		if(timerIdsEle == null) throw new ProcessConstructionException("Element timer_ids was not present in process");
		
		// Ids are kept as trimmed text with no lookup; an empty timer_ids element gives an empty
		// list.
		List timerIds = new ArrayList();
		Element timerIdEle;
		for(Iterator iterator = timerIdsEle.getChildren("timer_id", ReactorNamespaces.PROCESS).iterator(); iterator.hasNext();
				) {
			timerIdEle = (Element)iterator.next();
			if(timerIdEle != null)
				timerIds.add(timerIdEle.getTextTrim());
		}
		process.setTimerIds(timerIds);
	}
}
