package com.dorvodor.reactor;

import com.dorvodor.reactor.event.jgroups.JGroupsConfigurator;
import com.dorvodor.reactor.requests.ServiceRequestTransformer;
import com.dorvodor.reactor.services.RetryingServiceWrapper;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Startup
{

    protected static Log logger = LogFactory.getLog(Startup.class);

    /**
     * Retrieve a logger.
     */
    public static Log getLogger()
    {
        return logger;
    }

    /**
     * Set initial logger
     */
    public static void setLogger(Log aLogger)
    {
        logger=aLogger;
    }

    /**
     * Just starts up the server.
     */
    public static void start() throws StartupException
    {

        // --- which version or retry rules to use
        RetryingServiceWrapper.initializePerRequestRetries();

        // --- attempt to locate a properties file within the classpath containing cluster information
        //     for the local node
        Properties clusterProperties = ReactorProperties.getProperties("LsBpmServices.properties");

        // --- determine if the system should be configured within a cluster
        String clusterEnabledValue = clusterProperties.getProperty("local-node.cluster-enabled");

        // --- check to ensure that the system is/should be within a cluster
        if (Boolean.valueOf(clusterEnabledValue))
        {
            // --- configure the local node to communicate within a cluster
            getLogger().info("Configuring local node within defined cluster");
            // A cluster failure is logged as fatal but not thrown, so startup goes on and the
            // admin service is still started.
            try
            {
                JGroupsConfigurator configurator = new JGroupsConfigurator();
                configurator.configure(clusterProperties);
                getLogger().info("Local node configured within defined cluster");

                // --- start the local node
                configurator.startup();
                getLogger().info("Local node started within defined cluster");
            }
            catch (Exception e)
            {
                getLogger().fatal(
                        "Problem configuring/starting the cluster aspects of the local node",
                        e);
            }

            // --- configure the service request transformer for re-distributions
            getLogger().info("Configuring service request transformer for re-distributions");
            try
            {
                // Runs after the cluster setup and only when clustering is enabled. Its failures
                // are also logged without stopping startup.
                ServiceRequestTransformer.initialize("admin", "admin");
                getLogger().info("Service request transformer configured");
            }
            catch (Exception e)
            {
                getLogger().fatal("Problem configuring service request transformer", e);
            }

        }

        // --- start the services from the admin service
        ServiceRequestObj request = new ServiceRequestObj("admin_start_server", "Startup");
        // The admin service is always started, whether or not clustering is enabled. Its failure
        // is the only one here that aborts startup.
        ServiceResponseObj response = request.send("AdminService");

        if (response.failed())
        {
            // The message joins code, text and debug info on separate lines so that the whole
            // failure reaches the caller.
            String failure=("AdminService failed to start: " + response.getCodeNumber() + " " + response.getMessage() + ":" + Constants.LINESEP + response.getDebugInfo());
            throw new StartupException(failure);
        }
    }

}
