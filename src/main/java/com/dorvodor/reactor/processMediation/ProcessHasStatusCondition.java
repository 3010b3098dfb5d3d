package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.CanNotEvaluateConditionException;
import com.dorvodor.mediation.Change;
import com.dorvodor.reactor.ReactorObjectId;

import java.io.Serializable;

/**
 * Represents a condition that a Process has a given status among its current
 * statuses.
 */
public class ProcessHasStatusCondition extends AbstractProcessCondition implements Cloneable, Serializable {

    ReactorObjectId processId;
    ReactorObjectId statusId;

    /**
     * Ids are not checked for null. sameAs accepts null ids, while both transition checks call
     * statusId.equals.
     */
    public ProcessHasStatusCondition(ReactorObjectId processId, ReactorObjectId statusId) {
        this.processId = processId;
        this.statusId = statusId;
    }

    public boolean isTrue() throws CanNotEvaluateConditionException {
        // Reads the process's current statuses. Any CanNotEvaluateConditionException from
        // getProcess passes up.
        return getProcess(processId).hasCurrentStatus(statusId);
    }

    /**
     * True only on a false-to-true transition: the condition is now false and
     * the change adds the status to this process.
     */
    public boolean isMadeTrueBy(Change change, Object changee) throws CanNotEvaluateConditionException {
        // If the process already has the status, no change can make the condition true. A
        // non-addition change returns false before the ids are compared.
        if (isTrue() || !(change instanceof ProcessStatusAddition))
            return false;
        return statusId.equals(((ProcessStatusAddition) change).getNewStatusId())
                && isProcess(processId, changee);
    }

    /**
     * True only when the condition now holds and the change removes the
     * status from this process, or starts it (which clears its current
     * statuses).
     */
    public boolean isMadeFalseBy(Change change, Object changee) throws CanNotEvaluateConditionException {
        if (!isTrue())
            return false;
        boolean removes = change instanceof ProcessStatusRemoval
                && statusId.equals(((ProcessStatusRemoval) change).getOldStatusId());
        // Starting the process counts as removing this status, whatever statusId is.
        boolean starts = change instanceof ProcessStateChange
                && ((ProcessStateChange) change).getNewState() == Process.STATE_STARTED;
        return (removes || starts) && isProcess(processId, changee);
    }

    public ReactorObjectId getProcessId() {
        return processId;
    }

    public ReactorObjectId getStatusId() {
        return statusId;
    }

    public boolean sameAs(Object o) {
        if (o == null || !o.getClass().equals(getClass()))
            return false;
        ProcessHasStatusCondition that = (ProcessHasStatusCondition) o;
        // A null id equals only a null id.
        return (processId == null ? that.processId == null : processId.equals(that.processId))
                && (statusId == null ? that.statusId == null : statusId.equals(that.statusId));
    }

    /** A shallow copy: the ids and the object map are shared. */
    public ProcessCondition copy() {
        try {
            // This cannot fail while the class declares Cloneable. Dropping that declaration makes
            // copy return null.
            return (ProcessCondition) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        return "ProcessHasStatusCondition[process=" + processId + ", status=" + statusId + "]";
    }
}
