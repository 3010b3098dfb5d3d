package com.dorvodor.reactor.event.distribution;

import java.util.Properties;

/**
 * Provides a null, default instance of the load distribution node interface.
 *
 */
public class NullNode implements NodeI {

    // SHARED VARIABLES 
    public static final String     NULL_JNDI_NAME       = "";
    /**
     * Shared mutable object; anything stored in it is seen by every caller of getJndiProperties.
     */
    public static final Properties NULL_JNDI_PROPERTIES = new Properties();

    protected static NodeI       SoleInstance = new NullNode();

    // MEMBER METHODS

    /**
     * Provides a static instance of the null node.
     */
    public static NodeI getSoleInstance() {

        return SoleInstance;
    }

    /**
     * Allows the null node to be assigned to any other
     */
    public static void setSoleInstance(NodeI node ) {

        SoleInstance = node;
    }

    // INTERFACE IMPLEMENTATIONS

    public String getJndiName() {

        return (NULL_JNDI_NAME);
    }

    public Properties getJndiProperties() {

        return (NULL_JNDI_PROPERTIES);
    }

    /**
     * Throws an exception indicating that no one has configured the app to
     * run on this system yet.
     */
    public Object handleEvent(DistributableEventI distributableEvent ) throws DistributionException {

        // Reaching this means events were routed before any real nodes or algorithm were set up.
        throw (new DistributionException("The distribution framework has not been "+"properly configured..."));
    }

    public boolean isLocal() {

        return (false);
    }

    public boolean isRemote() {

        return (false);
    }

    public boolean isRegistered() {

        return (false);
    }
    
    /**
     * Does nothing, so isRegistered always returns false.
     */
    public void setRegistered( boolean registered ) {

    }
}
