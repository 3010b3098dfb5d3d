/*
 * Single entry point that passes an event into the distribution framework and returns the
 * handler's result.
 */
package com.dorvodor.reactor.event.distribution;

public interface DistributionFacadeI {

    // MEMBER METHODS

    public Object handleEvent(DistributableEventI distributableEvent ) throws DistributionException;
}
