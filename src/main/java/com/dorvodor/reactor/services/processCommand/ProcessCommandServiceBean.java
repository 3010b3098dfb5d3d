/*
 * Handles process command requests inside a Hibernate session, picking a helper by request type
 * and mapping duplicate-object and not-applicable errors to response codes. Creating, setting,
 * deleting and purging work on stored objects through one StoredObjects wrapper. Cloning copies a
 * definition's whole tree under new ids and remaps every id that points inside the tree. Start,
 * stop, status commands and locks with a status all end in change, a first-in first-out worklist
 * that applies a change, then the resulting changes of the conditional changes it made applicable,
 * capped at MAX_CHANGES.
 */
package com.dorvodor.reactor.services.processCommand;

import com.dorvodor.mediation.ChangeNotApplicableException;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.AbstractProcessAssociatedObject;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessChange;
import com.dorvodor.reactor.processMediation.ProcessChangeCondition;
import com.dorvodor.reactor.processMediation.ProcessCondition;
import com.dorvodor.reactor.processMediation.ProcessConditionConjunction;
import com.dorvodor.reactor.processMediation.ProcessConditionDisjunction;
import com.dorvodor.reactor.processMediation.ProcessConditionInversion;
import com.dorvodor.reactor.processMediation.ProcessConditionalChange;
import com.dorvodor.reactor.processMediation.ProcessHasStatusCondition;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.ProcessPrecondition;
import com.dorvodor.reactor.processMediation.ProcessStateChange;
import com.dorvodor.reactor.processMediation.ProcessStateEqualsCondition;
import com.dorvodor.reactor.processMediation.ProcessStatusAddition;
import com.dorvodor.reactor.processMediation.ProcessStatusRemoval;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.processMediation.hibernate.HibMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibProcess;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.processObject.StoredObjects;
import com.dorvodor.util.UniqueId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The ProcessCommandService: creates, changes, deletes and purges stored
 * process objects, clones instances of definitions, starts, stops and sets
 * statuses on instances, and locks and unlocks objects, applying in turn the
 * preconditions and change conditions that their changes make applicable.
 */
public class ProcessCommandServiceBean extends ServiceBean {

    private static Log log = LogFactory.getLog(ProcessCommandServiceBean.class);

    /** The most changes one request may bring about, conditional changes included */
    private static final int MAX_CHANGES = 1000;

    /**
     * Every known type returns from its own branch, so only an unknown type, including a null one,
     * reaches the 501 answer at the end. Exceptions other than the two caught here leave run and
     * go to inSession.
     */
    public ServiceResponseObj handleRequest(final ServiceRequestObj request) {
        return inSession(new SessionWork() {
            public ServiceResponseObj run(Session session) throws Exception {
                // One wrapper for the whole request, so each helper reads and writes through the
                // same session.
                StoredObjects store = new StoredObjects(session);
                String type = request.getType();
                try {
                    if ("process_command_create".equals(type)) {
                        // store.save answers the ids of the saved objects, which objects then
                        // reads back as stored.
                        return objects(store, store.save((Set) request.getParameter("objects", Set.class)));
                    } else if ("process_command_set".equals(type)) {
                        return set(store, (Set) request.getParameter("objects", Set.class));
                    } else if ("process_command_delete".equals(type)) {
                        return delete(store, request);
                    } else if ("process_command_purge".equals(type)) {
                        return purge(store, request);
                    } else if ("process_command_clone_instance".equals(type)) {
                        return cloneInstance(store, request);
                    } else if ("process_command_start".equals(type)) {
                        // The process may be named by id or by label path; a name that finds
                        // nothing reaches change as null and gets 420 there.
                        return change(store, store.getId(request, "id", "labelPath", Process.class),
                                new ProcessStateChange(Process.STATE_STARTED));
                    } else if ("process_command_stop".equals(type)) {
                        // An instance stopped from outside ends unfinished: it is aborted.
                        return change(store, store.getId(request, "id", "labelPath", Process.class),
                                new ProcessStateChange(Process.STATE_ABORTED));
                    } else if ("process_command_add_status".equals(type)
                            || "process_command_remove_status".equals(type)) {
                        // The status must exist before any change is built; a missing name or an
                        // unknown id gives 420 and leaves the process untouched.
                        String statusId = store.getId(request, "statusId", "statusLabelPath", Status.class);
                        if (statusId == null || store.find(statusId, Status.class) == null) {
                            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No status given or found");
                        }
                        ReactorObjectId status = new ReactorObjectId(statusId);
                        // The suffix decides: "process_command_add_status" builds an addition and
                        // "process_command_remove_status" a removal. The cast gives both branches
                        // of the conditional the common type ProcessChange.
                        return change(store, store.getId(request, "processId", "processLabelPath", Process.class),
                                type.endsWith("add_status") ? (ProcessChange) new ProcessStatusAddition(status)
                                        : new ProcessStatusRemoval(status));
                    } else if ("process_command_lock".equals(type) || "process_command_unlock".equals(type)) {
                        // The flag is true only for the exact lock type, so the unlock type
                        // reaches lock with false.
                        return lock(store, request, "process_command_lock".equals(type));
                    }
                } catch (StoredObjects.DuplicateObjectException e) {
                    // A create or set that repeats a stored object is answered 414 instead of
                    // failing the request.
                    return new ServiceResponseObj(Responses.CODE414_DUPLICATE_OBJECT, e.getMessage());
                } catch (ChangeNotApplicableException e) {
                    // Raised among others by change when more than MAX_CHANGES changes would
                    // follow; the answer is 400.
                    return new ServiceResponseObj(Responses.CODE400_BAD_REQUEST, "The change cannot be applied: " + e.getMessage());
                }
                return new ServiceResponseObj(Responses.CODE501_NOT_IMPLEMENTED, "Not implemented: " + type);
            }
        });
    }

    /** Answers the stored objects of the ids under <code>objects</code>. */
    private ServiceResponseObj objects(StoredObjects store, List ids) throws Exception {
        // Collected into a set, so the answer keeps no order of the ids.
        Set objects = new HashSet();
        for (Iterator i = ids.iterator(); i.hasNext();) {
            // Each id is read back as a ProcessMediationObject, whatever its concrete type.
            objects.add(store.get((String) i.next(), ProcessMediationObject.class));
        }
        ServiceResponseObj response = new ServiceResponseObj();
        response.setReturnValue("objects", objects);
        return response;
    }

    /**
     * <code>process_command_set</code>: writes each stored object's new
     * values, saves the objects not stored yet, and answers them all.
     */
    private ServiceResponseObj set(StoredObjects store, Set objects) throws Exception {
        // Objects the store does not know yet are kept apart and saved together afterwards.
        Set newObjects = new HashSet();
        List ids = new ArrayList();
        for (Iterator i = objects.iterator(); i.hasNext();) {
            ProcessMediationObject pmo = (ProcessMediationObject) i.next();
            // update answers true when it wrote the values of an object already stored; false
            // sends the object to the new ones.
            if (store.update(pmo)) {
                ids.add(pmo.getId());
            } else {
                newObjects.add(pmo);
            }
        }
        if (!newObjects.isEmpty()) {
            // The ids list ends up holding the updated objects first, then those just saved.
            ids.addAll(store.save(newObjects));
        }
        // Flushes the pending updates to the database before objects reads the objects back.
        store.getSession().flush();
        return objects(store, ids);
    }

    /**
     * <code>process_command_delete</code>: marks a process deleted, with its
     * subprocesses and, for a definition unless only the definition is to go
     * (<code>deleteDefinitionOnly</code>), the instances made from it; removes
     * an operand, status or policy.
     */
    private ServiceResponseObj delete(StoredObjects store, ServiceRequestObj request) throws Exception {
        // Without a type parameter any kind of process mediation object may be found.
        Class type = (Class) request.getParameter("type", Class.class);
        if (type == null) {
            type = ProcessMediationObject.class;
        }
        HibMediationObject hibObject = store.find(request, "id", "labelPath", type);
        if (hibObject == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No " + type.getName() + " found");
        }
        if (hibObject instanceof HibProcess) {
            // Instances are deleted too unless the parameter is given and true; a missing value
            // counts as false.
            Boolean definitionOnly = (Boolean) request.getParameter("deleteDefinitionOnly", Boolean.class);
            // A process is only marked deleted and stays stored.
            markDeleted(store, (HibProcess) hibObject, definitionOnly == null || !definitionOnly.booleanValue());
        } else {
            // A non-process object sits in at most one of these three sets of its process;
            // removing it from all three clears whichever holds it before it leaves the session.
            hibObject.getProcess().getOperands().remove(hibObject);
            hibObject.getProcess().getStatuses().remove(hibObject);
            hibObject.getProcess().getPolicies().remove(hibObject);
            store.getSession().delete(hibObject);
        }
        return new ServiceResponseObj();
    }

    private void markDeleted(StoredObjects store, HibProcess process, boolean withInstances) throws Exception {
        process.setIsDeleted(true);
        // Only a definition has instances to follow.
        if (withInstances && process.getIsDefinition()) {
            for (Iterator i = store.getInstances(process).iterator(); i.hasNext();) {
                markDeleted(store, (HibProcess) i.next(), false);
            }
        }
        for (Iterator i = process.getSubprocesses().iterator(); i.hasNext();) {
            markDeleted(store, (HibProcess) i.next(), withInstances);
        }
    }

    /**
     * <code>process_command_purge</code>: removes a definition and all under
     * it from the database; instances made from it lose their link to it.
     */
    private ServiceResponseObj purge(StoredObjects store, ServiceRequestObj request) throws Exception {
        String id = store.getId(request, "id", "labelPath", Process.class);
        // A null id skips the lookup and gives 420 with "No process null".
        HibProcess definition = id == null ? null : (HibProcess) store.getLoader().findHibernateObject(id, Process.class);
        if (definition == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No process " + id);
        }
        // Instances are unlinked first, so none keeps a link to the definition once it is deleted.
        unlinkInstances(store, definition);
        if (definition.getParent() != null) {
            // Taken out of its parent's subprocess set so the parent no longer holds the deleted
            // process.
            definition.getParent().getSubprocesses().remove(definition);
        }
        store.getSession().delete(definition);
        return new ServiceResponseObj();
    }

    /**
     * Recurses through the subprocess tree because each subprocess definition has instances of its
     * own to unlink.
     */
    private void unlinkInstances(StoredObjects store, HibProcess definition) throws Exception {
        for (Iterator i = store.getInstances(definition).iterator(); i.hasNext();) {
            ((HibProcess) i.next()).setProcessDefinition(null);
        }
        for (Iterator i = definition.getSubprocesses().iterator(); i.hasNext();) {
            unlinkInstances(store, (HibProcess) i.next());
        }
    }

    /**
     * <code>process_command_clone_instance</code>: saves a new instance of a
     * definition - its subprocesses, operands, statuses, policies, conditions
     * and timers - each process linked to the process of the definition it was
     * made from, the new root labelled with the clone label if one is given;
     * answers the new instance's id under <code>instance_id</code>.
     */
    private ServiceResponseObj cloneInstance(StoredObjects store, ServiceRequestObj request) throws Exception {
        String id = store.getId(request, "id", "labelPath", Process.class);
        // Found by id as a Process; a null id or an unknown one gives 420.
        HibMediationObject definition = id == null ? null : store.find(id, Process.class);
        if (definition == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No process " + id);
        }
        // Only a definition may be cloned; an instance gives 404.
        if (!((HibProcess) definition).getIsDefinition()) {
            return new ServiceResponseObj(Responses.CODE404_BAD_PARAMETERS, id + " is not a definition");
        }
        // Loads every object of the definition's tree, keyed by id; each key gets a new id below.
        Map tree = store.loadTree((HibProcess) definition);
        // The new root's id is unqualified; every other object's is qualified by it.
        String instanceId = UniqueId.getId();
        // Maps each old id to its new one. The root maps to instanceId; any other id whose
        // relative part is r maps to instanceId, then ReactorObjectId.ID_SEPARATOR, then r, so the
        // copies keep their place relative to the new root.
        Map ids = new HashMap();
        for (Iterator i = tree.keySet().iterator(); i.hasNext();) {
            String oldId = (String) i.next();
            ids.put(oldId, oldId.equals(id) ? instanceId
                    : instanceId + ReactorObjectId.ID_SEPARATOR + ReactorObjectId.getRelativeId(oldId));
        }
        Set instance = new HashSet();
        for (Iterator i = tree.values().iterator(); i.hasNext();) {
            ProcessMediationObject original = (ProcessMediationObject) i.next();
            // The copy gets the new id; its links still name old ids until they are remapped
            // below.
            ProcessMediationObject copy = original.copy();
            copy.setId((String) ids.get(original.getId()));
            if (copy instanceof Process) {
                Process process = (Process) copy;
                // Each copied process, not only the root, becomes an instance and links to the
                // definition process it came from.
                process.setIsDefinition(false);
                process.setProcessDefinition(new ReactorObjectId(original.getId()));
                // The root's parent is cleared so the new instance stands alone; any other parent
                // is mapped to its copy.
                process.setParent(original.getId().equals(id) ? null : map(process.getParent(), ids));
                process.setRootProcess(null);
                // Links to objects in the tree now name the copies; ids outside the tree stay as
                // they were.
                process.setSubprocesses(map(process.getSubprocesses(), ids));
                process.setOperands(map(process.getOperands(), ids));
                process.setStatuses(map(process.getStatuses(), ids));
                process.setPolicies(map(process.getPolicies(), ids));
                // Current statuses are mapped as well, so an instance starts with the copies of
                // the definition's current statuses.
                process.setCurrentStatuses(map(process.getCurrentStatuses(), ids));
                // Preconditions are rebuilt around mapped conditions, so they test the copy's
                // processes and statuses.
                Set preconditions = new HashSet();
                for (Iterator j = process.getPreconditions().iterator(); j.hasNext();) {
                    preconditions.add(new ProcessPrecondition(map(((ProcessPrecondition) j.next()).getCondition(), ids)));
                }
                process.setPreconditions(preconditions);
                Set changeConditions = new HashSet();
                // Each change condition gets both its condition and its resulting change mapped to
                // the copies.
                for (Iterator j = process.getChangeConditions().iterator(); j.hasNext();) {
                    ProcessChangeCondition changeCondition = (ProcessChangeCondition) j.next();
                    changeConditions.add(new ProcessChangeCondition(map(changeCondition.getCondition(), ids),
                            map(changeCondition.getResultingChange(), ids)));
                }
                process.setChangeConditions(changeConditions);
                // The copy starts with an empty timer id list.
                process.setTimerIds(new ArrayList());
                String cloneLabel = (String) request.getParameter("cloneLabel", String.class);
                // Only the root takes the clone label, and only a label that is not blank after
                // trimming.
                if (original.getId().equals(id) && cloneLabel != null && cloneLabel.trim().length() > 0) {
                    process.setLabel(cloneLabel);
                }
            } else {
                AbstractProcessAssociatedObject component = (AbstractProcessAssociatedObject) copy;
                // Operands, statuses and policies move to the copy of their process.
                component.setProcess(map(component.getProcess(), ids));
            }
            instance.add(copy);
        }
        // The whole new tree is saved in one call, after every id has been remapped.
        store.save(instance);
        ServiceResponseObj response = new ServiceResponseObj();
        response.setReturnValue("instance_id", instanceId);
        return response;
    }

    /** The id the map gives for an id, or the id itself when the map has none. */
    private static ReactorObjectId map(ReactorObjectId id, Map ids) {
        // A null id stays null and an id the map lacks stays unchanged; for example a status
        // outside the cloned tree is still named as before.
        return id == null || !ids.containsKey(id.getId()) ? id : new ReactorObjectId((String) ids.get(id.getId()));
    }

    /**
     * Builds a new set, so the copy never shares a set with the original.
     */
    private static Set map(Set ids, Map map) {
        Set mapped = new HashSet();
        for (Iterator i = ids.iterator(); i.hasNext();) {
            mapped.add(map((ReactorObjectId) i.next(), map));
        }
        return mapped;
    }

    /** A copy of the condition naming the objects the map gives. */
    private static ProcessCondition map(ProcessCondition condition, Map ids) {
        // Recurses through the condition tree: leaves get their ids mapped, an inversion its inner
        // condition.
        if (condition instanceof ProcessHasStatusCondition) {
            ProcessHasStatusCondition hasStatus = (ProcessHasStatusCondition) condition;
            return new ProcessHasStatusCondition(map(hasStatus.getProcessId(), ids), map(hasStatus.getStatusId(), ids));
        } else if (condition instanceof ProcessStateEqualsCondition) {
            ProcessStateEqualsCondition stateEquals = (ProcessStateEqualsCondition) condition;
            // The compared state is kept; only the process id changes.
            return new ProcessStateEqualsCondition(map(stateEquals.getProcessId(), ids), stateEquals.getState());
        } else if (condition instanceof ProcessConditionInversion) {
            return new ProcessConditionInversion(map(((ProcessConditionInversion) condition).getProcessCondition(), ids));
        }
        // Any other condition is taken as a conjunction or, when it is not one, cast to a
        // disjunction; its members are mapped one by one.
        Set members = condition instanceof ProcessConditionConjunction
                ? ((ProcessConditionConjunction) condition).getConditions()
                : ((ProcessConditionDisjunction) condition).getConditions();
        Set mapped = new HashSet();
        for (Iterator i = members.iterator(); i.hasNext();) {
            mapped.add(map((ProcessCondition) i.next(), ids));
        }
        return condition instanceof ProcessConditionConjunction ? (ProcessCondition) new ProcessConditionConjunction(mapped)
                : new ProcessConditionDisjunction(mapped);
    }

    /** A copy of the change naming the status the map gives. */
    private static ProcessChange map(ProcessChange change, Map ids) {
        // Only status additions and removals name objects; any other change is returned as the
        // same object, shared with the original.
        if (change instanceof ProcessStatusAddition) {
            return new ProcessStatusAddition(map(((ProcessStatusAddition) change).getNewStatusId(), ids));
        } else if (change instanceof ProcessStatusRemoval) {
            return new ProcessStatusRemoval(map(((ProcessStatusRemoval) change).getOldStatusId(), ids));
        }
        return change;
    }

    /**
     * <code>process_command_lock</code> and <code>_unlock</code>, as
     * LockingBase describes them. A lock puts the lock ACE on the ACL of the
     * object named (<code>objectId</code> or <code>objectLabelPath</code>);
     * it is exclusive, so it is refused (413) while an entry of another
     * principal holds the lock ACE's role. Given an eligible and a standby
     * role, the entries of the eligible role move to the standby role: they
     * stay aware of the work but are eligible for it no more. Given a status,
     * the status is added to the object's process, with the changes that
     * makes applicable. An unlock by the holder of the lock ACE undoes each
     * step: the lock ACE goes, the entries of the standby role return to the
     * eligible role, the status is removed; from anyone else it is refused
     * (413).
     */
    private ServiceResponseObj lock(StoredObjects store, ServiceRequestObj request, boolean lock) throws Exception {
        // The object is found by id or by label path; both the object and the lock ACE must be
        // given, or the answer is 420 or 404.
        HibMediationObject hibObject = store.find(request, "objectId", "objectLabelPath", ProcessMediationObject.class);
        ACE lockACE = (ACE) request.getParameter("lockAce", ACE.class);
        if (hibObject == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No object given or found");
        } else if (lockACE == null) {
            return new ServiceResponseObj(Responses.CODE404_BAD_PARAMETERS, "No lock ACE given");
        }
        String statusId = store.getId(request, "statusId", "statusLabelPath", Status.class);
        // A status label path that finds nothing gives 420; without any status name the lock
        // touches only the ACL.
        if (statusId == null && request.getParameter("statusLabelPath") != null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No status found");
        }
        ACL acl = store.getLoader().load(hibObject).getACL();
        // An unlock needs the lock ACE to be on the ACL; otherwise it is refused with 413 and
        // nothing changes.
        if (!lock && !acl.contains(lockACE)) {
            return new ServiceResponseObj(Responses.CODE413_REJECTED_BY_ACL, hibObject.getReactorObjectId() + " is not locked for " + lockACE);
        }
        String eligibleRole = (String) request.getParameter("eligibleRole", String.class);
        String standbyRole = (String) request.getParameter("standbyRole", String.class);
        // The role entries move away from: the eligible role on a lock, the standby role on an
        // unlock.
        String from = lock ? eligibleRole : standbyRole;
        ACL newACL = new ACL();
        for (Iterator i = acl.iterator(); i.hasNext();) {
            ACE ace = (ACE) i.next();
            // On a lock, any entry of another principal holding the lock ACE's role ends the loop
            // with 413; since setACL has not run yet, the partly built ACL is dropped and the
            // stored one stays as it was.
            if (lock && !ace.sameAs(lockACE) && ace.getRole() != null && ace.getRole().equals(lockACE.getRole())) {
                return new ServiceResponseObj(Responses.CODE413_REJECTED_BY_ACL, hibObject.getReactorObjectId() + " is locked by " + ace);
            } else if (eligibleRole != null && standbyRole != null && from.equals(ace.getRole())) {
                newACL.add(new ACE(ace.getType(), ace.getName(), lock ? standbyRole : eligibleRole));
            } else if (lock || !ace.sameAs(lockACE)) {
                newACL.add(ace);
            }
        }
        if (lock) {
            newACL.add(lockACE);
        }
        // The ACL is stored before the status change, which may still fail when change runs.
        store.setACL(hibObject, newACL);
        if (statusId == null) {
            return new ServiceResponseObj();
        }
        ReactorObjectId status = new ReactorObjectId(statusId);
        // The status goes on the object itself when it is a process, otherwise on the process that
        // owns it.
        HibProcess process = hibObject instanceof HibProcess ? (HibProcess) hibObject : hibObject.getProcess();
        return change(store, process.getReactorObjectId(),
                lock ? (ProcessChange) new ProcessStatusAddition(status) : new ProcessStatusRemoval(status));
    }

    /**
     * Applies a change to a stored process, then in turn the resulting change
     * of every precondition and change condition of its process tree that a
     * change made applicable, until no more apply, and stores the tree's
     * processes as they end up.
     */
    private ServiceResponseObj change(StoredObjects store, String processId, ProcessChange change) throws Exception {
        // A null id skips the lookup and gives 420.
        HibMediationObject hibProcess = processId == null ? null : store.find(processId, Process.class);
        if (hibProcess == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No process " + processId);
        }
        // Loads the whole tree from its root, so conditions of any process of the tree see the
        // change and can react to it.
        Map tree = store.loadTree(store.getRoot(hibProcess));
        // Each entry pairs a change with the process it applies to; new entries go to the end, so
        // changes run first in, first out.
        LinkedList changes = new LinkedList();
        changes.add(new Object[] {change, tree.get(processId)});
        // At most MAX_CHANGES changes are applied: with 1000, once 1000 have run, any change still
        // queued throws. A cycle of conditional changes that re-trigger each other ends this way
        // instead of looping for ever.
        for (int count = 0; !changes.isEmpty(); count++) {
            if (count == MAX_CHANGES) {
                throw new ChangeNotApplicableException("more than " + MAX_CHANGES + " changes follow from it");
            }
            Object[] next = (Object[]) changes.removeFirst();
            ProcessChange nextChange = (ProcessChange) next[0];
            Process changee = (Process) next[1];
            List madeApplicable = new ArrayList();
            for (Iterator i = tree.values().iterator(); i.hasNext();) {
                Object object = i.next();
                if (object instanceof Process) {
                    Process process = (Process) object;
                    // Preconditions and change conditions are pooled, since either may be made
                    // applicable.
                    Set conditionalChanges = new HashSet(process.getPreconditions());
                    conditionalChanges.addAll(process.getChangeConditions());
                    for (Iterator j = conditionalChanges.iterator(); j.hasNext();) {
                        ProcessConditionalChange conditionalChange = (ProcessConditionalChange) j.next();
                        // Conditions resolve the ids they name against the loaded tree, so they
                        // see the in-memory state as it changes.
                        conditionalChange.getCondition().setObjectMap(tree);
                        // Checked before the change is applied, against the state the change is
                        // about to alter.
                        if (conditionalChange.isMadeApplicableBy(nextChange, changee)) {
                            madeApplicable.add(new Object[] {conditionalChange, process});
                        }
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Applying " + nextChange + " to " + changee.getId());
            }
            // Applied only after every process has been checked, so each check sees the same state
            // from before the change.
            nextChange.applyTo(changee);
            for (Iterator i = madeApplicable.iterator(); i.hasNext();) {
                Object[] applicable = (Object[]) i.next();
                ProcessConditionalChange conditionalChange = (ProcessConditionalChange) applicable[0];
                // Rechecked after the change; only a conditional change that now applies queues
                // its resulting change, aimed at the process that owns it.
                if (conditionalChange.isApplicable()) {
                    changes.add(new Object[] {conditionalChange.getResultingChange(), applicable[1]});
                }
            }
        }
        // Once nothing more applies, every process of the tree has its state stored; operands,
        // statuses and policies are skipped.
        for (Iterator i = tree.values().iterator(); i.hasNext();) {
            Object object = i.next();
            if (object instanceof Process) {
                store.updateState((Process) object);
            }
        }
        return new ServiceResponseObj();
    }
}
