/*
 * ANDs a set of process conditions through the inherited Conjunction. It adds an object map that
 * is handed down to every member, member-wise copying, and a structural sameAs.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.Conjunction;

import java.util.Map;
import java.util.Set;

/**
 * The conjunction (logical AND) of a set of ProcessConditions.
 */
public class ProcessConditionConjunction extends Conjunction implements ProcessCondition {

    private Map objectMap;

    public ProcessConditionConjunction(Set conditions) {
        super(conditions);
    }

    /** Sets the object map here and on every member condition. */
    public void setObjectMap(Map objectMap) {
        this.objectMap = objectMap;
        AbstractProcessCondition.setObjectMap(conditions, objectMap);
    }

    public Map getObjectMap() {
        return objectMap;
    }

    public ProcessCondition copy() {
        // The map of this wrapper is not carried over, so the copy returns null from getObjectMap
        // until setObjectMap is called on it.
        return new ProcessConditionConjunction(AbstractProcessCondition.copy(conditions));
    }

    public boolean sameAs(Object o) {
        // The classes must match exactly, so a disjunction over the same members is never the
        // same; members are compared through AbstractProcessCondition.sameAs.
        return o != null && o.getClass().equals(getClass()) && AbstractProcessCondition
                .sameAs(conditions, ((ProcessConditionConjunction) o).conditions);
    }
}
