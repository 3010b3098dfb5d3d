package com.dorvodor.reactor.processMediation;

import java.io.Serializable;

/**
 * A ProcessChangeCondition represents the application of a change if a
 * condition is met.
 *
 * <p>The ProcessChangeCondition class extends the ProcessConditionalChange
 * class; the precondition is used as the "change condition" and the
 * resulting change is used as the "process change."</p>
 */
public class ProcessChangeCondition extends ProcessConditionalChange
    implements Serializable {

    public ProcessChangeCondition() {
    }

    public ProcessChangeCondition(ProcessCondition changeCondition,
                                  ProcessChange resultingChange) {
        this.precondition = changeCondition;
        this.resultingChange = resultingChange;
    }

    public void setCondition(ProcessCondition changeCondition) {
        this.precondition = changeCondition;
    }

    public void setResultingChange(ProcessChange resultingChange) {
        this.resultingChange = resultingChange;
    }

    /**
     * The condition is deep-copied, but the resulting change object is shared between the original
     * and the copy; a null precondition here throws.
     */
    public ProcessChangeCondition copy() {
        return new ProcessChangeCondition(((ProcessCondition)precondition).copy(),
                                          (ProcessChange)resultingChange);
    }

    /** Determines whether two ProcessChangeConditions are the same. */
    public boolean sameAs(Object o) {
        if (o == null)
            return false;
        if (!o.getClass().equals(this.getClass()))
            return false;

        ProcessChangeCondition that = (ProcessChangeCondition) o;

        if (this.precondition != null) {
            // The null checks on this side make two conditions that are both null, or two changes
            // that are both null, count as matching.
            if (!((ProcessCondition)this.precondition).sameAs(that.precondition))
                return false;
        } else {
            if (that.precondition != null)
                return false;
        }

        if (this.resultingChange != null) {
            if (!((ProcessChange)this.resultingChange).sameAs(that.resultingChange))
                return false;
        } else {
            if (that.resultingChange != null)
                return false;
        }

        return true;
    }
}
