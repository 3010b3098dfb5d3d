package com.dorvodor.reactor.event.distribution;

import java.io.Serializable;

/**
 * Represents a Node within the distribution framework that handles events
 * processed remotely from the container which originates the event.
 */
public class RemoteNode extends Node implements Serializable {

    // INSTANCE MEMBERS

    public RemoteNode(String identifier) {
        super(identifier);

        /* empty */
    }

    // INTERFACE IMPLEMENTATIONS

    public Object handleEvent(DistributableEventI distributableEvent ) throws DistributionException {

        // Passes itself so the event can use this node's JNDI name and properties.
        return (distributableEvent.handleRemotely(this));
    }

    public boolean isRemote() {

        return (true);
    }
}
