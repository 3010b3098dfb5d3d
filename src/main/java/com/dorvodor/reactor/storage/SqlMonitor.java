package com.dorvodor.reactor.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SqlMonitor used to monitor all sql calls in the system.
 */
public class SqlMonitor {

    private static Log log = LogFactory.getLog(SqlMonitor.class);

    /**
     * This is a wrapper for the <code>prepareStatement</code> method of the {@link java.sql.Connection} interface. When
     * debug logging is enabled, the SQL statement is logged together with the current thread name before the prepare.
     */
    public static PreparedStatement prepareStatement(Connection c, String sql) throws SQLException {
        // The guard avoids building the log string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug(Thread.currentThread().getName() + " " + sql);
        }
        // The caller owns the statement returned here and must close it.
        return c.prepareStatement(sql);
    }
}
