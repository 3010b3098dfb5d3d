package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.processMediation.hibernate.HibMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibOperand;
import com.dorvodor.reactor.processMediation.hibernate.HibPolicy;
import com.dorvodor.reactor.processMediation.hibernate.HibProcess;
import com.dorvodor.reactor.processMediation.hibernate.HibStatus;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Hibernate objects of a ProcessMediationObjectSet, by the ids of the
 * objects they were made from: those created from the set, the roots among
 * them (saved with their children by cascade), and those registered because
 * they were loaded from the database or got new children.
 */
public class HibernateObjectSet {

    /**
     * Each add* replaces an earlier object of the same id.
     */
    private Map processes = new HashMap();
    private Map operands = new HashMap();
    private Map statuses = new HashMap();
    private Map policies = new HashMap();
    private Map roots = new HashMap();
    private Map registeredProcesses = new HashMap();
    private Map registeredStatuses = new HashMap();

    public void addProcess(String id, HibProcess process) {
        processes.put(id, process);
    }

    public void addOperand(String id, HibOperand operand) {
        operands.put(id, operand);
    }

    public void addStatus(String id, HibStatus status) {
        statuses.put(id, status);
    }

    public void addPolicy(String id, HibPolicy policy) {
        policies.put(id, policy);
    }

    /** Adds an object that is saved itself rather than through its owner. */
    public void addRoot(String id, HibMediationObject root) {
        roots.put(id, root);
    }

    public void registerProcess(String id, HibProcess process) {
        registeredProcesses.put(id, process);
    }

    public void registerStatus(String id, HibStatus status) {
        registeredStatuses.put(id, status);
    }

    /**
     * Gets a created process, or else a registered one, by the id it was added
     * with or by its stored (qualified) id.
     */
    public HibProcess getProcess(String id) {
        HibProcess process = (HibProcess) get(processes, id);
        // A created object wins over a registered one of the same id.
        return process != null ? process : (HibProcess) get(registeredProcesses, id);
    }

    /**
     * Gets a created status, or else a registered one, by the id it was added
     * with or by its stored (qualified) id.
     */
    public HibStatus getStatus(String id) {
        HibStatus status = (HibStatus) get(statuses, id);
        return status != null ? status : (HibStatus) get(registeredStatuses, id);
    }

    private static HibMediationObject get(Map objects, String id) {
        // The key is tried first; otherwise a linear scan matches the stored id, so a qualified id
        // is found too.
        HibMediationObject object = (HibMediationObject) objects.get(id);
        for (Iterator i = objects.values().iterator(); object == null && i.hasNext();) {
            HibMediationObject candidate = (HibMediationObject) i.next();
            if (id.equals(candidate.getReactorObjectId())) {
                object = candidate;
            }
        }
        return object;
    }

    /** Gets the created processes. */
    public Collection getAllProcesses() {
        // A live view of the created processes; the registered ones are not in it.
        return processes.values();
    }

    /** Gets every object created or registered. */
    public Set getAllCreatedObjects() {
        // Registered objects are included too; the set keeps an object held in two maps once, by
        // its equals.
        Set all = new HashSet(processes.values());
        all.addAll(operands.values());
        all.addAll(statuses.values());
        all.addAll(policies.values());
        all.addAll(registeredProcesses.values());
        all.addAll(registeredStatuses.values());
        return all;
    }

    /** Gets the objects to save: the roots and the registered processes. */
    public Set getAllPersistableObjects() {
        // Operands, statuses and policies reach the database only through these, by cascade.
        Set persistable = new HashSet(roots.values());
        persistable.addAll(registeredProcesses.values());
        return persistable;
    }
}
