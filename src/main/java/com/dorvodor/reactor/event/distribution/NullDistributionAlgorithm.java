package com.dorvodor.reactor.event.distribution;

/**
 * Provides a null, default instance of the load distribution algorithm interface.
 */
public class NullDistributionAlgorithm implements DistributionAlgorithmI {

    // SHARED VARIABLES

    protected static DistributionAlgorithmI  SoleInstance = new NullDistributionAlgorithm();

    // MEMBER METHODS

    /**
     * Provides a static instance of the null distribution algorithm.
     */
    public static DistributionAlgorithmI getSoleInstance() {

        return SoleInstance;
    }

    /**
     * Allows the null distribution algorithm to be assigned to some other algorithm.
     */
    public static void setSoleInstance(DistributionAlgorithmI distributionAlgorithm ) {

        // Replacing this changes the default used by facades created afterwards.
        SoleInstance = distributionAlgorithm;
    }

    // INTERFACE IMPLEMENTATIONS

    /**
     * Always returns a null node.
     */
    public NodeI distributeEvent(DistributableEventI               distributableEvent, NodeSetI distributionNodes) {

        // Ignores both event and node set.
        return ( NullNode.getSoleInstance());
    }

}
