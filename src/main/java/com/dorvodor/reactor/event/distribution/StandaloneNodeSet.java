package com.dorvodor.reactor.event.distribution;

/**
 * Provides a set of Nodes to which load distribution is managed when running in
 * a standalone environment.
 */
public class StandaloneNodeSet implements NodeSetI {

    // SHARED VARIABLES

    protected static NodeSetI  SoleInstance = new StandaloneNodeSet();

    // MEMBER METHODS

    public static NodeSetI getSoleInstance() {

        // Reports one node but get returns the null node for any offset, so only handleEvent here
        // runs events.
        return SoleInstance;
    }

    public static void setSoleInstance(NodeSetI nodeSet ) {

        SoleInstance = nodeSet;
    }

    // INTERFACE IMPLEMENTATIONS

    public Object handleEvent(DistributableEventI          distributableEvent,
                              DistributionAlgorithmI       distributionAlgorithm) throws DistributionException {

        // The algorithm is ignored; every event runs in this container.
        return (distributableEvent.handleLocally());
    }

    public NodeI get(int offset) {

        return (NullNode.getSoleInstance());
    }

    public int size() {

        return (1);
    }

}
