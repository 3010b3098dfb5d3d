package com.bridelin.common;

import com.dorvodor.reactor.ReactorProperties;

/**
 * The database settings of the services: its type and connection, from
 * LsBpmServices.properties. A system property of the same key takes
 * precedence over the file, so that a start command or a test can point the
 * server at another database (e.g. -Ddatabase.url=...).
 */
public class ParameterMaster {

    /**
     * Read by ReactorProperties under this name; every key below is looked up in it.
     */
    private static final String SETTINGS = "LsBpmServices.properties";

    /**
     * Gets the database type, which selects the SQL dialect, the mapping files
     * and the scheduler's JDBC delegate: postgresql, db2, oracle, mssql, firebird
     * or jdbc-odbc.
     */
    public static String getBaseDBType() {
        return getParameter("database.type");
    }

    /** Gets the JDBC URL of the database. */
    public static String getDatabaseURL() {
        return getParameter("database.url");
    }

    /** Gets the user the services connect to the database as. */
    public static String getDatabaseUser() {
        return getParameter("database.user");
    }

    /** Gets that user's password. */
    public static String getDatabasePassword() {
        return getParameter("database.password");
    }

    /**
     * A system property wins whenever it is set, even to an empty string; the file is read only
     * when it is absent.
     */
    private static String getParameter(String key) {
        String value = System.getProperty(key);
        return value != null ? value : ReactorProperties.getProperties(SETTINGS).getProperty(key);
    }
}
