package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.client.ClientIdToLabelPathMapper;
import com.dorvodor.reactor.client.ClientLabelPathToIdMapper;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.ProcessMediationObjectLoader;
import com.dorvodor.reactor.processMediation.ProcessMediationObjectSet;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.processMediation.hibernate.HibACE;
import com.dorvodor.reactor.processMediation.hibernate.HibMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibOperand;
import com.dorvodor.reactor.processMediation.hibernate.HibOperandACE;
import com.dorvodor.reactor.processMediation.hibernate.HibPolicy;
import com.dorvodor.reactor.processMediation.hibernate.HibPolicyACE;
import com.dorvodor.reactor.processMediation.hibernate.HibProcess;
import com.dorvodor.reactor.processMediation.hibernate.HibProcessACE;
import com.dorvodor.reactor.processMediation.hibernate.HibStatus;
import com.dorvodor.reactor.processMediation.hibernate.HibStatusACE;
import com.dorvodor.reactor.processMediation.hibernate.HibTimerSpec;
import com.dorvodor.reactor.services.ServiceRequestObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.FlushMode;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * The stored process objects as the process services reach them within one
 * Hibernate session: found by id or label path, loaded with their whole
 * process tree, saved, and updated from changed objects.
 */
public class StoredObjects {

    protected Session session;
    protected ProcessMediationObjectLoader loader;

    /**
     * The loader shares this session, so objects it loads belong to the same unit of work.
     */
    public StoredObjects(Session session) {
        this.session = session;
        this.loader = new ProcessMediationObjectLoader(session);
    }

    public Session getSession() {
        return session;
    }

    public ProcessMediationObjectLoader getLoader() {
        return loader;
    }

    /**
     * Finds the stored object of the id among the kinds of type; a deleted
     * process is not found.
     *
     * @return the hibernate object, or null when there is none
     */
    public HibMediationObject find(String id, Class type) throws ProcessObjectServiceException {
        // Only processes are checked for deletion here; operands, statuses and policies are
        // returned as stored.
        HibMediationObject hibObject = loader.findHibernateObject(id, type);
        if (hibObject instanceof HibProcess && ((HibProcess) hibObject).getIsDeleted()) {
            return null;
        }
        return hibObject;
    }

    /**
     * @return the stored object of the id among the kinds of type, or null
     */
    public ProcessMediationObject get(String id, Class type) throws ProcessObjectServiceException {
        HibMediationObject hibObject = find(id, type);
        // The full object is loaded only when a stored one exists.
        return hibObject == null ? null : loader.load(hibObject);
    }

    /**
     * Gets the id of the object a request names, by its id parameter (a
     * ReactorObjectId or a String) or else by its label-path parameter, which
     * must name exactly one object of the type.
     *
     * @return the id, or null when the request names none
     */
    public String getId(ServiceRequestObj request, String idName, String labelPathName, Class type)
            throws ProcessObjectServiceException {
        // An id parameter wins over the label path. An id value of any other type is ignored, and
        // the label path is tried.
        Object id = request.getParameter(idName);
        if (id instanceof ReactorObjectId) {
            return ((ReactorObjectId) id).getId();
        } else if (id instanceof String) {
            return (String) id;
        }
        LabelPath labelPath = (LabelPath) request.getParameter(labelPathName, LabelPath.class);
        if (labelPath == null) {
            return null;
        }
        Set ids = getIdSet(labelPath, type, false);
        // A label path matching no object, or several, yields null; one match is never picked out
        // of many.
        return ids.size() == 1 ? ((ReactorObjectId) ids.iterator().next()).getId() : null;
    }

    /**
     * Finds the stored object of the type a request names by its id or
     * label-path parameter (see getId).
     *
     * @return the hibernate object, or null when there is none
     */
    public HibMediationObject find(ServiceRequestObj request, String idName, String labelPathName, Class type)
            throws ProcessObjectServiceException {
        String id = getId(request, idName, labelPathName, type);
        // No id means no look-up; the label-path mapping has already filtered by type.
        return id == null ? null : find(id, type);
    }

    /**
     * @return the stored processes that are not deleted, ordered by id
     */
    public List getProcesses() throws HibernateException {
        // The order by id keeps the list stable from call to call.
        return session.find("from HibProcess as p where p.isDeleted = 'N' order by p.reactorObjectId");
    }

    /**
     * @return the stored processes made from the definition
     */
    public List getInstances(HibProcess definition) throws HibernateException {
        // Unlike getProcesses, deleted instances are included.
        return session.find("from HibProcess as p where p.processDefinition = ?", definition,
                Hibernate.entity(HibProcess.class));
    }

    /**
     * Gets the process at the root of the tree the stored object belongs to.
     */
    public HibProcess getRoot(HibMediationObject hibObject) {
        // A component starts from its own process, and a process starts from itself.
        HibProcess process = hibObject instanceof HibProcess ? (HibProcess) hibObject : hibObject.getProcess();
        // The result is null only when a component has no process. Deleted ancestors are still
        // walked through.
        while (process != null && process.getParent() != null) {
            process = process.getParent();
        }
        return process;
    }

    /**
     * Loads every object of a process tree that is not deleted.
     *
     * @return the objects by id
     */
    public Map loadTree(HibProcess root) {
        // Keyed by reactor object id, so each object appears once.
        Map objects = new HashMap();
        addTree(root, objects);
        return objects;
    }

    private void addTree(HibProcess hibProcess, Map objects) {
        // A deleted process drops its whole subtree, components and subprocesses alike.
        if (hibProcess.getIsDeleted()) {
            return;
        }
        objects.put(hibProcess.getReactorObjectId(), loader.loadProcess(hibProcess));
        // Operands, statuses and policies are loaded alike, one map entry per id.
        Set components = new HashSet(hibProcess.getOperands());
        components.addAll(hibProcess.getStatuses());
        components.addAll(hibProcess.getPolicies());
        for (Iterator i = components.iterator(); i.hasNext();) {
            HibMediationObject component = (HibMediationObject) i.next();
            objects.put(component.getReactorObjectId(), loader.load(component));
        }
        // Recursion goes as deep as the tree.
        for (Iterator i = hibProcess.getSubprocesses().iterator(); i.hasNext();) {
            addTree((HibProcess) i.next(), objects);
        }
    }

    /**
     * Gets the ids of the objects of filterClass a label path names, looking
     * in the trees of its default root, or else of the root processes labelled
     * as its first label; those of a definition or instance label path only
     * in definitions or instances.
     *
     * @return a set of ReactorObjectIds
     */
    public Set getIdSet(LabelPath labelPath, Class filterClass, boolean definitionsOnly)
            throws ProcessObjectServiceException {
        Map objects = new HashMap();
        try {
            List roots;
            // A default root limits the search to that one tree. If it is missing or deleted, no
            // tree is searched at all.
            if (labelPath.getDefaultRoot() != null) {
                roots = new ArrayList();
                HibMediationObject root = find(labelPath.getDefaultRoot().getId(), Process.class);
                if (root != null) {
                    roots.add(root);
                }
            } else {
                String[] labels = labelPath.getLabelArray();
                // With neither a default root nor labels, there is nothing to search.
                if (labels.length == 0) {
                    return new HashSet();
                }
                // Only top-level processes match the first label. Several roots may share it;
                // deleted ones are skipped by addTree.
                roots = session.find("from HibProcess as p where p.label = ? and p.parent is null",
                        labels[0], Hibernate.STRING);
            }
            // A definition or instance label path leaves out roots of the other kind; any other
            // type keeps every root found.
            int type = labelPath.getType();
            for (Iterator i = roots.iterator(); i.hasNext();) {
                HibProcess root = (HibProcess) i.next();
                // def: names only definitions, inst: only instances
                if (type != LabelPath.DEFINITION_TYPE && type != LabelPath.INSTANCE_TYPE
                        || root.isDefinition() == (type == LabelPath.DEFINITION_TYPE)) {
                    addTree(root, objects);
                }
            }
            // A null filter class matches objects of every class.
            if (filterClass == null) {
                filterClass = Object.class;
            }
            return new ClientLabelPathToIdMapper(objects).getIdSet(labelPath, filterClass, definitionsOnly);
        } catch (HibernateException e) {
            // Hibernate failures keep their cause; mapping failures below keep only their message.
            throw new ProcessObjectServiceException("Could not map " + labelPath, e);
        } catch (ProcessMediationException e) {
            throw new ProcessObjectServiceException("Could not map " + labelPath + ": " + e.getMessage());
        }
    }

    /**
     * @return the label path of the stored object of the id, or null when
     *         there is none
     */
    public LabelPath getLabelPath(String id) throws ProcessObjectServiceException {
        // Searches every kind of object, so any stored id can be mapped.
        HibMediationObject hibObject = find(id, ProcessMediationObject.class);
        if (hibObject == null) {
            return null;
        }
        try {
            // An object under a deleted process is left out of this loaded tree.
            return new ClientIdToLabelPathMapper(loadTree(getRoot(hibObject))).getLabelPath(id);
        } catch (IdentifierMappingException e) {
            throw new ProcessObjectServiceException("Could not map " + id + ": " + e.getMessage());
        }
    }

    /**
     * Saves new objects through a ProcessMediationObjectSet, which qualifies
     * their ids and links them to each other and to the stored objects they
     * name.
     *
     * @return the stored ids of the objects saved
     * @exception ProcessObjectServiceException with a 414 message if an
     *                object of the same id is stored already
     */
    public List save(Set pmos) throws ProcessObjectServiceException, HibernateException {
        // The queries below must not flush the new objects, which the stored
        // processes they are linked to cascade to, or they find them as stored.
        FlushMode flushMode = session.getFlushMode();
        // NEVER holds until the finally block restores the caller's mode, even when a step throws.
        session.setFlushMode(FlushMode.NEVER);
        ProcessMediationObjectSet pmoSet = ProcessMediationObjectSet.createProcessMediationObjectSet(session, pmos);
        List ids = new ArrayList();
        try {
            // All processes, operands, statuses and policies are created before any links between
            // them are made.
            pmoSet.createHibernateProcesses();
            pmoSet.createHibernateOperands();
            pmoSet.createHibernateStatuses();
            pmoSet.createHibernatePolicies();
            pmoSet.associateProcesses();
            pmoSet.associateCurrentHibernateStatuses();
            pmoSet.createHibernatePreconditions();
            pmoSet.createHibernateChangeConditions();
            for (Iterator i = pmoSet.getAllCreatedHibernateObjects().iterator(); i.hasNext();) {
                HibMediationObject created = (HibMediationObject) i.next();
                // A null real id marks an object not stored yet. Only such objects are checked and
                // returned; stored ones are linked, not listed.
                if (created.getRealId() == null) {
                    // The query goes by the concrete class, so the same id under another kind does
                    // not count as a duplicate.
                    if (!session.find("from " + created.getClass().getName() + " as o where o.reactorObjectId = ?",
                            created.getReactorObjectId(), Hibernate.STRING).isEmpty()) {
                        // No saveOrUpdate has run yet when this throws.
                        throw new DuplicateObjectException(created.getReactorObjectId());
                    }
                    ids.add(created.getReactorObjectId());
                }
            }
        } finally {
            session.setFlushMode(flushMode);
        }
        // saveOrUpdate inserts new objects and updates stored ones, so this set may hold both.
        for (Iterator i = pmoSet.getAllPersistableHibernateObjects().iterator(); i.hasNext();) {
            session.saveOrUpdate(i.next());
        }
        // Runs under the caller's flush mode again and writes everything before the ids are
        // returned.
        session.flush();
        return ids;
    }

    /**
     * Thrown by save when an object of the same id is stored already.
     */
    public static class DuplicateObjectException extends ProcessObjectServiceException {
        /**
         * The message carries the id, so the clashing object can be reported.
         */
        public DuplicateObjectException(String id) {
            super("An object with id " + id + " exists already");
        }
    }

    /**
     * Writes the values of a changed object onto its stored object: label,
     * description, ACL, metadata and attributes, and the values of its kind
     * (a process's state, dates, current statuses and started timers; an
     * operand's scope and values; a status's scope; a policy's event, code
     * and event attributes). The links between objects stay as stored.
     *
     * @return false when the object is not stored
     */
    public boolean update(ProcessMediationObject pmo) throws ProcessObjectServiceException, HibernateException {
        // The object's own class picks the kind searched, so an id of another kind is treated as
        // not stored.
        HibMediationObject hibObject = find(pmo.getId(), pmo.getClass());
        if (hibObject == null) {
            return false;
        }
        // Label and ACL are common to every kind; the rest depends on the kind.
        hibObject.setLabel(pmo.getLabel());
        setACL(hibObject, pmo.getACL());
        if (pmo instanceof Process) {
            updateProcess((HibProcess) hibObject, (Process) pmo);
        } else if (pmo instanceof Operand) {
            Operand operand = (Operand) pmo;
            HibOperand hibOperand = (HibOperand) hibObject;
            hibOperand.setDescription(operand.getDescription());
            hibOperand.setScope(operand.getScope());
            hibOperand.setIndexValue(operand.getIndexValue());
            hibOperand.setLargeValue(operand.getLargeValue());
            replace(hibOperand.getMetadata(), operand, true);
            replace(hibOperand.getAttributes(), operand, false);
        } else if (pmo instanceof Status) {
            Status status = (Status) pmo;
            HibStatus hibStatus = (HibStatus) hibObject;
            hibStatus.setDescription(status.getDescription());
            hibStatus.setScope(status.getScope());
            replace(hibStatus.getMetadata(), status, true);
            replace(hibStatus.getAttributes(), status, false);
        } else {
            // Anything that is not a process, operand or status is taken to be a policy; any other
            // kind fails the cast.
            updatePolicy((HibPolicy) hibObject, (Policy) pmo);
        }
        return true;
    }

    private void updateProcess(HibProcess hibProcess, Process process) throws ProcessObjectServiceException,
            HibernateException {
        hibProcess.setDescription(process.getDescription());
        replace(hibProcess.getMetadata(), process, true);
        replace(hibProcess.getAttributes(), process, false);
        updateState(hibProcess, process);
    }

    /**
     * Writes what changes to a process bring about onto its stored process:
     * its state, dates, current statuses and started timers.
     */
    public void updateState(Process process) throws ProcessObjectServiceException {
        // The process must be stored and not deleted.
        updateState((HibProcess) find(process.getId(), Process.class), process);
    }

    private void updateState(HibProcess hibProcess, Process process) throws ProcessObjectServiceException {
        hibProcess.setState(process.getState());
        hibProcess.setStartDate(process.getStartDate());
        hibProcess.setEndDate(process.getEndDate());
        // The copy lets removeCurrentStatus change the stored set while it is being iterated.
        for (Iterator i = new HashSet(hibProcess.getCurrentStatuses()).iterator(); i.hasNext();) {
            hibProcess.removeCurrentStatus((HibStatus) i.next());
        }
        // Every current status must be stored. The first missing one throws after the old statuses
        // have already been removed.
        for (Iterator i = process.getCurrentStatuses().iterator(); i.hasNext();) {
            String statusId = ((ReactorObjectId) i.next()).getId();
            HibStatus hibStatus = (HibStatus) find(statusId, Status.class);
            if (hibStatus == null) {
                throw new ProcessObjectServiceException("No status " + statusId);
            }
            hibProcess.addCurrentStatus(hibStatus);
        }
        // The process was loaded from these timers, in this order, so the
        // started timer ids follow them as ProcessStateChange set them.
        Iterator timerIds = process.getTimerIds().iterator();
        // Timers beyond the given ids get an empty started id; extra ids are ignored.
        for (Iterator i = hibProcess.getTimerSpecs().iterator(); i.hasNext();) {
            ((HibTimerSpec) i.next()).setStartedTimerId(timerIds.hasNext() ? (String) timerIds.next() : "");
        }
    }

    private void updatePolicy(HibPolicy hibPolicy, Policy policy) throws HibernateException {
        hibPolicy.setDescription(policy.getDescription());
        hibPolicy.setEventSource(policy.getEventSource());
        hibPolicy.setEventName(policy.getEventName());
        hibPolicy.setLanguage(policy.getLanguage());
        hibPolicy.setSecurityPolicy(policy.getSecurityPolicy());
        hibPolicy.setSourceCode(policy.getSourceCode());
        hibPolicy.setSourceCodeType(policy.getSourceCodeType());
        replace(hibPolicy.getMetadata(), policy, true);
        replace(hibPolicy.getAttributes(), policy, false);
        // Event attributes are rebuilt from scratch. LabelPath values are kept as text in their
        // own map; every other value must be a String.
        hibPolicy.getStringAttributes().clear();
        hibPolicy.getLabelPathAttributes().clear();
        for (Iterator i = policy.getEventAttributes().keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            Object value = policy.getEventAttributes().get(key);
            if (value instanceof LabelPath) {
                hibPolicy.addLabelPathAttribute(key, value.toString());
            } else {
                hibPolicy.addStringAttribute(key, (String) value);
            }
        }
    }

    /**
     * Replaces the stored ACL of an object with the entries of the ACL.
     */
    public void setACL(HibMediationObject hibObject, ACL acl) throws HibernateException {
        // Old entries go first, so the new ACL replaces them rather than adding to them.
        if (hibObject instanceof HibProcess) {
            removeACL(((HibProcess) hibObject).getACL());
        } else if (hibObject instanceof HibOperand) {
            removeACL(((HibOperand) hibObject).getACL());
        } else if (hibObject instanceof HibStatus) {
            removeACL(((HibStatus) hibObject).getACL());
        } else {
            removeACL(((HibPolicy) hibObject).getACL());
        }
        // Each kind takes its own ACE class; as above, an object of any other kind is treated as a
        // policy.
        for (Iterator i = acl.iterator(); i.hasNext();) {
            ACE ace = (ACE) i.next();
            if (hibObject instanceof HibProcess) {
                ((HibProcess) hibObject).addACE(new HibProcessACE(ace.getType(), ace.getName(), ace.getRole()));
            } else if (hibObject instanceof HibOperand) {
                ((HibOperand) hibObject).addACE(new HibOperandACE(ace.getType(), ace.getName(), ace.getRole()));
            } else if (hibObject instanceof HibStatus) {
                ((HibStatus) hibObject).addACE(new HibStatusACE(ace.getType(), ace.getName(), ace.getRole()));
            } else {
                ((HibPolicy) hibObject).addACE(new HibPolicyACE(ace.getType(), ace.getName(), ace.getRole()));
            }
        }
    }

    /** Deletes the stored ACEs of an ACL and empties it. */
    private void removeACL(Set hibACL) throws HibernateException {
        for (Iterator i = hibACL.iterator(); i.hasNext();) {
            HibACE ace = (HibACE) i.next();
            // Entries that were never stored have no real id and are only dropped from the set.
            if (ace.getRealId() != null) {
                session.delete(ace);
            }
        }
        // The set is cleared after the loop, so it does not change while iterated.
        hibACL.clear();
    }

    /** Replaces the stored metadata (or attributes) with the object's. */
    private void replace(Map stored, ProcessMediationObject pmo, boolean metadata) {
        // Keys absent from the object are dropped, not kept.
        stored.clear();
        Set keys = metadata ? pmo.getMetadataKeys() : pmo.getAttributeKeys();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            // The flag picks both the key set and the getter, so metadata and attributes never
            // mix.
            stored.put(key, metadata ? pmo.getMetadata(key) : pmo.getAttribute(key));
        }
    }
}
