package com.bridelin.workflow.scheduling;

import com.bridelin.common.ParameterMaster;
import com.bridelin.common.api.ClassVersionCache;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The QuartzConfiguration class implements a shim between Reactor and Quartz.
 * Since we have to use Quartz to implement Reactors SchedulingAPI we need an additional layer to translate any generic configuration properties
 * required to enable Quartz functionality on a given system.
 * 
 * The Quartz API defines a number of configuration properties and default values for most of these can be found in the default quartz.properties
 * file. Some of these properties are standard across all systems but others most are specific to the target system. This is especially true if clustering has been
 * enabled for Quartz but it also applies when something specific must be configured for a particular type of database (e.g. Oracle or Postgres).
 * 
 * Currently we use the following defaults:
 * 
 * org.quartz.scheduler.instanceName=ReactorScheduler
 * org.quartz.scheduler.instanceId=AUTO
 * org.quartz.scheduler.rmi.export=false
 * org.quartz.scheduler.rmi.proxy=false
 * 
 * org.quartz.threadPool.class=org.quartz.simpl.SimpleThreadPool
 * org.quartz.threadPool.threadCount=2
 * org.quartz.threadPool.threadPriority=4
 * org.quartz.threadPool.makeThreadsDaemons=true
 * 
 * org.quartz.jobStore.class=com.bridelin.workflow.scheduling.JobStoreBridelin
 * org.quartz.jobStore.dataSource=R5DS
 * org.quartz.jobStore.tablePrefix=QRTZ_
 * org.quartz.jobStore.isClustered=true
 */
public class QuartzConfiguration extends Properties {


    /**
     * Builds the full Quartz property set at construction. It throws for an unrecognised database
     * type, so no half-configured instance is ever returned.
     */
    public QuartzConfiguration()
    {
        // Set up our Quartz Scheduler default properties
        setProperty("org.quartz.scheduler.instanceName", "ReactorScheduler");
        // AUTO lets Quartz generate a distinct ID per node, which clustering requires.
        setProperty("org.quartz.scheduler.instanceId", "AUTO");
        setProperty("org.quartz.scheduler.rmi.export", "false");
        setProperty("org.quartz.scheduler.rmi.proxy", "false");

        setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        // Daemon threads keep the pool from blocking JVM shutdown.
        setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
        // Only two jobs can run at the same time on each node.
        setProperty("org.quartz.threadPool.threadCount", "2");
        setProperty("org.quartz.threadPool.threadPriority", "4");

        // Configure our job store.
        setProperty("org.quartz.jobStore.class", "com.bridelin.workflow.scheduling.JobStoreBridelin");
        // This name must match the data source that the job store resolves.
        setProperty("org.quartz.jobStore.dataSource", "R5DS");
        // Every Quartz table name starts with this prefix. The lock SQL below substitutes it for
        // {0}.
        setProperty("org.quartz.jobStore.tablePrefix", "QRTZ_");
        // With clustering on, nodes coordinate through the LOCKS table, which is why lock SQL
        // matters for some databases.
        setProperty("org.quartz.jobStore.isClustered", "true");

        // Add in some custom plugins
        setProperty("org.quartz.plugin.triggHistory.class", "org.quartz.plugins.history.LoggingTriggerHistoryPlugin");

        // Specify formatting on our plugins.
        setProperty("org.quartz.plugin.triggHistory.triggerFiredMessage", "Trigger {1}.{0} fired job {6}.{5} at: {4, date, HH:mm:ss MM/dd/yyyy}");
        setProperty("org.quartz.plugin.triggHistory.triggerCompleteMessage",
                "Trigger {1}.{0} completed firing job {6}.{5} at {4, date, HH:mm:ss MM/dd/yyyy} with resulting trigger instruction code: {9}");
        
        // Now that we have our basic base configuration, we must add some configuration specific items based on the
        // current database type.
        //
        // The settings that depend on it are the JDBCDelegate to use (tells Quartz what SQL statements to use) and the Lock SQL
        // statement (some vendors support only one type of Lock statement).
        String l_gsType = ParameterMaster.getBaseDBType();
        // A null type would fail with a NullPointerException at the first equals call below.
        log.debug("Configuring " + l_gsType + " mapping prefixes");

        // Comparisons are exact and case-sensitive against the constants below.
        if ( l_gsType.equals(POSTGRES) ) {
            setProperty(DELEGATE, "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
        }
        else if ( l_gsType.equals(DB2) ) {
            setProperty(DELEGATE, "org.quartz.impl.jdbcjobstore.DB2v7Delegate");
        }
        else if ( l_gsType.equals(ORACLE) ) {
            // Oracle needs its own delegate subclass.
            setProperty(DELEGATE, "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate");            
        }
        else if ( l_gsType.equals(MSSQL) ) {
            // SQL Server needs UPDLOCK in place of SELECT ... FOR UPDATE.
            setProperty(DELEGATE, "org.quartz.impl.jdbcjobstore.MSSQLDelegate");
            // Microsoft specific SQL Select for locking the LOCKS table.
            setProperty(SELECT_WITH_LOCKS, "SELECT * FROM {0}LOCKS UPDLOCK WHERE LOCK_NAME = ?");
        }
        else if ( l_gsType.equals(FIREBIRD) ) {
            // Firebird specific SQL Select for locking the LOCKS table
            setProperty(SELECT_WITH_LOCKS, "SELECT * FROM {0}LOCKS WHERE LOCK_NAME = ? FOR UPDATE WITH LOCK");
        }
        else if ( l_gsType.equals(ODBC) ) {
            // Connections through JDBC-ODBC use the PostgreSQL delegate.
            setProperty(DELEGATE, "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
        }
        else {
            // Invalid type..
            throw new RuntimeException("Invalid database type");
        }

    }

    /**
     * Initializes the logging object, used by logging methods.
     */
    private static Log log = LogFactory.getLog(QuartzConfiguration.class);
    
    /**
     * These values must match what ParameterMaster.getBaseDBType returns exactly.
     */
    private static final String POSTGRES = "postgresql";
    private static final String DB2 = "db2";
    private static final String ORACLE = "oracle";
    private static final String MSSQL = "mssql";
    private static final String FIREBIRD = "firebird";
    private static final String ODBC = "jdbc-odbc";
    private static final String DELEGATE = "org.quartz.jobStore.driverDelegateClass";
    private static final String SELECT_WITH_LOCKS = "org.quartz.jobStore.selectWithLockSQL";
    
    private static final String RCSVersion =
            ClassVersionCache.addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/scheduling/QuartzConfiguration.java,v 70.0 2007/02/23 09:54:03 devuser Exp $");

}
