package com.dorvodor.reactor.event.distribution;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Represents a Node within the distribution framework that handles events
 * processed locally by the container which originates the event.
 */
public class LocalNode extends Node implements Serializable {

    public static final String NO_IDENTIFIER = "<no identifier>";

    /**
     * Converts this local node representation into a remote node representation
     * by copying the properties of this node into one whose properties can
     * all be accessed remotely.
     */
    public RemoteNode asRemoteNode() {

        // The identifier string is shared, while the JNDI properties are rebuilt below so later
        // changes to one node do not affect the other.
        RemoteNode remoteNode = new RemoteNode(getIdentifier());

        remoteNode.setJndiName(getJndiName());

        // Build a separate copy of this node's JNDI properties for the
        // remote node.

        Properties remoteNodeJndiProperties = new Properties();

        Iterator   keyIterator = getJndiProperties().keySet().iterator();

        while (keyIterator.hasNext()) {

            // Assumes every key is a String; another key type throws ClassCastException.
            String key   = (String)keyIterator.next();

            String value = getJndiProperties().getProperty(key);

            // Entries from defaults are not seen by keySet, so only directly set entries are
            // copied.
            remoteNodeJndiProperties.put(key, value);
        }

        remoteNode.setJndiProperties(remoteNodeJndiProperties);

        // Return the new node...

        return (remoteNode);
    }

    // INSTANCE MEMBERS

    public LocalNode() {

        // Nodes built without a name get a fixed marker instead of a null identifier.
        this(NO_IDENTIFIER);
    }

    public LocalNode(String identifier) {

        super(identifier);

        /* empty */
    }

    // INTERFACE IMPLEMENTATIONS

    public Object handleEvent(DistributableEventI distributableEvent) throws DistributionException {

        // Runs the event in this container, without any remote call.
        return (distributableEvent.handleLocally());
    }

    public boolean isLocal() {

        return (true);
    }
}
