package com.dorvodor.reactor.event.distribution;

/**
 * Picks a node by the remainder of the event's distribution code over the set size; for example
 * code 7 with 3 nodes gives index 1.
 */
public class ModulusDistributionAlgorithm implements DistributionAlgorithmI {

    /**
     * Specifies which node within a distribution node set should be selected
     * for processing a distributable event with the specified distribution
     * code.
     */
    public static int getNodeIndex(int distributionCode, int nodeSetSize) {

        // The floor remainder keeps a negative code's index within the set; size zero throws
        // ArithmeticException.
        return (Math.floorMod(distributionCode, nodeSetSize));
    }

    // INTERFACE IMPLEMENTATIONS

    public NodeI distributeEvent(DistributableEventI               distributableEvent,
                                 NodeSetI                   distributionNodes   )
        throws DistributionException {

        // Guards the remainder against an empty set, which instead gets the null node that throws
        // on use.
        if (distributionNodes.size() > 0) {

            // Use the event to determine which node should handle it...

            int nodeIndex = getNodeIndex(distributableEvent.getDistributionCode(),
                                         distributionNodes.size());

            // Return the selected node...

            return (distributionNodes.get(nodeIndex));
        } else {

            // Callers get an exception only when they ask this node to handle the event.
            return (NullNode.getSoleInstance());
        }
    }

}
