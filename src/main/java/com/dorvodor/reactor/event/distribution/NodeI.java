package com.dorvodor.reactor.event.distribution;

import java.util.Properties;

public interface NodeI {

    // The base naming path for all the configuration parameters stored in
    // JNDI...
    public static final String BASE_PATH =
        "/com.dorvodor.reactor.event.distribution";

    // The JNDI configuration path and JNDI name for remote nodes...
    public static final String JNDI_NAME_PATH       = "/jndi-name";
    /**
     * Relative to BASE_PATH; for example the JNDI name path is the base path followed by
     * "/jndi-name".
     */
    public static final String JNDI_PROPERTIES_PATH = "/jndi-properties";

    // ACCESSOR METHODS

    public String getJndiName();

    public Properties getJndiProperties();

    // MEMBER METHODS

    public boolean isLocal();

    public boolean isRemote();

    public Object handleEvent(DistributableEventI distributableEvent ) throws DistributionException;

}
