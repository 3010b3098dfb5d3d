/*
 * An event that the distribution framework can run locally or hand to a chosen remote node.
 */
package com.dorvodor.reactor.event.distribution;

public interface DistributableEventI {

    // MEMBER METHODS

    public abstract Object handleLocally() throws DistributionException;

    public abstract Object handleRemotely(NodeI distributionNode)
        throws DistributionException;

    /**
     * ModulusDistributionAlgorithm takes the floor remainder of this code by the node count to
     * pick a node index.
     */
    public abstract int getDistributionCode() throws DistributionException;
}
