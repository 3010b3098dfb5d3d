package com.dorvodor.reactor.event.distribution;

import java.io.InputStream;
import java.util.Properties;

/**
 * Sets up and tears down the distribution framework; configure is expected before startup.
 */
public interface DistributionConfiguratorI {

    // MEMBER METHODS

    public abstract void configure(Properties parameters) throws Exception;

    /**
     * Same role as the Properties form, reading the parameters from a stream.
     */
    public abstract void configure(InputStream            parameters  ) throws Exception;

    /**
     * Performs whatever start-up operations are necessary to make the load
     * distribution framework functional.
     */
    public abstract void startup() throws Exception;

    /**
     * Performs whatever shut-down operations are necessary to deconfigure
     * or stop services after the load distribution framework has been set up.
     */
    public abstract void shutdown() throws Exception;
}
