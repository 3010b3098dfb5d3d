/*
 * Builds and starts event distribution over a JGroups cluster from a set of properties. configure
 * first creates a LocalNode from a JNDI name and a JNDI properties file fetched by URL. It then
 * creates a JGroupsNodeSet from a cluster group name and a JGroups XML URL. Last, it installs that
 * node set and a ModulusDistributionAlgorithm in the process-wide DistributionFacade. startup
 * needs both the local node and the node set, starts the node set and registers a JVM shutdown
 * hook that calls shutdown.
 */
package com.dorvodor.reactor.event.jgroups;

import com.dorvodor.reactor.event.distribution.DistributionConfiguratorI;
import com.dorvodor.reactor.event.distribution.DistributionFacade;
import com.dorvodor.reactor.event.distribution.LocalNode;
import com.dorvodor.reactor.event.distribution.ModulusDistributionAlgorithm;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JGroupsConfigurator implements DistributionConfiguratorI {

    /*
     * Static fields
     */
    public static final String LOCAL_NODE_JNDI_NAME_KEY = "local-node.jndi-name";
    /**
     * Both URL-valued keys are opened through java.net.URL, so their values need a scheme that URL
     * accepts, such as file: or http:.
     */
    public static final String LOCAL_NODE_JNDI_PROPERTIES_URL_KEY = "local-node.jndi-properties.url";
    public static final String JGROUPS_CLUSTER_GROUP_NAME_KEY = "local-node.jgroups-cluster.group-name";
    public static final String JGROUPS_PROPERTIES_URL_KEY = "local-node.jgroups-properties.url";
    public static final String DISTRIBUTION_ALGORITHM_TYPE_KEY = "distribution-algorithm.type";
    
    /*
     * Static methods
     */
    /** The logger for this class */
    protected static Log logger = LogFactory.getLog(JGroupsConfigurator.class);

    /** @returns Returns the logger. */
    public static Log getLogger() {
        return logger;
    }

    /** @param logger The logger to set. */
    public static void setLogger(Log logger) {
        JGroupsConfigurator.logger = logger;
    }    
        
    /*
     * Instance fields
     */
    protected LocalNode localNode = null;
    /**
     * Both fields stay null until configuration sets them; startup and shutdown treat a null in
     * either as "not configured".
     */
    protected JGroupsNodeSet nodeSet = null;
    
    /*
     * Instance methods
     */
    /** @return Returns the localNode. */
    public LocalNode getLocalNode() {
        return this.localNode;
    }    
    
    /** @return Returns the nodeSet. */
    public JGroupsNodeSet getNodeSet() {
        return this.nodeSet;
    }
    
    /** @param node The localNode to set. */
    public void setLocalNode(LocalNode node) {
        this.localNode = node;
    }
    
    /** @param set The nodeSet to set. */
    public void setNodeSet(JGroupsNodeSet set) {
        this.nodeSet = set;
    }    
    
    /**
     * Properties.load reads the whole stream but leaves it open, so closing it stays with the
     * caller.
     */
    public void configure(InputStream propertiesInputStream) throws Exception {
        configure(createProperties(propertiesInputStream));
    }

    /**
     * Order matters: configureFacade throws unless configureNodeSet has stored a node set. If a
     * later step fails, what earlier steps stored is kept; for example, a missing group name
     * leaves localNode set while nodeSet keeps its previous value, null on the first call, so
     * startup still refuses.
     */
    public void configure(Properties properties) throws Exception {
        configureLocalNode(properties);    
        configureNodeSet(properties);
        configureFacade(properties); 
    }
    
    /**
     * Synchronized with shutdown, so a start and a stop on the same configurator cannot
     * interleave.
     */
    public synchronized void startup() throws Exception {
        if (getLocalNode() == null || getNodeSet() == null) {
            throw new Exception("This local node has not yet been configured...cannot startup");
        }
        getNodeSet().start();
        // Inside the anonymous Thread, 'this' means the thread, so the configurator is captured in
        // a final local for the hook to call.
        final JGroupsConfigurator configurator = this;
        Runtime.getRuntime().addShutdownHook(
            new Thread() {
                @Override
                public void run() {
                    getLogger().info("Shutdown hook for jgroups");
                    configurator.shutdown();
                }
            }
        );
    }
    
    public synchronized void shutdown() {
        // Returning quietly when unconfigured lets the shutdown hook, or any caller, invoke this
        // before configure without failing.
        if (getLocalNode() == null || getNodeSet() == null) { return; }
        getNodeSet().stop();
    }

    protected Properties createProperties(InputStream propertiesInputStream)
            throws IOException {
        Properties properties = new Properties();
        properties.load(propertiesInputStream);
        return properties;
    } 

    /**
     * Both keys are required, and each exception message names the missing key. The LocalNode is
     * stored only after its JNDI properties have loaded. An IOException from opening or reading
     * the URL propagates unchanged; only a MalformedURLException is rewrapped with the key name.
     */
    protected void configureLocalNode(Properties properties) throws Exception {
        String nodeJndiName = properties.getProperty(LOCAL_NODE_JNDI_NAME_KEY);
        if (nodeJndiName == null) { throw new Exception("No value for: " + LOCAL_NODE_JNDI_NAME_KEY); }
        String nodeJndiPropertiesUrl = properties.getProperty(LOCAL_NODE_JNDI_PROPERTIES_URL_KEY);
        if (nodeJndiPropertiesUrl == null) { throw new Exception("No value for: " + LOCAL_NODE_JNDI_PROPERTIES_URL_KEY); }
        InputStream nodeJndiPropertiesStream = null;
        try {
            nodeJndiPropertiesStream = new URL(nodeJndiPropertiesUrl).openStream();
            LocalNode localNode = new LocalNode();
            localNode.setJndiName(nodeJndiName);
            localNode.setJndiProperties(createProperties(nodeJndiPropertiesStream));
            setLocalNode(localNode);
        } catch (MalformedURLException e) {
            throw new Exception("Malformed value for: " + LOCAL_NODE_JNDI_PROPERTIES_URL_KEY + " (" + e.getMessage() + ")");
        } finally {
            // The finally block closes the stream on success and on failure alike, and a failing
            // close is ignored so it cannot hide the original exception.
            if (nodeJndiPropertiesStream != null) {
                try { nodeJndiPropertiesStream.close(); } catch(IOException e) {} //ignore
            }
        }
    }
    
    protected void configureNodeSet(Properties properties) throws Exception {
        String groupName = properties.getProperty(JGROUPS_CLUSTER_GROUP_NAME_KEY);
        if (groupName == null) { throw new Exception("No value for: " + JGROUPS_CLUSTER_GROUP_NAME_KEY); }
        String xmlUrl = properties.getProperty(JGROUPS_PROPERTIES_URL_KEY);
        if (xmlUrl == null) { throw new Exception("No value for: " + JGROUPS_PROPERTIES_URL_KEY); }
        // The node set keeps a back-reference to this configurator and reads the local node
        // through it later, at start and on each view change. configure(xmlUrl) only builds the
        // channel; joining the group waits for startup.
        JGroupsNodeSet nodeSet = new JGroupsNodeSet(this, groupName);
        nodeSet.configure(xmlUrl);
        setNodeSet(nodeSet);
    }
    
    protected void configureFacade(Properties properties) throws Exception {
        if (getNodeSet() == null) { throw new Exception("No node set, cannot configure distribution facade."); }
        // The facade is a singleton, so configuring a second configurator replaces the nodes and
        // algorithm for every user of the facade.
        getDistributionFacade().setDistributionNodes(getNodeSet());
        // The algorithm type is read, but the modulus algorithm is always used.
        properties.getProperty(DISTRIBUTION_ALGORITHM_TYPE_KEY);
        getDistributionFacade().setDistributionAlgorithm(new ModulusDistributionAlgorithm());
    }
    
    /**
     * Protected so that a subclass can supply a different facade, for example in tests.
     */
    protected DistributionFacade getDistributionFacade() {
        return DistributionFacade.getSoleInstance();
    }
    
}
