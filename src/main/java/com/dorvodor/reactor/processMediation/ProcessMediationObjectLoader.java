package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathFormatException;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.hibernate.HibACE;
import com.dorvodor.reactor.processMediation.hibernate.HibConditionalChange;
import com.dorvodor.reactor.processMediation.hibernate.HibMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibOperand;
import com.dorvodor.reactor.processMediation.hibernate.HibPolicy;
import com.dorvodor.reactor.processMediation.hibernate.HibProcess;
import com.dorvodor.reactor.processMediation.hibernate.HibReactorEvent;
import com.dorvodor.reactor.processMediation.hibernate.HibStatus;
import com.dorvodor.reactor.processMediation.hibernate.HibTimerSpec;
import com.dorvodor.reactor.services.processObject.ProcessObjectServiceException;

import java.util.ArrayList;
import java.util.Date;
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

/**
 * Turns stored hibernate objects back into ProcessMediationObjects: the
 * reverse of the converters of ProcessMediationObjectSet. The objects carry
 * the qualified ids the database stores, and so do their references to other
 * objects.
 */
public class ProcessMediationObjectLoader {

	protected static Log log = LogFactory.getLog(ProcessMediationObjectLoader.class);

	/** The hibernate classes of the kinds of object, by their domain classes */
	private static final Class[][] KINDS = {
		{ Process.class, HibProcess.class },
		{ Operand.class, HibOperand.class },
		{ Status.class, HibStatus.class },
		{ Policy.class, HibPolicy.class }
	};

	protected Session session = null;

	public ProcessMediationObjectLoader(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Loads the stored object of the given id whose class is, or is a subclass
	 * of, type (e.g. Process, or ProcessMediationObject for any kind).
	 *
	 * @return the object, or null if none is stored with that id
	 */
	public ProcessMediationObject load(String id, Class type) throws ProcessObjectServiceException {
		// With type ProcessMediationObject, any of the four kinds may be returned.
		HibMediationObject hibObject = findHibernateObject(id, type);
		return hibObject == null ? null : load(hibObject);
	}

	/**
	 * Finds the stored hibernate object of the given id whose domain class is,
	 * or is a subclass of, type.
	 *
	 * @return the object, or null if none is stored with that id
	 */
	public HibMediationObject findHibernateObject(String id, Class type) throws ProcessObjectServiceException {
		try {
			// Kinds are tried in table order, and the first hit wins. If an id is stored under two
			// kinds, the earlier kind is returned.
			for (int i = 0; i < KINDS.length; i++) {
				if (type.isAssignableFrom(KINDS[i][0])) {
					String hibClass = KINDS[i][1].getName();
					// The id is bound as a parameter, and only the class name goes into the query
					// text. If several rows share the id, only the first is used.
					List found = getSession().find("from " + hibClass + " as o where o.reactorObjectId = ?", id, Hibernate.STRING);
					if (!found.isEmpty()) {
						return (HibMediationObject) found.get(0);
					}
				}
			}
			// Also reached when type matches none of the kinds.
			return null;
		} catch (HibernateException e) {
			// Wrapped so that callers handle only ProcessObjectServiceException.
			throw new ProcessObjectServiceException("Problem in load: ", e);
		}
	}

	/** Loads a process, operand, status or policy from its hibernate object. */
	public ProcessMediationObject load(HibMediationObject hibObject) {
		if (hibObject instanceof HibProcess) {
			return loadProcess((HibProcess) hibObject);
		} else if (hibObject instanceof HibOperand) {
			return loadOperand((HibOperand) hibObject);
		} else if (hibObject instanceof HibStatus) {
			return loadStatus((HibStatus) hibObject);
		}
		// Anything that is not a process, operand or status is taken to be a policy. Any other
		// subclass throws ClassCastException here.
		return loadPolicy((HibPolicy) hibObject);
	}

	/**
	 * Loads a process with the ids of its parent, root, definition, subprocesses,
	 * operands, statuses, policies and current statuses, and its ACL, metadata,
	 * attributes, preconditions, change conditions, timers and timer ids.
	 */
	public Process loadProcess(HibProcess hibProcess) {
		// A missing parent gives a null parent id.
		Process process = new Process(getId(hibProcess.getParent()));
		process.setId(hibProcess.getReactorObjectId());
		process.setRootProcess(getId(hibProcess.getRootProcess()));
		process.setProcessDefinition(getId(hibProcess.getProcessDefinition()));
		process.setLabel(hibProcess.getLabel());
		process.setDescription(hibProcess.getDescription());
		process.setIsDefinition(hibProcess.getIsDefinition());
		process.setState(hibProcess.getState());
		process.setStartDate(hibProcess.getStartDate());
		process.setEndDate(hibProcess.getEndDate());
		process.setACL(loadACL(hibProcess.getACL()));
		// Only ids are set, and the related objects are not loaded. Each must be loaded by its own
		// id.
		process.setSubprocesses(getIds(hibProcess.getSubprocesses()));
		process.setOperands(getIds(hibProcess.getOperands()));
		process.setStatuses(getIds(hibProcess.getStatuses()));
		process.setPolicies(getIds(hibProcess.getPolicies()));
		process.setCurrentStatuses(getIds(hibProcess.getCurrentStatuses()));

		Iterator metadataKeyIterator = hibProcess.getMetadata().keySet().iterator();
		while (metadataKeyIterator.hasNext()) {
			String key = (String) metadataKeyIterator.next();
			// Copied key by key, so the process holds its own map rather than the stored one.
			process.putMetadata(key, (String) hibProcess.getMetadata().get(key));
		}
		Iterator attributeKeyIterator = hibProcess.getAttributes().keySet().iterator();
		while (attributeKeyIterator.hasNext()) {
			String key = (String) attributeKeyIterator.next();
			process.putAttribute(key, (String) hibProcess.getAttributes().get(key));
		}

		Iterator ccIterator = hibProcess.getConditionalChanges().iterator();
		while (ccIterator.hasNext()) {
			HibConditionalChange hibcc = (HibConditionalChange) ccIterator.next();
			if (hibcc.isPrecondition()) {
				// the resulting change of a precondition is always the start of the process
				process.addPrecondition(new ProcessPrecondition(loadCondition(hibcc)));
			} else {
				// Every node that is not a precondition is a change condition, and its change is
				// read from the same node.
				process.addChangeCondition(new ProcessChangeCondition(loadCondition(hibcc), loadChange(hibcc)));
			}
		}

		loadTimers(hibProcess, process);
		return process;
	}

	public Operand loadOperand(HibOperand hibOperand) {
		Operand operand = new Operand();
		operand.setScope(hibOperand.getScope());
		// stored index values were checked for their length when they were set
		operand.indexValue = hibOperand.getIndexValue();
		operand.setLargeValue(hibOperand.getLargeValue());
		// loadShared fills in the operand passed in and returns it, so the cast holds.
		return (Operand) loadShared(hibOperand, hibOperand.getProcess(), hibOperand.getDescription(),
				hibOperand.getACL(), hibOperand.getMetadata(), hibOperand.getAttributes(), operand);
	}

	public Status loadStatus(HibStatus hibStatus) {
		Status status = new Status();
		status.setScope(hibStatus.getScope());
		return (Status) loadShared(hibStatus, hibStatus.getProcess(), hibStatus.getDescription(),
				hibStatus.getACL(), hibStatus.getMetadata(), hibStatus.getAttributes(), status);
	}

	/**
	 * Loads a policy; its event attributes are the stored strings, and the
	 * stored label paths parsed back into LabelPaths.
	 */
	public Policy loadPolicy(HibPolicy hibPolicy) {
		Policy policy = new Policy();
		policy.setEventSource(hibPolicy.getEventSource());
		policy.setEventName(hibPolicy.getEventName());
		policy.setLanguage(hibPolicy.getLanguage());
		policy.setSecurityPolicy(hibPolicy.getSecurityPolicy());
		policy.setSourceCode(hibPolicy.getSourceCode());
		policy.setSourceCodeType(hibPolicy.getSourceCodeType());
		policy.setEventAttributes(loadEventAttributes(hibPolicy.getStringAttributes(), hibPolicy.getLabelPathAttributes()));
		return (Policy) loadShared(hibPolicy, hibPolicy.getProcess(), hibPolicy.getDescription(),
				hibPolicy.getACL(), hibPolicy.getMetadata(), hibPolicy.getAttributes(), policy);
	}

	/** Copies what operands, statuses and policies share into the given object. */
	protected AbstractProcessAssociatedObject loadShared(HibMediationObject hibObject, HibProcess hibProcess,
			String description, Set hibACL, Map metadata, Map attributes, AbstractProcessAssociatedObject o) {
		// Only the id and label are read through HibMediationObject. Each caller passes the
		// remaining shared values from its own type.
		o.setId(hibObject.getReactorObjectId());
		o.setLabel(hibObject.getLabel());
		o.setDescription(description);
		// A missing process gives a null process id.
		o.setProcess(getId(hibProcess));
		o.setACL(loadACL(hibACL));
		Iterator metadataKeyIterator = metadata.keySet().iterator();
		while (metadataKeyIterator.hasNext()) {
			String key = (String) metadataKeyIterator.next();
			o.putMetadata(key, (String) metadata.get(key));
		}
		Iterator attributeKeyIterator = attributes.keySet().iterator();
		while (attributeKeyIterator.hasNext()) {
			String key = (String) attributeKeyIterator.next();
			o.putAttribute(key, (String) attributes.get(key));
		}
		return o;
	}

	protected ACL loadACL(Set hibACL) {
		// An empty stored set gives an empty ACL, not null.
		ACL acl = new ACL();
		Iterator aceIter = hibACL.iterator();
		while (aceIter.hasNext()) {
			HibACE hibACE = (HibACE) aceIter.next();
			acl.add(new ACE(hibACE.getType(), hibACE.getName(), hibACE.getRole()));
		}
		return acl;
	}

	/**
	 * Loads the condition of a node, the reverse of
	 * ProcessMediationObjectSet.resolveAndBindProcessCondition: a leaf holds its
	 * target process (and status or state), a composite its subconditions.
	 */
	protected ProcessCondition loadCondition(HibConditionalChange hibcc) {
		int type = hibcc.getConditionType();
		// Leaf types: their subconditions are not read.
		if (type == HibConditionalChange.CONDITION_HAS_STATUS) {
			return new ProcessHasStatusCondition(getId(hibcc.getConditionTargetProcess()),
					getId(hibcc.getConditionTargetStatus()));
		} else if (type == HibConditionalChange.CONDITION_STATE_EQUALS) {
			return new ProcessStateEqualsCondition(getId(hibcc.getConditionTargetProcess()),
					hibcc.getConditionTargetState());
		}
		// Subconditions are loaded recursively, so the stored nodes must form a tree. A cycle
		// would recurse without end.
		Set subconditions = new HashSet();
		Iterator subIterator = hibcc.getSubconditions().iterator();
		while (subIterator.hasNext()) {
			subconditions.add(loadCondition((HibConditionalChange) subIterator.next()));
		}
		if (type == HibConditionalChange.CONDITION_AND) {
			return new ProcessConditionConjunction(subconditions);
		} else if (type == HibConditionalChange.CONDITION_OR) {
			return new ProcessConditionDisjunction(subconditions);
		}
		// Any other type is read as an inversion of a single subcondition. With none, next()
		// throws NoSuchElementException. With several, HashSet order decides which one is
		// inverted.
		return new ProcessConditionInversion((ProcessCondition) subconditions.iterator().next());
	}

	/** Loads the change of a top node, the reverse of resolveAndBindProcessChange. */
	protected ProcessChange loadChange(HibConditionalChange hibcc) {
		if (hibcc.getChangeType() == HibConditionalChange.CHANGE_SET_STATE) {
			return new ProcessStateChange(hibcc.getChangeState());
		} else if (hibcc.getChangeType() == HibConditionalChange.CHANGE_ADD_STATUS) {
			return new ProcessStatusAddition(getId(hibcc.getChangeStatus()));
		}
		// Any change type other than the two above is read as a status removal.
		return new ProcessStatusRemoval(getId(hibcc.getChangeStatus()));
	}

	/**
	 * Loads the timers with their started-timer ids, in the same order; empty
	 * ids (timers not started) are left out. The stored timers have no order,
	 * so several timers may come back in another order than they were saved.
	 */
	protected void loadTimers(HibProcess hibProcess, Process process) {
		List timers = new ArrayList();
		List timerIds = new ArrayList();
		Iterator timerIter = hibProcess.getTimerSpecs().iterator();
		while (timerIter.hasNext()) {
			HibTimerSpec timerSpecHib = (HibTimerSpec) timerIter.next();
			TimerSpec timer = new TimerSpec();
			// the fields are set directly, as TimerSpec.copy does, as the setters clear each other
			timer.scheduleDate = getDate(timerSpecHib.getScheduleDate());
			timer.scheduleExpression = timerSpecHib.getScheduleExpression();
			timer.repeatExpression = timerSpecHib.getRepeatExpression();
			timer.repeatCount = timerSpecHib.getRepeatCount();
			timer.endDate = getDate(timerSpecHib.getEndDate());
			timer.endExpression = timerSpecHib.getEndExpression();
			timer.calendar = timerSpecHib.getCalendar();
			timer.description = timerSpecHib.getDescription();
			HibReactorEvent eventHib = timerSpecHib.getEvent();
			if (eventHib != null) {
				// A null scope node id stays null rather than becoming a ReactorObjectId.
				timer.event = new ReactorEvent(eventHib.getName(), eventHib.getSource(),
						loadEventAttributes(eventHib.getStringAttributes(), eventHib.getLabelPathAttributes()),
						eventHib.getScopeNodeId() == null ? null : new ReactorObjectId(eventHib.getScopeNodeId()));
			}
			timers.add(timer);
			String id = timerSpecHib.getStartedTimerId();
			// Null and empty both mean the timer is not started. So timerIds can be shorter than
			// timers, and an id's index need not be its timer's.
			if (id != null && id.length() > 0) {
				timerIds.add(id);
			}
		}
		process.setTimers(timers);
		process.setTimerIds(timerIds);
	}

	/**
	 * Joins the string and label-path event attributes; a stored label path that
	 * does not parse is kept as its string.
	 */
	protected Map loadEventAttributes(Map stringAttributes, Map labelPathAttributes) {
		// Copied so that adding label paths leaves the stored string map unchanged. A key in both
		// maps ends up with the label-path value.
		Map attributes = new HashMap(stringAttributes);
		Iterator attrIter = labelPathAttributes.keySet().iterator();
		while (attrIter.hasNext()) {
			String key = (String) attrIter.next();
			String value = (String) labelPathAttributes.get(key);
			try {
				attributes.put(key, new LabelPath(value));
			} catch (LabelPathFormatException e) {
				log.warn("Stored label path " + value + " of attribute " + key + " does not parse", e);
				// Kept as a String so the attribute is not lost. Readers of event attributes must
				// accept a String where a LabelPath was stored.
				attributes.put(key, value);
			}
		}
		return attributes;
	}

	/** The stored id of the object as a ReactorObjectId, or null for none. */
	protected ReactorObjectId getId(HibMediationObject hibObject) {
		// A new ReactorObjectId on each call, so callers compare ids with equals.
		return hibObject == null ? null : new ReactorObjectId(hibObject.getReactorObjectId());
	}

	protected Set getIds(Set hibObjects) {
		// A HashSet, so duplicate ids collapse into one.
		Set ids = new HashSet();
		Iterator i = hibObjects.iterator();
		while (i.hasNext()) {
			ids.add(getId((HibMediationObject) i.next()));
		}
		return ids;
	}

	/** A plain Date for a stored timestamp, so that it equals the Date saved. */
	protected Date getDate(Date timestamp) {
		// getTime keeps the milliseconds. A stored value may be a java.sql.Timestamp, which does
		// not equal a Date of the same time.
		return timestamp == null ? null : new Date(timestamp.getTime());
	}
}
