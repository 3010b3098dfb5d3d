package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.CanNotEvaluateConditionException;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.util.ObjectDereferencingException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base of the conditions on one process (its state, its statuses). The
 * process is looked up in the object map when one is set, otherwise through
 * the ProcessObjectService. Also holds what the composite conditions share.
 */
public abstract class AbstractProcessCondition implements ProcessCondition, Serializable {

    /** Objects by id, to evaluate against instead of the stored ones; may be null */
    protected Map objectMap;

    public void setObjectMap(Map objectMap) {
        this.objectMap = objectMap;
    }

    public Map getObjectMap() {
        return objectMap;
    }

    /** Gets the process of the given id, from the object map if set. */
    protected Process getProcess(ReactorObjectId processId) throws CanNotEvaluateConditionException {
        // Checked first so a null id gives this exception rather than a NullPointerException.
        if (processId == null)
            throw new CanNotEvaluateConditionException("Can't evaluate a condition on a null process.");
        try {
            if (objectMap == null)
                return (Process) processId.dereference(Process.class);
            return (Process) processId.dereference(Process.class, objectMap, true);
        } catch (ObjectDereferencingException e) {
            throw new CanNotEvaluateConditionException("Object Dereferencing failed for id: "
                    + processId + ".  The id was probably not the id of an existing process.");
        }
    }

    /** Whether the changee (a Process, id string or ReactorObjectId) is the given process. */
    protected static boolean isProcess(ReactorObjectId processId, Object changee) {
        // A Process matches by its id; processId must not be null.
        if (changee instanceof Process)
            return processId.equals(new ReactorObjectId(((Process) changee).getId()));
        if (changee instanceof String)
            return processId.equals(new ReactorObjectId((String) changee));
        // Any other changee counts only if ReactorObjectId.equals accepts it.
        return processId.equals(changee);
    }

    /** Sets the object map on each condition of the set. */
    static void setObjectMap(Set conditions, Map objectMap) {
        for (Iterator i = conditions.iterator(); i.hasNext();)
            ((ProcessCondition) i.next()).setObjectMap(objectMap);
    }

    /** Copies each condition of the set. */
    static Set copy(Set conditions) {
        // The copies go into a new set, so changing one leaves the original conditions alone.
        Set copies = new HashSet();
        for (Iterator i = conditions.iterator(); i.hasNext();)
            copies.add(((ProcessCondition) i.next()).copy());
        return copies;
    }

    /** Whether each condition of one set is the same as a distinct one of the other. */
    static boolean sameAs(Set conditions, Set others) {
        // Two nulls count as the same; one null against a set does not.
        if (conditions == null || others == null)
            return conditions == others;
        if (conditions.size() != others.size())
            return false;
        // Each match is removed, so one condition of the other set answers for at most one of this
        // set: {x, y} against {x', z} fails even if y is the same as x'.
        Set left = new HashSet(others);
        for (Iterator i = conditions.iterator(); i.hasNext();) {
            ProcessCondition condition = (ProcessCondition) i.next();
            boolean found = false;
            for (Iterator j = left.iterator(); j.hasNext() && !found;) {
                if (condition.sameAs(j.next())) {
                    j.remove();
                    found = true;
                }
            }
            if (!found)
                return false;
        }
        return true;
    }
}
