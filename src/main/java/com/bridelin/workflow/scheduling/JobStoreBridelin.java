package com.bridelin.workflow.scheduling;

import com.bridelin.common.ParameterMaster;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.quartz.SchedulerConfigException;
import org.quartz.impl.jdbcjobstore.JobStoreTX;
import org.quartz.spi.ClassLoadHelper;
import org.quartz.spi.SchedulerSignaler;
import org.quartz.utils.ConnectionProvider;
import org.quartz.utils.DBConnectionManager;

/**
 * The Quartz job store of QuartzConfiguration: Quartz's JDBC store on the
 * services' database. Its data source (R5DS in QuartzConfiguration) opens
 * connections to the database ParameterMaster names, read at each
 * connection, so the timers are kept in that database's QRTZ_ tables.
 */
public class JobStoreBridelin extends JobStoreTX {

    /**
     * Registers the data source under the job store's data source name, then
     * initializes the store.
     */
    public void initialize(ClassLoadHelper loadHelper, SchedulerSignaler signaler)
            throws SchedulerConfigException {
        // Registered under the store's data source name before super.initialize, so the name
        // resolves from the store's first connection on.
        DBConnectionManager.getInstance().addConnectionProvider(getDataSource(), new ConnectionProvider() {
            public Connection getConnection() throws SQLException {
                // Settings are read again for each connection, so a changed system property
                // applies to the next one; each call opens a new, unpooled connection.
                return DriverManager.getConnection(ParameterMaster.getDatabaseURL(),
                        ParameterMaster.getDatabaseUser(), ParameterMaster.getDatabasePassword());
            }

            // Nothing is pooled here, so there is nothing to release.
            public void shutdown() {
            }
        });
        super.initialize(loadHelper, signaler);
    }
}
