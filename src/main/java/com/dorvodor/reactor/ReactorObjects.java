package com.dorvodor.reactor;

import com.dorvodor.reactor.client.ClientLabelPathToIdMapper;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.util.ObjectDereferencingException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>A collection of objects that possibly form a hierarchical structure. The objects are stored internally
 * in a map (objectId, object), which is useful for resolving relationships between the objects.</p>
 */

public class ReactorObjects
{
    //---------------
    // DATA
    //---------------

    protected Map objects; // key is the object's id; value is a POJO

    /**
     * Only the last failure is kept. Successful calls never reset it, so the value may be stale.
     */
    protected String errorMsg; // set when exceptions happen

    //---------------
    // CONSTRUCTOR
    //---------------

    public ReactorObjects()
    {
        // Keys are object ids as strings and values are the objects; the remove and lookup methods
        // rely on that shape.
        objects = new HashMap();
    }

    public ReactorObjects(Map objs)
    {
        // The given map is stored without copying, so later changes made by the caller or by this
        // collection are seen by both sides.
        objects = objs;
    }

    //---------------
    // ADD TO/DELETE FROM COLLECTION
    //---------------

    /**
     * Remove all objects from colllection.
     */
    public void clear()
    {
        objects.clear();
    }

    /**
     * @return the number of objects in this collection
     */
    public int size()
    {
        return objects.size();
    } // size

    /**
     * Add an object to the collection.
     * @param obj Object to be added.
     */
    public void add(ProcessMediationObject obj)
    {
        if (obj == null)
            return;

        // Objects without an id are dropped silently, because they could not be found again by id.
        if (obj.getId() == null)
            return;

        // An object whose id is already present replaces the earlier one; no duplicate check is
        // made.
        objects.put(obj.getId(), obj);
    }

    /**
     * Add a set of objects to the collection.
     * @param objs Set of objects to be added.
     */
    public void add(Set objs)
    {
        // A null set is a no-op. Null elements and anything that is not a ProcessMediationObject
        // are skipped without error.
        if (objs == null)
            return;

        for (Iterator i = objs.iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o == null)
                continue;

            if (!(o instanceof ProcessMediationObject))
                continue;

            add((ProcessMediationObject) o);
        }

        return;
    }

    /**
     * Remove an object from the collection.
     * @param objectId Id of the object to be removed.
     * @return cached version of object that was removed.
     */
    public ProcessMediationObject remove(ReactorObjectId objectId)
    {
        if (objectId == null)
            return null;

        // The map is keyed by the id's string form, so the key comes from toString rather than the
        // id object itself.
        return (ProcessMediationObject) objects.remove(objectId.toString());
    }

    /**
     * Remove an object from the collection.
     * @param obj Cached object that is to be removed.
     * @return cached version of object that was removed.
     */
    public ProcessMediationObject remove(ProcessMediationObject obj)
    {
        if (obj == null)
            return null;

        // This removes whatever is stored under this object's id, which may be a different
        // instance with the same id.
        return (ProcessMediationObject) objects.remove(obj.getId());
    }

    /**
     * Remove an object from the collection using its label path.
     * @param objectLabelPath Label path of the object that is to be removed.
     * @return cached version of object that was removed.
     */
    public ProcessMediationObject remove(LabelPath objectLabelPath)
    {
        // use ClientLabelPathToIdMapper to obtain object id

        ClientLabelPathToIdMapper labelMapper = null;
        ReactorObjectId objectId = null;

        try
        {
            // A new mapper is built over the current map on every call, so label lookups always
            // reflect the present contents.
            labelMapper = new ClientLabelPathToIdMapper(objects);
        }
        catch (ProcessMediationException pme)
        {
            errorMsg = pme.getMessage();
            return null;
        }

        try
        {
            objectId = labelMapper.getIdForUniqueLabelPath(objectLabelPath);
        }
        catch (IdentifierMappingException ime)
        {
            // A label path that cannot be mapped is treated as not found, and errorMsg is left
            // unchanged.
            return null;
        }

        if (objectId == null)
            return null;

        return (ProcessMediationObject) objects.remove(objectId.toString());
    }

    //---------------
    // GET PROCESSES
    //---------------

    /**
     * Retrieve process from collection using its id.
     * @param processId Id of process to retrived.
     * @return process
     */
    public Process getProcess(ReactorObjectId processId)
    {
        if (processId == null)
            return null;

        Process process = null;

        try
        {
            // A failed dereference returns null and records the message in errorMsg. A missing id
            // and a failed one look the same to the caller.
            process = (Process) processId.dereference(Process.class, objects);
        }
        catch (ObjectDereferencingException ode)
        {
            errorMsg = ode.getMessage();
        }

        return process;
    }

    /**
     * Retrieve process from collection using its label path.
     * @param processLabelPath Label path of process to retrived.
     * @return process
     */
    public Process getProcess(LabelPath processLabelPath)
    {
        // use ClientLabelPathToIdMapper to obtain process id

        ClientLabelPathToIdMapper labelMapper = null;
        ReactorObjectId processId = null;

        try
        {
            labelMapper = new ClientLabelPathToIdMapper(objects);
        }
        catch (ProcessMediationException pme)
        {
            errorMsg = pme.getMessage();
            return null;
        }

        try
        {
            // Passing Process.class limits the lookup to processes, so a label path naming another
            // kind of object yields null.
            processId = labelMapper.getIdForUniqueLabelPath(processLabelPath, Process.class);
        }
        catch (IdentifierMappingException ime)
        {
            return null;
        }

        if (processId == null)
            return null;

        return getProcess(processId);
    }

    /**
     * Retrieve subprocess from a process using its local label.
     * @param proc Process from which subprocess is to be retrieved.
     * @param localLabel Local label of the subprocess.
     * @return subprocess
     */
    public Process getSubprocess(Process proc, String localLabel)
    {
        if (proc == null)
            return null;

        if (localLabel == null)
            return null;

        // Subprocesses are held as ids and resolved here; ids with no matching process in this
        // collection are skipped.
        for (Iterator i = proc.getSubprocesses().iterator(); i.hasNext();)
        {
            ReactorObjectId subprocId = (ReactorObjectId) i.next();

            if (subprocId == null)
                continue;

            Process subproc = getProcess(subprocId);
            if (subproc == null)
                continue;

            // The first match in iteration order wins if two subprocesses share a label.
            if (localLabel.equals(subproc.getLabel()))
                return subproc;
        }

        return null;
    }

    /**
     * Retrieve subprocesses from a process using the process id.
     * @param processId Id of process from which we want subprocesses.
     * @return set of subprocesses
     */
    public Set getSubprocesses(ReactorObjectId processId)
    {
        Process process = getProcess(processId);
        return getSubprocesses(process);
    }

    /**
     * Retrieve subprocesses from a process using the process label path.
     * @param lp Label path of process from which we want subprocesses.
     * @return set of subprocesses
     */
    public Set getSubprocesses(LabelPath lp)
    {
        Process process = getProcess(lp);
        return getSubprocesses(process);
    }

    /**
     * Retrieve subprocesses from a process.
     * @param process Process from which we want subprocesses.
     * @return set of subprocesses
     */
    public Set getSubprocesses(Process process)
    {
        // The result is never null. An unknown process gives an empty set, so callers cannot tell
        // it apart from a process with no subprocesses.
        Set subprocesses = new HashSet();
        if (process == null)
            return subprocesses;

        for (Iterator i = process.getSubprocesses().iterator(); i.hasNext();)
        {
            ReactorObjectId subprocessId = (ReactorObjectId) i.next();
            if (subprocessId == null)
                continue;

            Process subprocess = getProcess(subprocessId);
            if (subprocess == null)
                continue;

            subprocesses.add(subprocess);
        }

        return subprocesses;
    }

    /**
     * Derive root processes for processes in the tree structure.
     * @return root processes.
     */
    public Set getRootProcesses()
    {
        Set roots = new HashSet();

        for (Iterator i = objects.values().iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o == null)
                continue;

            if (!(o instanceof Process))
                continue;

            Process process = (Process) o;
            // A root is any process with no parent id. This includes a process whose parent id
            // points outside this collection only if the id itself is null.
            if (process.getParent() == null)
                roots.add(process);
        }

        return roots;
    }

    /**
     * Return all processes in collection.
     */
    public Set getProcesses()
    {
        Set processes = new HashSet();

        for (Iterator i = objects.values().iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof Process)
                processes.add(o);
        }

        return processes;
    }

    /**
     * Derive parent process from child process.
     * @param child Child process from which parent is to be derived.
     * @return parent process
     */
    public Process getParent(Process child)
    {
        if (child == null)
            return null;

        if (child.getParent() == null)
            return null;

        // Returns null when the parent id is set but the parent is not in this collection.
        return getProcess(child.getParent());
    }

    /**
     * Derive parent process a process memeber, like an operand.
     * @param operand Operand from which process in which it is declared is to be derived.
     * @return parent process
     */
    public Process getProcess(Operand operand)
    {
        if (operand == null)
            return null;

        if (operand.getProcess() == null)
            return null;

        return getProcess(operand.getProcess());
    }

    /**
     * Derive parent process a process memeber, like an status.
     * @param status Status from which process in which it is declared is to be derived.
     * @return parent process
     */
    public Process getProcess(Status status)
    {
        if (status == null)
            return null;

        if (status.getProcess() == null)
            return null;

        return getProcess(status.getProcess());
    }

    /**
     * Derive parent process a process memeber, like an policy.
     * @param policy Policy from which process in which it is declared is to be derived.
     * @return parent process
     */
    public Process getProcess(Policy policy)
    {
        if (policy == null)
            return null;

        if (policy.getProcess() == null)
            return null;

        return getProcess(policy.getProcess());
    }

    //---------------
    // GET OPERANDS
    //---------------

    /**
     * Retrieve operand from collection using its id.
     * @param operandId Id of operand to retrived.
     * @return operand
     */
    public Operand getOperand(ReactorObjectId operandId)
    {
        if (operandId == null)
            return null;

        Operand operand = null;

        try
        {
            // This works like getProcess(ReactorObjectId): failures are recorded in errorMsg and
            // give a null result.
            operand = (Operand) operandId.dereference(Operand.class, objects);
        }
        catch (ObjectDereferencingException ode)
        {
            errorMsg = ode.getMessage();
        }

        return operand;

    }

    /**
     * Retrieve operand from collection using its label path.
     * @param operandLabelPath Label path of operand to retrived.
     * @return operand
     */
    public Operand getOperand(LabelPath operandLabelPath)
    {
        // use ClientLabelPathToIdMapper to obtain operand id

        ClientLabelPathToIdMapper labelMapper = null;
        ReactorObjectId operandId = null;

        try
        {
            labelMapper = new ClientLabelPathToIdMapper(objects);
        }
        catch (ProcessMediationException pme)
        {
            errorMsg = pme.getMessage();
            return null;
        }

        try
        {
            operandId = labelMapper.getIdForUniqueLabelPath(operandLabelPath, Operand.class);
        }
        catch (IdentifierMappingException ime)
        {
            return null;
        }

        if (operandId == null)
            return null;

        return getOperand(operandId);
    }

    /**
     * Retrieve operand from a process using its local label.
     * @param proc Process from which operand is to be retrieved.
     * @param localLabel Local label of the operand.
     * @return operand
     */
    public Operand getOperand(Process proc, String localLabel)
    {
        if (proc == null)
            return null;

        if (localLabel == null)
            return null;

        // Operands are stored on the process as ids, so each one is resolved against this
        // collection, and unresolved ids are skipped.
        for (Iterator i = proc.getOperands().iterator(); i.hasNext();)
        {
            ReactorObjectId operandId = (ReactorObjectId) i.next();
            if (operandId == null)
                continue;

            Operand operand = getOperand(operandId);
            if (operand == null)
                continue;

            if (localLabel.equals(operand.getLabel()))
                return operand;
        }

        return null;
    }

    /**
     * Retrieve operands from a process using the process id.
     * @param processId Id of process from which we want operands.
     * @return set of operands
     */
    public Set getOperands(ReactorObjectId processId)
    {
        Process process = getProcess(processId);
        return getOperands(process);
    }

    /**
     * Retrieve operands from a process using the process label path.
     * @param lp Label path of process from which we want operands.
     * @return set of operands
     */
    public Set getOperands(LabelPath lp)
    {
        Process process = getProcess(lp);
        return getOperands(process);
    }

    /**
     * Retrieve operands from a process.
     * @param process Process from which we want operands.
     * @return set of operands
     */
    public Set getOperands(Process process)
    {
        Set operands = new HashSet();
        if (process == null)
            return operands;

        for (Iterator i = process.getOperands().iterator(); i.hasNext();)
        {
            ReactorObjectId operandId = (ReactorObjectId) i.next();
            if (operandId == null)
                continue;

            Operand operand = getOperand(operandId);
            if (operand == null)
                continue;

            operands.add(operand);
        }

        return operands;
    }

    /**
     * Return all operands in collection.
     */
    public Set getOperands()
    {
        Set operands = new HashSet();

        for (Iterator i = objects.values().iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof Operand)
                operands.add(o);
        }

        return operands;
    }

    //---------------
    // GET STATUSES
    //---------------

    /**
     * Retrieve status from collection using its id.
     * @param statusId Id of status to retrived.
     * @return status
     */
    public Status getStatus(ReactorObjectId statusId)
    {
        if (statusId == null)
            return null;

        Status status = null;

        try
        {
            // This works like getProcess(ReactorObjectId): failures are recorded in errorMsg and
            // give a null result.
            status = (Status) statusId.dereference(Status.class, objects);
        }
        catch (ObjectDereferencingException ode)
        {
            errorMsg = ode.getMessage();
        }

        return status;

    }

    /**
     * Retrieve status from collection using its label path.
     * @param statusLabelPath Label path of status to retrived.
     * @return status
     */
    public Status getStatus(LabelPath statusLabelPath)
    {
        // use ClientLabelPathToIdMapper to obtain status id

        ClientLabelPathToIdMapper labelMapper = null;
        ReactorObjectId statusId = null;

        try
        {
            labelMapper = new ClientLabelPathToIdMapper(objects);
        }
        catch (ProcessMediationException pme)
        {
            errorMsg = pme.getMessage();
            return null;
        }

        try
        {
            statusId = labelMapper.getIdForUniqueLabelPath(statusLabelPath, Status.class);
        }
        catch (IdentifierMappingException ime)
        {
            return null;
        }

        if (statusId == null)
            return null;

        return getStatus(statusId);
    }

    /**
     * Retrieve status from a process using its local label.
     * @param proc Process from which status is to be retrieved.
     * @param localLabel Local label of the status.
     * @return status
     */
    public Status getStatus(Process proc, String localLabel)
    {
        if (proc == null)
            return null;

        if (localLabel == null)
            return null;

        for (Iterator i = proc.getStatuses().iterator(); i.hasNext();)
        {
            ReactorObjectId statusId = (ReactorObjectId) i.next();
            if (statusId == null)
                continue;

            Status status = getStatus(statusId);
            if (status == null)
                continue;

            if (localLabel.equals(status.getLabel()))
                return status;
        }

        return null;
    }

    /**
     * Retrieve statuses from a process using the process id.
     * @param processId Id of process from which we want statuses.
     * @return set of statuses
     */
    public Set getStatuses(ReactorObjectId processId)
    {
        Process process = getProcess(processId);
        return getStatuses(process);
    }

    /**
     * Retrieve statuses from a process using the process label path.
     * @param lp Label path of process from which we want statuses.
     * @return set of statuses
     */
    public Set getStatuses(LabelPath lp)
    {
        Process process = getProcess(lp);
        return getStatuses(process);
    }

    /**
     * Retrieve statuses from a process.
     * @param process Process from which we want statuses.
     * @return set of statuses
     */
    public Set getStatuses(Process process)
    {
        Set statuses = new HashSet();
        if (process == null)
            return statuses;

        for (Iterator i = process.getStatuses().iterator(); i.hasNext();)
        {
            ReactorObjectId statusId = (ReactorObjectId) i.next();
            if (statusId == null)
                continue;

            Status status = getStatus(statusId);
            if (status == null)
                continue;

            statuses.add(status);
        }

        return statuses;
    }

    /**
     * Return all statuses in collection.
     */
    public Set getStatuses()
    {
        Set statuses = new HashSet();

        for (Iterator i = objects.values().iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof Status)
                statuses.add(o);
        }

        return statuses;
    }

    /**
     * Retrieve current status from a process using its local label.
     * @param proc Process from which current status is to be retrieved.
     * @param localLabel Local label of the current status.
     * @return current status
     */
    public Status getCurrentStatus(Process proc, String localLabel)
    {
        if (proc == null)
            return null;

        if (localLabel == null)
            return null;

        // Only current statuses are searched, not every status the process declares.
        for (Iterator i = proc.getCurrentStatuses().iterator(); i.hasNext();)
        {
            ReactorObjectId statusId = (ReactorObjectId) i.next();
            if (statusId == null)
                continue;

            Status status = getStatus(statusId);
            if (status == null)
                continue;

            if (localLabel.equals(status.getLabel()))
                return status;
        }

        return null;
    }

    /**
     * Retrieve current statuses from a process using the process id.
     * @param processId Id of process from which we want current statuses.
     * @return set of current statuses
     */
    public Set getCurrentStatuses(ReactorObjectId processId)
    {
        Process process = getProcess(processId);
        return getCurrentStatuses(process);
    }

    /**
     * Retrieve current statuses from a process using the process label path.
     * @param lp Label path of process from which we want current statuses.
     * @return set of current statuses
     */
    public Set getCurrentStatuses(LabelPath lp)
    {
        Process process = getProcess(lp);
        return getCurrentStatuses(process);
    }

    /**
     * Retrieve current statuses from a process.
     * @param process Process from which we want current statuses.
     * @return set of current statuses
     */
    public Set getCurrentStatuses(Process process)
    {
        Set statuses = new HashSet();
        if (process == null)
            return statuses;

        for (Iterator i = process.getCurrentStatuses().iterator(); i.hasNext();)
        {
            ReactorObjectId statusId = (ReactorObjectId) i.next();
            if (statusId == null)
                continue;

            Status status = getStatus(statusId);
            if (status == null)
                continue;

            statuses.add(status);
        }

        return statuses;
    }

    //---------------
    // GET POLICIES
    //---------------

    /**
     * Retrieve policy from collection using its id.
     * @param policyId Id of policy to retrived.
     * @return policy
     */
    public Policy getPolicy(ReactorObjectId policyId)
    {
        if (policyId == null)
            return null;

        Policy policy = null;

        try
        {
            // This works like getProcess(ReactorObjectId): failures are recorded in errorMsg and
            // give a null result.
            policy = (Policy) policyId.dereference(Policy.class, objects);
        }
        catch (ObjectDereferencingException ode)
        {
            errorMsg = ode.getMessage();
        }

        return policy;

    }

    /**
     * Retrieve policy from collection using its label path.
     * @param policyLabelPath Label path of policy to retrived.
     * @return policy
     */
    public Policy getPolicy(LabelPath policyLabelPath)
    {
        // use ClientLabelPathToIdMapper to obtain policy id

        ClientLabelPathToIdMapper labelMapper = null;
        ReactorObjectId policyId = null;

        try
        {
            labelMapper = new ClientLabelPathToIdMapper(objects);
        }
        catch (ProcessMediationException pme)
        {
            errorMsg = pme.getMessage();
            return null;
        }

        try
        {
            policyId = labelMapper.getIdForUniqueLabelPath(policyLabelPath, Policy.class);
        }
        catch (IdentifierMappingException ime)
        {
            return null;
        }

        if (policyId == null)
            return null;

        return getPolicy(policyId);
    }

    /**
     * Retrieve policy from a process using its local label.
     * @param proc Process from which policy is to be retrieved.
     * @param localLabel Local label of the policy.
     * @return policy
     */
    public Policy getPolicy(Process proc, String localLabel)
    {
        if (proc == null)
            return null;

        if (localLabel == null)
            return null;

        for (Iterator i = proc.getPolicies().iterator(); i.hasNext();)
        {
            ReactorObjectId policyId = (ReactorObjectId) i.next();
            if (policyId == null)
                continue;

            Policy policy = getPolicy(policyId);
            if (policy == null)
                continue;

            if (localLabel.equals(policy.getLabel()))
                return policy;
        }

        return null;
    }

    /**
     * Retrieve policies from a process using the process id.
     * @param processId Id of process from which we want policies.
     * @return set of policies
     */
    public Set getPolicies(ReactorObjectId processId)
    {
        Process process = getProcess(processId);
        return getPolicies(process);
    }

    /**
     * Retrieve policies from a process using the process label path.
     * @param lp Label path of process from which we want policies.
     * @return set of policies
     */
    public Set getPolicies(LabelPath lp)
    {
        Process process = getProcess(lp);
        return getPolicies(process);
    }

    /**
     * Retrieve policies from a process.
     * @param process Process from which we want policies.
     * @return set of policies
     */
    public Set getPolicies(Process process)
    {
        Set policies = new HashSet();
        if (process == null)
            return policies;

        for (Iterator i = process.getPolicies().iterator(); i.hasNext();)
        {
            ReactorObjectId policyId = (ReactorObjectId) i.next();
            if (policyId == null)
                continue;

            Policy policy = getPolicy(policyId);
            if (policy == null)
                continue;

            policies.add(policy);
        }

        return policies;
    }

    /**
     * Return all policies in collection.
     */
    public Set getPolicies()
    {
        Set policies = new HashSet();

        for (Iterator i = objects.values().iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof Policy)
                policies.add(o);
        }

        return policies;
    }

    //---------------
    // GET COLLECTION OF PMOS
    //---------------

    /**
     * Return the pmos held in the internal map.
     * @return A Collection containing all process mediation objects.
     */
    public Collection getObjects()
    {
        // This is a live view of the map's values, so removing from it removes objects from this
        // collection.
        return objects.values();
    }

    /**
     * Return the pmos stored as an internal map.
     * @return The map of pmos, keyed by object id.
     */
    public Map getMap()
    {
        // The internal map itself is returned, so changes made through it affect this collection
        // directly.
        return objects;
    }
    
}
