/*
 * Picks which node of a set handles an event; the shown implementations return NullNode rather
 * than null when no node applies.
 */
package com.dorvodor.reactor.event.distribution;

public interface DistributionAlgorithmI {

    // MEMBER METHODS

    public abstract NodeI distributeEvent(DistributableEventI distributableEvent,
                                          NodeSetI distributionNodes) throws DistributionException;
}
