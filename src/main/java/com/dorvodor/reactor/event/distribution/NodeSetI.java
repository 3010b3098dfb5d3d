/*
 * An indexed set of nodes that can dispatch an event, with an algorithm supplied to choose the
 * node.
 */
package com.dorvodor.reactor.event.distribution;

public interface NodeSetI {

    // INTERFACE IMPLEMENTATIONS

    public NodeI get(int offset);

    /**
     * StandaloneNodeSet reports one node here but handles each event locally, ignoring the
     * algorithm.
     */
    public int size();

    public Object handleEvent(DistributableEventI     distributableEvent,
                              DistributionAlgorithmI  distributionAlgorithm ) throws DistributionException;

}
