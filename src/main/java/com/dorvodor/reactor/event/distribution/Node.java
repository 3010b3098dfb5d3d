package com.dorvodor.reactor.event.distribution;

import java.io.Serializable;
import java.util.Properties;

/**
 * Describes a functionally identical node within a distributed load environment,
 * and the functionality that is common between all nodes, whether local or remote.
 */
public abstract class Node implements Serializable, NodeI {

    // DATA MEMBERS

    protected String     identifier     = null;
    protected String     jndiName       = null;
    /**
     * Starts as an empty set, but the setter may replace it, including with null.
     */
    protected Properties jndiProperties = new Properties();


    // ACCESSOR METHODS

    public String getIdentifier() {

        return (identifier);
    }

    public String getJndiName() {

        return (jndiName);
    }

    public Properties getJndiProperties() {

        return (jndiProperties);
    }

    // Setter methods for dependency injection. . .

    public void setIdentifier(String identifier) {

        this.identifier = identifier;
    }

    public void setJndiName(String jndiName) {

        this.jndiName = jndiName;
    }

    public void setJndiProperties(Properties jndiProperties) {

        this.jndiProperties = jndiProperties;
    }

    // MEMBER METHODS

    public boolean isLocal() {

        // Subclasses override one of these; a plain Node reports neither local nor remote.
        return (false);
    }

    public boolean isRemote() {

        return (false);
    }

    public Node(String identifier) {

        setIdentifier(identifier);
    }

}
