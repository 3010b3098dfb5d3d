package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.Change;

/**
 * An interface that represents a change within a Process.
 */
public interface ProcessChange extends Change {
    /** Determine whether two ProcessChanges made the same change / have
        the same settings. */
    public boolean sameAs(Object o);
}
