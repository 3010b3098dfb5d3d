package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.Condition;

import java.util.Map;

/**
 * A ProcessCondition expresses a condition used in Process mediation,
 * for example by ProcessChangeConditions.
 *
 * <p>Implementations of ProcessCondition return a copy of themselves
 * through the copy method, and define the sameAs method, which
 * determines whether two ProcessConditions are identical.
 * </p>
 */
public interface ProcessCondition extends Condition {

    /** Sets the object map. */
    public void setObjectMap(Map objectMap);

    /** Gets the object map. */
    public Map getObjectMap();

    /** Get a copy of the ProcessCondition. */
    public ProcessCondition copy();

    /** Determines whether two ProcessConditions are the same. */
    public boolean sameAs(Object o);

}
