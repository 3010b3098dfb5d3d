package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.Inversion;

import java.util.Map;

/**
 * The inversion (logical NOT) of a ProcessCondition.
 */
public class ProcessConditionInversion extends Inversion implements ProcessCondition {

    private Map objectMap;

    public ProcessConditionInversion(ProcessCondition conditionToInvert) {
        super(conditionToInvert);
    }

    /** Gets the inverted condition (the same as getCondition). */
    public ProcessCondition getProcessCondition() {
        // The cast holds because the constructor accepts only a ProcessCondition.
        return (ProcessCondition) conditionToInvert;
    }

    /** Sets the object map here and on the inverted condition. */
    public void setObjectMap(Map objectMap) {
        this.objectMap = objectMap;
        // Requires a non-null inverted condition; otherwise this throws NullPointerException.
        getProcessCondition().setObjectMap(objectMap);
    }

    public Map getObjectMap() {
        return objectMap;
    }

    public ProcessCondition copy() {
        // A deep copy: the inverted condition is copied too. The copy has no object map.
        return new ProcessConditionInversion(getProcessCondition().copy());
    }

    public boolean sameAs(Object o) {
        return o != null && o.getClass().equals(getClass())
                && getProcessCondition().sameAs(((ProcessConditionInversion) o).conditionToInvert);
    }
}
