/*
 * ORs a set of process conditions through the inherited Disjunction. It pushes one object map down
 * to all members, copies member by member and compares structurally.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.Disjunction;

import java.util.Map;
import java.util.Set;

/**
 * The disjunction (logical OR) of a set of ProcessConditions.
 */
public class ProcessConditionDisjunction extends Disjunction implements ProcessCondition {

    private Map objectMap;

    public ProcessConditionDisjunction(Set conditions) {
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
        // Only the member conditions are copied; the new disjunction's own map stays null until
        // setObjectMap is called on it.
        return new ProcessConditionDisjunction(AbstractProcessCondition.copy(conditions));
    }

    public boolean sameAs(Object o) {
        // An exact class check, so a conjunction or subclass over equal members is never the same;
        // member sets go to AbstractProcessCondition.sameAs.
        return o != null && o.getClass().equals(getClass()) && AbstractProcessCondition
                .sameAs(conditions, ((ProcessConditionDisjunction) o).conditions);
    }
}
