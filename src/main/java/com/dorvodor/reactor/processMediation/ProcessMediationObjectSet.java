package com.dorvodor.reactor.processMediation;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.hibernate.HibConditionalChange;
import com.dorvodor.reactor.processMediation.hibernate.HibMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibOperand;
import com.dorvodor.reactor.processMediation.hibernate.HibOperandACE;
import com.dorvodor.reactor.processMediation.hibernate.HibPolicy;
import com.dorvodor.reactor.processMediation.hibernate.HibPolicyACE;
import com.dorvodor.reactor.processMediation.hibernate.HibProcess;
import com.dorvodor.reactor.processMediation.hibernate.HibProcessACE;
import com.dorvodor.reactor.processMediation.hibernate.HibReactorEvent;
import com.dorvodor.reactor.processMediation.hibernate.HibStatus;
import com.dorvodor.reactor.processMediation.hibernate.HibStatusACE;
import com.dorvodor.reactor.processMediation.hibernate.HibTimerSpec;
import com.dorvodor.reactor.services.processObject.ProcessObjectServiceException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * A special-purpose set and collections class for ProcessMediationObjects.  The
 * map bins the objects based on type, and will add multiple objects to the
 * proper secondary map types, and retrieve them appropriately.
 */
public class ProcessMediationObjectSet {

	protected static Log log = LogFactory.getLog(ProcessMediationObjectSet.class);

	/**
	 * This is the master factory method for ProcessMediationObjectSet. It
	 * inserts the (potentially diverse and out of order) process mediation
	 * objects into an appropriately chunked set, to be resolved appropriately
	 * by the persistence layer later.
	 */
	public static ProcessMediationObjectSet createProcessMediationObjectSet(Session session, Set pmos) {
		ProcessMediationObjectSet pmoSet = new ProcessMediationObjectSet(session);
		if (getLog().isDebugEnabled()) {
			getLog().debug("Building process mediation object set (aka binning)...");
		}
		Iterator pmoIterator = pmos.iterator();
		while (pmoIterator.hasNext()) {
			ProcessMediationObject pmo = (ProcessMediationObject) pmoIterator.next();
			pmo.addToProcessMediationObjectSet(pmoSet);
		}
		if (getLog().isDebugEnabled()) {
			getLog().debug(pmoSet.getProcesses().size() + " lsbpm processes to persist");
			getLog().debug(pmoSet.getOperands().size() + " lsbpm operands to persist");
			getLog().debug(pmoSet.getStatuses().size() + " lsbpm statuses to persist");
			getLog().debug(pmoSet.getPolicies().size() + " lsbpm policies to persist");
		}
		return pmoSet;
	}

	protected Session session = null;
	protected Map processes = new HashMap();
	protected Map operands = new HashMap();
	protected Map statuses = new HashMap();
	protected Map policies = new HashMap();

	protected HibernateObjectSet hibernateObjectSet = new HibernateObjectSet();

	public ProcessMediationObjectSet(Session session) {
		this.setSession(session);
	}

	public HibernateObjectSet getHibernateObjectSet() {
		return hibernateObjectSet;
	}
	
	public Map getOperands() {
		return operands;
	}
	
	public Map getPolicies() {
		return policies;
	}
	
	public Map getProcesses() {
		return processes;
	}
	
	public Session getSession() {
		return session;
	}
	
	public Map getStatuses() {
		return statuses;
	}
	
	public void setHibernateObjectSet(HibernateObjectSet set) {
		hibernateObjectSet = set;
	}
	
	public void setOperands(Map map) {
		operands = map;
	}
	
	public void setPolicies(Map map) {
		policies = map;
	}
	
	public void setProcesses(Map map) {
		processes = map;
	}
	
	public void setSession(Session session) {
		this.session = session;
	}
	
	public void setStatuses(Map map) {
		statuses = map;
	}

	/**
	 * Maps are keyed by the object's id, so a second object with the same id replaces the earlier
	 * one.
	 */
	public void addOperand(Operand operand) {
		getOperands().put(operand.getId(), operand);
	}
	
	public void addPolicy(Policy policy) {
		getPolicies().put(policy.getId(), policy);
	}

	public void addProcess(Process process) {
		getProcesses().put(process.getId(), process);
	}

	public void addStatus(Status status) {
		getStatuses().put(status.getId(), status);
	}
	
	/**
	 * Gets all of the hibernate objects that we "touched", which might include
	 * objects that we might have only retrieved.
	 */
	public Set getAllCreatedHibernateObjects() {
		return getHibernateObjectSet().getAllCreatedObjects();
	}

	/**
	 * Gets the set of hibernate objects that need to be persisted. I.e., this
	 * excludes any objects that we might have only needed to retrieve.
	 */
	public Set getAllPersistableHibernateObjects() {
		return getHibernateObjectSet().getAllPersistableObjects();
	}

	public Operand getOperand(String id) {
		return (Operand) getOperands().get(id);
	}
	
	public Policy getPolicy(String id) {
		return (Policy) getPolicies().get(id);
	}

	public Process getProcess(String id) {
		return (Process) getProcesses().get(id);
	}

	public Status getStatus(String id) {
		return (Status) getStatuses().get(id);
	}
	
	/**
	 * Call this after creating all of the hibernate statuses and processes, but
	 * before attempting to associate transitions.
	 */
	public void associateCurrentHibernateStatuses() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("mapping current statuses");
		}
		Iterator processIdIterator = getProcesses().keySet().iterator();
		while (processIdIterator.hasNext()) {
			String processId = (String) processIdIterator.next();
			Process process = (Process) getProcesses().get(processId);
			HibProcess hibProcess = getHibernateObjectSet().getProcess(processId);
			Set currentStatusIds = process.getCurrentStatuses();
			if (isDebugEnabled()) {
				debug("  lsbpm pmo proc has id " + process.getId());
				debug("  lsbpm hibernate proc has id " + hibProcess.getReactorObjectId());
				debug("  have " + currentStatusIds.size() + " currentstatuses in lsbpm pmo to map");
			}
			if (hibProcess != null) {
				Iterator currentStatusIdIterator = currentStatusIds.iterator();
				// now, construct the hibernate versions for the string
				while (currentStatusIdIterator.hasNext()) {
					ReactorObjectId currentStatusId = (ReactorObjectId) currentStatusIdIterator.next();
					HibStatus currentHibStatus = findStatus(currentStatusId.toString(), getRootProcessId(hibProcess));
					hibProcess.addCurrentStatus(currentHibStatus);
				}
			}
		}
	}

	/**
	 * Call this after calling convert*ToHibernate methods especially processes.
	 */
	public void associateProcesses() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("mapping processes (sub-process and root relationships)");
		}

		setParentChildAssociations();

		setRootProcessAssociations();

		setProcessDefinitionAssociations();
	}

	/**
	 * Call this before creating the other hibernate objects.  Important!
	 */
	public void createHibernateProcesses() {
		// transfer the Processes
		if (isDebugEnabled()) {
			debug("convert processes");
		}
		Iterator processIdIterator = getProcesses().keySet().iterator();
		while (processIdIterator.hasNext()) {
			String processId = (String) processIdIterator.next();
			Process process = (Process) getProcesses().get(processId);
			HibProcess hibProcess = convertProcessToHibernate(process);
			getHibernateObjectSet().addProcess(processId, hibProcess);
			getHibernateObjectSet().addRoot(processId, hibProcess);
			if (isDebugEnabled()) {
				debug("-- recvd converted p " + hibProcess + " with id " + hibProcess.getReactorObjectId());
			}
		}
	}

	/**
	 * Call this after calling createHibernateProcesses.  Important!
	 */
	public void createHibernateOperands() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("convert operands");
		}
		Iterator operandIdIterator = getOperands().keySet().iterator();
		while (operandIdIterator.hasNext()) {
			String operandId = (String) operandIdIterator.next();
			Operand operand = (Operand) getOperands().get(operandId);
			HibOperand hibOperand = convertOperandToHibernate(operand);
			getHibernateObjectSet().addOperand(operandId, hibOperand);
			ReactorObjectId owningProcessRoid = operand.getProcess();
			// A component with no owning process is a root component and is stored on its own.
			// Otherwise it is attached to its owner, and the owner is registered in the set so
			// that an owner loaded from the database is also persisted.
			if (owningProcessRoid == null) {
				if (isDebugEnabled()) {
					debug("Operand " + operand + " is a root operand.");
				}
				hibOperand.setIsRoot(true);
				getHibernateObjectSet().addRoot(operandId, hibOperand);
			} else {
				if (isDebugEnabled()) {
					debug("Operand " + operand + " is a child operand of " + owningProcessRoid);
				}
				String owningProcessId = owningProcessRoid.toString();
				HibProcess owningProcess = findProcess(owningProcessId, getRootProcessId(hibOperand));
				if (owningProcess != null) {
					owningProcess.addOperand(hibOperand);
					getHibernateObjectSet().registerProcess(owningProcessId, owningProcess);
				} else {
					getLog().error(Localizer
							.localizeWithParams("LsBpmErrors", "error.owningProcessMissing.fmt", "operand", hibOperand));
				}
			}
		}
	}

	/**
	 * Call this after calling createHibernateProcesses.  Important!
	 */
	public void createHibernatePolicies() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("convert policies");
		}
		Iterator policyIdIterator = getPolicies().keySet().iterator();
		while (policyIdIterator.hasNext()) {
			String policyId = (String) policyIdIterator.next();
			Policy policy = (Policy) getPolicies().get(policyId);
			HibPolicy hibPolicy = convertPolicyToHibernate(policy);
			getHibernateObjectSet().addPolicy(policyId, hibPolicy);
			ReactorObjectId owningProcessRoid = policy.getProcess();
			if (owningProcessRoid == null) {
				if (isDebugEnabled()) {
					debug("Policy " + policy + " is a root policy.");
				}
				hibPolicy.setIsRoot(true);
				getHibernateObjectSet().addRoot(policyId, hibPolicy);
			} else {
				String owningProcessId = owningProcessRoid.toString();
				HibProcess owningProcess = findProcess(owningProcessId, getRootProcessId(hibPolicy));
				if (owningProcess != null) {
					owningProcess.addPolicy(hibPolicy);
					getHibernateObjectSet().registerProcess(owningProcessId, owningProcess);
				} else {
					log.error(Localizer.localizeWithParams("LsBpmErrors", "error.owningProcessMissing.fmt", "policy",
							hibPolicy));
				}
			}
		}
	}

	/**
	 * Call this after calling createHibernateProcesses.  Important!
	 */
	public void createHibernateStatuses() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("convert statuses...");
		}
		Iterator statusIdIterator = getStatuses().keySet().iterator();
		while (statusIdIterator.hasNext()) {
			String statusId = (String) statusIdIterator.next();
			Status status = (Status) getStatuses().get(statusId);
			HibStatus hibStatus = convertStatusToHibernate(status);
			getHibernateObjectSet().addStatus(statusId, hibStatus);
			ReactorObjectId owningProcessRoid = status.getProcess();
			if (owningProcessRoid == null) {
				if (isDebugEnabled()) {
					debug("Status " + status + " is a root status.");
				}
				hibStatus.setIsRoot(true);
				getHibernateObjectSet().addRoot(statusId, hibStatus);
			} else {
				String owningProcessId = owningProcessRoid.toString();
				HibProcess owningProcess = findProcess(owningProcessId, getRootProcessId(hibStatus));
				if (owningProcess != null) {
					owningProcess.addStatus(hibStatus);
					getHibernateObjectSet().registerProcess(owningProcessId, owningProcess);
				} else {
					log.error(Localizer.localizeWithParams("LsBpmErrors", "error.owningProcessMissing.fmt", "status",
							hibStatus));
				}
			}
		}
	}

	/**
	 * Call this after calling createHibernateProcesses.  Important!
	 */
	public void createHibernatePreconditions() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("mapping preconditions");
		}
		Iterator processIdIterator = getProcesses().keySet().iterator();
		while (processIdIterator.hasNext()) {
			String processId = (String) processIdIterator.next();
			Process process = (Process) getProcesses().get(processId);
			HibProcess hibProcess = getHibernateObjectSet().getProcess(processId);
			Set preconditions = process.getPreconditions();
			if (isDebugEnabled()) {
				debug("  lsbpm pmo proc has id " + process.getId());
				debug("  lsbpm hibernate proc has id " + hibProcess.getReactorObjectId());
				debug("  have " + preconditions.size() + " preconditions in lsbpm pmo to map");
			}
			if (hibProcess != null) {
				Iterator preconditionIterator = preconditions.iterator();
				// now, construct the hibernate conditionchanges
				while (preconditionIterator.hasNext()) {
					ProcessPrecondition precondition = (ProcessPrecondition) preconditionIterator.next();

					// hibernate-ise the precondition
					HibConditionalChange hibcc = new HibConditionalChange();
					// Precondition nodes carry the precondition flag. Change-condition nodes built
					// in createHibernateChangeConditions leave it unset, and that flag is the only
					// thing in this class that tells the two apart on a HibConditionalChange.
					hibcc.setPrecondition(true);

					// The node is attached to its process before the change and condition are
					// resolved. If a lookup throws during resolution, the partly built node has
					// already been added to the process.
					hibProcess.addConditionalChange(hibcc);
					resolveAndBindProcessChange(precondition.getResultingChange(), hibcc);
					resolveAndBindProcessCondition(precondition.getCondition(), hibcc);
				}
			}
		}
	}

	/**
	 * Call this after calling createHibernateProcesses.  Important!
	 */
	public void createHibernateChangeConditions() throws ProcessObjectServiceException {
		if (isDebugEnabled()) {
			debug("mapping change conditions");
		}
		Iterator processIdIterator = getProcesses().keySet().iterator();
		while (processIdIterator.hasNext()) {
			String processId = (String) processIdIterator.next();
			Process process = (Process) getProcesses().get(processId);
			HibProcess hibProcess = getHibernateObjectSet().getProcess(processId);
			Set changeConditions = process.getChangeConditions();
			if (isDebugEnabled()) {
				debug("  lsbpm pmo proc has id " + process.getId());
				debug("  lsbpm hibernate proc has id " + hibProcess.getReactorObjectId());
				debug("  have " + changeConditions.size() + " change conditions in lsbpm pmo to map");
			}
			if (hibProcess != null) {
				Iterator changeConditionIterator = changeConditions.iterator();
				// now, construct the hibernate conditionchanges
				while (changeConditionIterator.hasNext()) {
					ProcessChangeCondition changeCondition = (ProcessChangeCondition) changeConditionIterator.next();

					// hibernate-ise the change condition
					HibConditionalChange hibcc = new HibConditionalChange();

					hibProcess.addConditionalChange(hibcc);
					resolveAndBindProcessChange(changeCondition.getResultingChange(), hibcc);
					resolveAndBindProcessCondition(changeCondition.getCondition(), hibcc);
				}
			}
		}
	}

	protected HibOperand convertOperandToHibernate(Operand o) {
		HibOperand newO = new HibOperand();

		// copy attributes of operand
		// id needs to be locally unique within a process tree
		newO.setReactorObjectId(getQualifiedComponentId(o.getProcess(), o.getId()));
		newO.setLabel(o.getLabel());
		newO.setDescription(o.getDescription());
		newO.setScope(o.getScope());
		newO.setIndexValue(o.getIndexValue());
		// now, for a large varchar...
		newO.setLargeValue(o.getLargeValue());

		// add the metadata
		Iterator metadataKeyIterator = o.getMetadataKeys().iterator();
		while (metadataKeyIterator.hasNext()) {
			String key = (String) metadataKeyIterator.next();
			newO.addMetadata(key, o.getMetadata(key));
		}

		// add the attributes
		Iterator attributeKeyIterator = o.getAttributeKeys().iterator();
		while (attributeKeyIterator.hasNext()) {
			String key = (String) attributeKeyIterator.next();
			newO.addAttribute(key, o.getAttribute(key));
		}

		ACL acl = o.getACL();
		Iterator aceIter = acl.iterator();

		while (aceIter.hasNext()) {
			ACE ace = (ACE) aceIter.next();
			HibOperandACE newACE = new HibOperandACE(ace.getType(), ace.getName(), ace.getRole());
			newO.addACE(newACE);
		}
		return newO;
	}

	protected HibPolicy convertPolicyToHibernate(Policy p) {
		HibPolicy newP = new HibPolicy();

		// copy attributes of policy
		// id needed qualifying for hibernate
		newP.setReactorObjectId(getQualifiedComponentId(p.getProcess(), p.getId()));
		newP.setLabel(p.getLabel());
		newP.setDescription(p.getDescription());
		newP.setEventSource(p.getEventSource());
		newP.setEventName(p.getEventName());
		newP.setLanguage(p.getLanguage());
		newP.setSecurityPolicy(p.getSecurityPolicy());
		newP.setSourceCode(p.getSourceCode());
		newP.setSourceCodeType(p.getSourceCodeType());

		// add the metadata
		Iterator metadataKeyIterator = p.getMetadataKeys().iterator();
		while (metadataKeyIterator.hasNext()) {
			String key = (String) metadataKeyIterator.next();
			newP.addMetadata(key, p.getMetadata(key));
		}

		// add the attributes
		Iterator attributeKeyIterator = p.getAttributeKeys().iterator();
		while (attributeKeyIterator.hasNext()) {
			String key = (String) attributeKeyIterator.next();
			newP.addAttribute(key, p.getAttribute(key));
		}

		ACL acl = p.getACL();
		Iterator aceIter = acl.iterator();

		while (aceIter.hasNext()) {
			ACE ace = (ACE) aceIter.next();
			HibPolicyACE newACE = new HibPolicyACE(ace.getType(), ace.getName(), ace.getRole());
			newP.addACE(newACE);
		}

		Map attributes = p.getEventAttributes();
		if (attributes != null) {
			Set keys = attributes.keySet();

			Iterator attrIter = keys.iterator();

			while (attrIter.hasNext()) {
				String key = (String) attrIter.next();
				Object value = attributes.get(key);
				// LabelPath values are kept as their string form under a separate label-path kind.
				// Any other value is cast to String, so a non-String value that is not a LabelPath
				// throws ClassCastException.
				if (value instanceof LabelPath) {
					newP.addLabelPathAttribute(key, value.toString());
				} else {
					newP.addStringAttribute(key, (String) value);
				}
			}
		}

		return newP;
	}

	protected HibProcess convertProcessToHibernate(Process p) {
		HibProcess newP = new HibProcess();

		// copy attributes of process
		// id needs qualifying for hibernate
		newP.setReactorObjectId(getQualifiedProcessId(p.getParent(), p.getId()));
		newP.setLabel(p.getLabel());
		newP.setIsDefinition(p.isDefinition());
		newP.setDescription(p.getDescription());
		newP.setStartDate(p.getStartDate());
		newP.setEndDate(p.getEndDate());
		newP.setState(p.getState());

		if (isDebugEnabled()) {
			debug("on convert incoming proc has metadata size " + p.getMetadataKeys().size());
			debug("on convert incoming proc has attribute size " + p.getAttributeKeys().size());
		}

		// add the metadata
		Iterator metadataKeyIterator = p.getMetadataKeys().iterator();
		while (metadataKeyIterator.hasNext()) {
			String key = (String) metadataKeyIterator.next();
			newP.addMetadata(key, p.getMetadata(key));
		}

		// add the attributes
		Iterator attributeKeyIterator = p.getAttributeKeys().iterator();
		while (attributeKeyIterator.hasNext()) {
			String key = (String) attributeKeyIterator.next();
			newP.addAttribute(key, p.getAttribute(key));
		}

		convertTimersToHibernate(p, newP);

		ACL acl = p.getACL();
		Iterator aceIter = acl.iterator();

		while (aceIter.hasNext()) {
			ACE ace = (ACE) aceIter.next();
			HibProcessACE newACE = new HibProcessACE(ace.getType(), ace.getName(), ace.getRole());
			newP.addACE(newACE);
		}

		return newP;
	}

	protected HibStatus convertStatusToHibernate(Status s) {

		HibStatus newS = new HibStatus();

		// copy attributes of status
		// id needs qualifying for hibernate
		newS.setReactorObjectId(getQualifiedComponentId(s.getProcess(), s.getId()));
		newS.setLabel(s.getLabel());
		newS.setDescription(s.getDescription());
		newS.setScope(s.getScope());

		// add the metadata
		Iterator metadataKeyIterator = s.getMetadataKeys().iterator();
		while (metadataKeyIterator.hasNext()) {
			String key = (String) metadataKeyIterator.next();
			newS.addMetadata(key, s.getMetadata(key));
		}

		// add the attributes
		Iterator attributeKeyIterator = s.getAttributeKeys().iterator();
		while (attributeKeyIterator.hasNext()) {
			String key = (String) attributeKeyIterator.next();
			newS.addAttribute(key, s.getAttribute(key));
		}

		ACL acl = s.getACL();
		Iterator aceIter = acl.iterator();

		while (aceIter.hasNext()) {
			ACE ace = (ACE) aceIter.next();
			HibStatusACE newACE = new HibStatusACE(ace.getType(), ace.getName(), ace.getRole());
			newS.addACE(newACE);
		}

		return newS;
	}

	/**
	 * Timers and started-timer ids are matched by their position in the two lists. When the id
	 * list is shorter than the timer list, the extra timers get an empty started-timer id.
	 */
	protected void convertTimersToHibernate(Process p, HibProcess newP) {
		List timers = p.getTimers();
		List timerIds = p.getTimerIds();

		for (int curTimer = 0; curTimer < timers.size(); curTimer++) {
			TimerSpec timer = (TimerSpec) timers.get(curTimer);
			HibTimerSpec timerSpecHib = new HibTimerSpec();
			timerSpecHib.setScheduleDate(timer.getScheduleDate());
			timerSpecHib.setScheduleExpression(timer.getScheduleExpression());
			timerSpecHib.setRepeatExpression(timer.getRepeatExpression());
			timerSpecHib.setRepeatCount(timer.getRepeatCount());
			timerSpecHib.setEndDate(timer.getEndDate());
			timerSpecHib.setEndExpression(timer.getEndExpression());
			timerSpecHib.setCalendar(timer.getCalendar());
			timerSpecHib.setDescription(timer.getDescription());

			ReactorEvent event = timer.getEvent();
			if (event == null) {
				timerSpecHib.setEvent(null);
			} else {
				HibReactorEvent eventHib = new HibReactorEvent(event.getEventName(), event.getEventSource());
				// The scope node is optional. Only its id is stored, not the node object itself.
				if (event.getScopeNodeId() != null) {
					eventHib.setScopeNodeId(event.getScopeNodeId().getId());
				}
				Map attributes = event.getEventAttributes();
				if (attributes != null) {
					Set keys = attributes.keySet();
					Iterator attrIter = keys.iterator();
					while (attrIter.hasNext()) {
						String key = (String) attrIter.next();
						Object value = attributes.get(key);
						// Event attributes are split the same way as the policy event attributes:
						// LabelPath values are stored as strings, and all other values are cast to
						// String.
						if (value instanceof LabelPath) {
							eventHib.addLabelPathAttribute(key, value.toString());
						} else {
							eventHib.addStringAttribute(key, (String) value);
						}
					}
				}
				timerSpecHib.setEvent(eventHib);
			}
			String id = "";
			if (timerIds.size() > curTimer) {
				id = (String) timerIds.get(curTimer);
			}
			timerSpecHib.setStartedTimerId(id);
			newP.addTimerSpec(timerSpecHib);
		}
	}

	/**
	 * Determines what kind of ProcessChange change is and resolves and binds to hibernate statuses, etc., with lookup.
	 */
	protected void resolveAndBindProcessChange(ProcessChange change, HibConditionalChange hibcc) throws ProcessObjectServiceException {
		if (change instanceof ProcessStateChange) {
			// just copy the change state
			hibcc.setChangeState(((ProcessStateChange) change).getNewState());
			hibcc.setChangeType(HibConditionalChange.CHANGE_SET_STATE);
		} else {
			ReactorObjectId stat = null;
			if (change instanceof ProcessStatusAddition) {
				stat = ((ProcessStatusAddition) change).getNewStatusId();
				hibcc.setChangeType(HibConditionalChange.CHANGE_ADD_STATUS);
			} else { // note ProcessStatusRemoval case
				stat = ((ProcessStatusRemoval) change).getOldStatusId();
				hibcc.setChangeType(HibConditionalChange.CHANGE_REMOVE_STATUS);
			}
			HibStatus hibStatus = findStatus(stat.toString(), getRootProcessId(hibcc));
			hibcc.setChangeStatus(hibStatus);
		}
	}
	
	/**
	 * Determines what kind of ProcessCondition the condition is and resolves
	 * and binds to hibernate processes or statuses, etc.
	 */
	protected void resolveAndBindProcessCondition(ProcessCondition condition, HibConditionalChange hibcc) throws ProcessObjectServiceException  {
		if (condition instanceof AbstractProcessCondition) {
			ReactorObjectId processId = null;
			if (condition instanceof ProcessHasStatusCondition) {
				processId = ((ProcessHasStatusCondition) condition).getProcessId();
			} else { // process state
				processId = ((ProcessStateEqualsCondition) condition).getProcessId();
			}
			HibProcess hibProcess = findProcess(processId.toString(), getRootProcessId(hibcc));
			hibcc.setConditionTargetProcess(hibProcess);
			if (condition instanceof ProcessHasStatusCondition) {
				ReactorObjectId statusId = ((ProcessHasStatusCondition) condition).getStatusId();
				HibStatus hibStatus = findStatus(statusId.toString(), getRootProcessId(hibcc));
				hibcc.setConditionType(HibConditionalChange.CONDITION_HAS_STATUS);
				hibcc.setConditionTargetStatus(hibStatus);
			} else if (condition instanceof ProcessStateEqualsCondition) {
				hibcc.setConditionType(HibConditionalChange.CONDITION_STATE_EQUALS);
				int state = ((ProcessStateEqualsCondition) condition).getState();
				hibcc.setConditionTargetState(state);
			}
		} else if (condition instanceof ProcessConditionConjunction 
				|| condition instanceof ProcessConditionDisjunction) {
			Iterator subConditionIterator = null;
			if (condition instanceof ProcessConditionConjunction) {
				subConditionIterator = ((ProcessConditionConjunction) condition).getConditions().iterator();
				hibcc.setConditionType(HibConditionalChange.CONDITION_AND);
			} else {
				subConditionIterator = ((ProcessConditionDisjunction) condition).getConditions().iterator();
				hibcc.setConditionType(HibConditionalChange.CONDITION_OR);
			}
			while (subConditionIterator.hasNext()) {
				ProcessCondition nestedCond = (ProcessCondition) subConditionIterator.next();
				HibConditionalChange hibNestedCond = new HibConditionalChange();
				// Nested nodes copy the precondition flag from their parent, so a whole
				// precondition tree is flagged the same way as its top node.
				hibNestedCond.setPrecondition(hibcc.isPrecondition());
				hibcc.addSubcondition(hibNestedCond);
				resolveAndBindProcessCondition(nestedCond, hibNestedCond);
			}
		} else { // inversion
			hibcc.setConditionType(HibConditionalChange.CONDITION_NOT);
			ProcessCondition nestedCond = (ProcessCondition) ((ProcessConditionInversion) condition).getCondition();
			HibConditionalChange hibNestedCond = new HibConditionalChange();
			hibNestedCond.setPrecondition(hibcc.isPrecondition());
			hibcc.addSubcondition(hibNestedCond);
			resolveAndBindProcessCondition(nestedCond, hibNestedCond);
		}
	}

	
	/**
	 * Walks a working copy of the process ids and takes out each id once it is placed, so that
	 * every child of a given parent is attached in one pass and is not visited again on its own.
	 * Each pass takes whichever id the hash set yields first, so the order in which parents are
	 * handled is not fixed.
	 */
	protected void setParentChildAssociations() throws ProcessObjectServiceException {
		Set processes = new HashSet(getProcesses().keySet());
		while (processes != null && !processes.isEmpty()) {
			Iterator iter = processes.iterator();
			String processId = (String) iter.next();
			Process process = (Process) getProcesses().get(processId);
			HibProcess hibProcess = getHibernateObjectSet().getProcess(processId);
			if (hibProcess != null && process.getParent() != null) {
				String parentProcessId = process.getParent().toString();
				HibProcess parentHibProcess = findProcess(parentProcessId, getRootProcessId(hibProcess));
				// Collects every binned process whose parent id matches, including the process
				// that led here, so all siblings are attached to the parent together and then
				// removed from the working set.
				Set childern = getAllChildern(parentProcessId);
				Iterator iterChildern = childern.iterator();
				while (iterChildern.hasNext()) {
					String childId = (String) iterChildern.next();
					HibProcess hibChildProcess = getHibernateObjectSet().getProcess(childId);
					// The parent comes from findProcess, so it may be a process already in the
					// database rather than one in this set; findProcess throws if neither has it.
					parentHibProcess.addSubprocess(hibChildProcess);
					processes.remove(childId);
				}
			} else {
				// A process with no parent is a top-level process. Its parent link is cleared
				// here, and setRootProcessAssociations later picks it up as a root because that
				// link is null.
				if (hibProcess != null) {
					hibProcess.setParent(null);
					processes.remove(processId);
				}
			}
		}
	}

	/**
	 * Links each instance to its process definition, which may be in this set or already stored.
	 * The conversion of a process cannot set this link, because the definition may not be
	 * converted yet, so it is set here once every process of the set is.
	 */
	protected void setProcessDefinitionAssociations() throws ProcessObjectServiceException {
		Iterator processIdIterator = getProcesses().keySet().iterator();
		while (processIdIterator.hasNext()) {
			String processId = (String) processIdIterator.next();
			Process process = (Process) getProcesses().get(processId);
			HibProcess hibProcess = getHibernateObjectSet().getProcess(processId);
			if (process.getProcessDefinition() != null) {
				String definitionId = process.getProcessDefinition().toString();
				hibProcess.setProcessDefinition(findProcess(definitionId, getRootProcessId(hibProcess)));
			}
		}
	}

	protected Set getAllChildern(String parentProcessId) {
		Iterator iter = getProcesses().keySet().iterator();
		Set childern = new HashSet();
		while (iter.hasNext()) {
			String processId = (String) iter.next();
			Process process = (Process) getProcesses().get(processId);
			if (process != null) {
				ReactorObjectId parent = process.getParent();
				if (parent != null && parentProcessId != null && parentProcessId.equals(parent.toString())) {
					childern.add(processId);
				}
			}
		}
		return childern;
	}

	/**
	 * Must run after setParentChildAssociations, because roots are recognised by a null parent and
	 * each tree is reached through the subprocess links made there.
	 */
	protected void setRootProcessAssociations() {
		Set rootHibProcesses = new HashSet();

		// find the root processes
		Iterator hibProcessIterator = getHibernateObjectSet().getAllProcesses().iterator();
		while (hibProcessIterator.hasNext()) {
			HibProcess hibProcess = (HibProcess) hibProcessIterator.next();
			if (hibProcess.getParent() == null) {
				rootHibProcesses.add(hibProcess);
			}
		}

		// now iterate through the root processes (set is iterable while we're
		// introducing new subprocesses)
		Iterator rootHibProcessIterator = rootHibProcesses.iterator();
		while (rootHibProcessIterator.hasNext()) {
			HibProcess rootHibProcess = (HibProcess) rootHibProcessIterator.next();
			rootHibProcess.setIsRoot(true);
			// A root process points to itself as its root process, so every process in a tree, the
			// root included, has a non-null root process.
			rootHibProcess.setRootProcess(rootHibProcess);
			setRootProcessAssociations(rootHibProcess.getSubprocesses(), rootHibProcess);
		}
	}

	/**
	 * Recurses depth-first through the subprocess links and gives every descendant the same
	 * top-level root, however deep it sits. For example, with A over B over C, both B and C get A
	 * as their root and are marked as not root. A cycle in the subprocess links would keep this
	 * recursing without end.
	 */
	protected void setRootProcessAssociations(Set childHibProcesses, HibProcess rootHibProcess) {
		Iterator childHibProcessIterator = childHibProcesses.iterator();

		while (childHibProcessIterator.hasNext()) {
			HibProcess childHibProcess = (HibProcess) childHibProcessIterator.next();
			childHibProcess.setIsRoot(false);
			childHibProcess.setRootProcess(rootHibProcess);
			setRootProcessAssociations(childHibProcess.getSubprocesses(), rootHibProcess);
		}
	}
	
	/**
	 * Finds a process in the current hibernate object set, or else in the database; throws if it cannot be found.
	 */
	protected HibProcess findProcess(String id) throws ProcessObjectServiceException {
		// first, try within the context of the already-existing set so we can pick up incoming transients.
		HibProcess incomingHibProcess = getHibernateObjectSet().getProcess(id);
		if (incomingHibProcess != null) {
			return incomingHibProcess;
		}

		// since this didn't happen, try the database
		try {
			if (isDebugEnabled()) {
				debug("Looking for process.reactorObjectId: " + id);
			}
			List hibProcesses = getSession().find("from HibProcess as process where process.reactorObjectId = ?", id, Hibernate.STRING);
			// Exactly one match is required. Both zero rows and several rows with the same
			// reactorObjectId raise ProcessObjectServiceException rather than returning one of
			// them.
			if (hibProcesses.size() == 1) {
				HibProcess hibProcess = (HibProcess) hibProcesses.get(0);
				getHibernateObjectSet().registerProcess(id, hibProcess);
				return hibProcess;
			} else {
				throw new ProcessObjectServiceException("Unable to find process ID " + id);
			}
		} catch (HibernateException e) {
			// Hibernate failures are wrapped so callers only have to handle
			// ProcessObjectServiceException.
			throw new ProcessObjectServiceException("Problem in findProcess: ", e);
		}
	}

	/**
	 * Finds a status in the current hibernate object set, or else in the database; throws if it cannot be found.
	 */
	protected HibStatus findStatus(String id) throws ProcessObjectServiceException {
		// first, try within the context of the already-existing set so we can pick up incoming transients.
		HibStatus incomingHibStatus = getHibernateObjectSet().getStatus(id);
		if (incomingHibStatus != null) {
			return incomingHibStatus;
		}

		// since this didn't happen, try the database
		try {
			List hibStatuses = getSession().find("from HibStatus as status where status.reactorObjectId = ?", id, Hibernate.STRING);
			if (hibStatuses.size() == 1) {
				HibStatus hibStatus = (HibStatus) hibStatuses.get(0);
				getHibernateObjectSet().registerStatus(id, hibStatus);
				return hibStatus;
			} else {
				throw new ProcessObjectServiceException("Unable to find Status ID " + id);
			}
		} catch (HibernateException e) {
			throw new ProcessObjectServiceException("Problem in findStatus: ", e);
		}
	}

	/**
	 * Finds a process referred to from the tree of the given root. A relative id that names no
	 * process of this set is first taken as that of a process of the tree, stored qualified, and
	 * then as given, which a root process is stored as; throws if neither is found.
	 */
	protected HibProcess findProcess(String id, String rootId) throws ProcessObjectServiceException {
		String qualifiedId = getQualifiedId(rootId, id);
		if (getHibernateObjectSet().getProcess(id) == null && !qualifiedId.equals(id)) {
			try {
				return findProcess(qualifiedId);
			} catch (ProcessObjectServiceException e) {
				// not a process of that tree
			}
		}
		return findProcess(id);
	}

	/**
	 * Finds a status referred to from the tree of the given root: a relative id that names no
	 * status of this set is that of a status of the tree, stored qualified.
	 */
	protected HibStatus findStatus(String id, String rootId) throws ProcessObjectServiceException {
		HibStatus hibStatus = getHibernateObjectSet().getStatus(id);
		return hibStatus != null ? hibStatus : findStatus(getQualifiedId(rootId, id));
	}

	public static Log getLog() {
		return log;
	}

	public static void setLog(Log log) {
		ProcessMediationObjectSet.log = log;
	}
	
	protected void debug(Object message) { getLog().debug(message); }

	protected void debug(Object message, Throwable t) { getLog().debug(message, t); }

	
	// convenience methods for basic reactorprocesspool methods
	// Ids are stored qualified once: an id that is already qualified is kept, and a relative one
	// is qualified with the root of its process's tree (see getRootProcessReference).
	protected String getQualifiedComponentId(ReactorObjectId rpid, String did) { return isQualified(did) ? did : ReactorObjectId.getQualifiedComponentId(getRootProcessReference(rpid), did); }

	protected String getQualifiedProcessId(ReactorObjectId rpid, String did) { return isQualified(did) ? did : ReactorObjectId.getQualifiedProcessId(getRootProcessReference(rpid), did); }

	/** Qualifies a relative id, other than that of the root itself, with the given root. */
	protected String getQualifiedId(String rootId, String id) { return isQualified(id) || id.equals(rootId) ? id : rootId + ReactorObjectId.ID_SEPARATOR + id; }

	protected boolean isQualified(String id) { return id.indexOf(ReactorObjectId.ID_SEPARATOR) >= 0; }

	/**
	 * Gets the root of the tree of a process reference: a qualified id starts with it; a relative
	 * one is followed up the parents of the processes of this set, and a process with no parent, or
	 * one this set does not hold, is taken as the root (root processes are stored unqualified).
	 */
	protected ReactorObjectId getRootProcessReference(ReactorObjectId rpid) {
		Process process = (rpid == null || isQualified(rpid.getId())) ? null : getProcess(rpid.getId());
		return (process == null || process.getParent() == null) ? rpid : getRootProcessReference(process.getParent());
	}

	/** Gets the id of the root of the tree a stored object belongs to, from its stored id. */
	protected String getRootProcessId(HibMediationObject hibObject) { return ReactorObjectId.getRootProcessId(hibObject.getReactorObjectId()); }

	/** Gets the id of the root of the tree whose process holds the given, possibly nested, node. */
	protected String getRootProcessId(HibConditionalChange hibcc) { return hibcc.getProcess() != null ? getRootProcessId(hibcc.getProcess()) : getRootProcessId(hibcc.getParent()); }

	protected String getRelativeComponentId(String qualifiedId) { return ReactorObjectId.getRelativeId(qualifiedId); }
	
	// state-check methods for logging
	protected boolean isDebugEnabled() { return getLog().isDebugEnabled(); }
}
