package com.dorvodor.reactor.event.distribution;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a single access point for submitting events to a distributed event
 * handling framework.
 */
public class DistributionFacade implements DistributionFacadeI {

    // SHARED VARIABLES

    protected static Log                 logger          = LogFactory.getLog(DistributionFacade.class);
    /**
     * Replaceable through setSoleInstance, so callers should fetch it each time rather than
     * caching it.
     */
    protected static DistributionFacade  SoleInstance    = new DistributionFacade();

    // DATA MEMBERS

    protected DistributionAlgorithmI    distributionAlgorithm = NullDistributionAlgorithm.getSoleInstance();
    /**
     * The defaults run every event locally through the standalone set, so an unconfigured facade
     * still works in one container.
     */
    protected NodeSetI                  distributionNodes     = StandaloneNodeSet.getSoleInstance();

    // MEMBER METHODS

    public static Log getLogger() {

        return (logger);
    }

    public static DistributionFacade getSoleInstance() {

        return (SoleInstance);
    }

    public static void setLogger(Log logger) {

        DistributionFacade.logger = logger;
    }

    public static void setSoleInstance(DistributionFacade soleInstance) {

        SoleInstance = soleInstance;
    }

    // INTERFACE IMPLEMENTATIONS

    public Object handleEvent(DistributableEventI distributableEvent) throws DistributionException {

        // The node set decides routing; the standalone set ignores the algorithm and runs the
        // event locally.
        return (getDistributionNodes().handleEvent(distributableEvent, getDistributionAlgorithm()));
    }

    // MEMBER METHODS

    /**
     * Provides the load distribution algorithm by which events placed into this
     * framework will have their recipient node selected for processing.
     */
    public DistributionAlgorithmI getDistributionAlgorithm() {

        return (distributionAlgorithm);
    }

    /**
     * Provides a list of the nodes to which events may be distributed by this
     * framework.
     */
    public NodeSetI getDistributionNodes() {

        return (distributionNodes);
    }

    // Setter methods for dependency injection...

    /**
     * Sets the distribution algorithm to be used for selecting which node to
     * distribute events to.  May NOT be set to null.
     */
    public void setDistributionAlgorithm(DistributionAlgorithmI distributionAlgorithm) {

        // No null check is made; a null algorithm or node set fails only when an event is handled.
        this.distributionAlgorithm = distributionAlgorithm;
    }

    /**
     * Sets the set of nodes to which events may be distributed by this
     * framework. May NOT be set to null.
     */
    public void setDistributionNodes(NodeSetI distributionNodes) {

        this.distributionNodes = distributionNodes;
    }
}
