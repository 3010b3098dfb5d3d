package com.dorvodor.reactor;

import com.bridelin.common.ParameterMaster;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

/**
 * A database of a test's own on the local PostgreSQL server: created under a
 * new name with the tables of PostgreSQL/schema.sql, with ParameterMaster (and
 * so FindHibernate) pointed at it, and dropped by drop().
 */
public class TestDatabase {

    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";
    private static int count = 0;

    /**
     * The process id, the time and a counter keep names apart across JVMs and across instances
     * made in the same millisecond.
     */
    private final String name = "lsbpm_test_" + ProcessHandle.current().pid() + "_"
            + System.currentTimeMillis() + "_" + count++;

    public TestDatabase() throws Exception {
        // Created from the "postgres" database, because the new one does not exist yet.
        execute("postgres", "create database " + name);
        applySchema();
        // The URL is set before the factory is closed, so the next factory FindHibernate builds
        // points at this database.
        System.setProperty("database.url", SERVER + name);
        closeSessionFactory();
    }

    public Connection connect() throws Exception {
        return connect(name);
    }

    /** Opens a session of FindHibernate's factory, which is built for this database. */
    public Session openSession() throws HibernateException {
        return FindHibernate.getSessionFactory(null).openSession();
    }

    /** Runs the statements of schema.sql, which are separated by semicolons. */
    public void applySchema() throws Exception {
        InputStream in = getClass().getResourceAsStream("/PostgreSQL/schema.sql");
        // Comment lines are removed before splitting, so a semicolon inside a comment does not cut
        // a statement in two.
        String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String statement : sql.split(";")) {
                if (!statement.isBlank())
                    s.execute(statement);
            }
        }
    }

    public void drop() throws Exception {
        // The factory is closed first, so its connections are not left open on the database being
        // dropped.
        closeSessionFactory();
        System.clearProperty("database.url");
        // "with (force)" ends any connection still open to the database, which would otherwise
        // make the drop fail.
        execute("postgres", "drop database " + name + " with (force)");
    }

    /** Closes FindHibernate's factory, so that the next one is built for the current settings. */
    static void closeSessionFactory() throws HibernateException {
        SessionFactory factory = FindHibernate.getSessionFactory();
        // The factory is cleared before it is closed, so a close that throws still leaves none
        // set.
        FindHibernate.setSessionFactory(null);
        if (factory != null)
            factory.close();
    }

    private static Connection connect(String database) throws Exception {
        return DriverManager.getConnection(SERVER + database, ParameterMaster.getDatabaseUser(),
                ParameterMaster.getDatabasePassword());
    }

    private static void execute(String database, String sql) throws Exception {
        try (Connection c = connect(database); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }
}
