package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.AbstractConditionalChange;

/**
 * A conditional change on processes: a ProcessCondition guarding a
 * ProcessChange.
 */
public abstract class ProcessConditionalChange extends AbstractConditionalChange {

    /**
     * Throws ClassCastException if the stored precondition is not a ProcessCondition. The same
     * holds for the resulting change below.
     */
    public ProcessCondition getCondition() {
        return (ProcessCondition) precondition;
    }

    public ProcessChange getResultingChange() {
        return (ProcessChange) resultingChange;
    }

    /** Determines whether two conditional changes are the same. */
    public abstract boolean sameAs(Object o);
}
