/*
 * Builds and holds one process-wide Hibernate SessionFactory. getSessionFactory(String) checks the
 * shared static field and, when it is empty, calls createHibernateFactory, which picks a
 * mapping-resource prefix and SQL dialect from the base database type reported by ParameterMaster,
 * then loads every mapping file under that prefix. The static setter lets a caller install a
 * factory ahead of time so no build happens.
 */
package com.dorvodor.reactor;

import com.dorvodor.i18n.Localizer;
import com.bridelin.common.ParameterMaster;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FindHibernate {
	
	//*** 	Debug logging
	private static Log log = LogFactory.getLog(LabelPath.class);	
	
	//*** 	Hibernate constants
	private static SessionFactory sessionFactory;
	
	private static final String POSTGRES = "postgresql";
	private static final String DB2 = "db2";
	private static final String ORACLE = "oracle";
	private static final String MSSQL = "mssql";
	private static final String FIREBIRD = "firebird";
	private static final String ODBC = "jdbc-odbc";

	private static final String HIBERNATE_POSTGRES = "PostgreSQL";
	private static final String HIBERNATE_DB2 = "DB2";
	private static final String HIBERNATE_ORACLE = "Oracle";
	private static final String HIBERNATE_MSSQL = "MSSQLServer-CS";
	private static final String HIBERNATE_FIREBIRD = "Firebird";
	
    private static final String DIALECT = "hibernate.dialect";
	
	/**
	 * Each entry is appended to the chosen prefix, so with Oracle the first becomes
	 * Oracle/AuthToken.hbm.xml.
	 */
	private static final String[] MAPS = {
		"/AuthToken.hbm.xml",
		"/HibAbility.hbm.xml",
		"/HibConditionalChange.hbm.xml",
		"/HibCachedPrincipal.hbm.xml",
		"/HibOperand.hbm.xml",
		"/HibPolicy.hbm.xml",
		"/HibPrincipalLookup.hbm.xml",
		"/HibProcess.hbm.xml",
		"/HibProcessACE.hbm.xml",
		"/HibReactorEvent.hbm.xml",
		"/HibRoleAbility.hbm.xml",
		"/HibRolePrincipal.hbm.xml",
		"/HibStatus.hbm.xml",
		"/HibTimerSpec.hbm.xml"
	};
	
	public static Log getLog() {
		return log;
	}
	
	public static void setLog(Log log) {
		FindHibernate.log = log;
	}
	
	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}
	  
	/**
	 * Passing null clears the cached factory, so the next getSessionFactory(String) call builds a
	 * new one.
	 */
	public static void setSessionFactory(SessionFactory factory) {
		sessionFactory = factory;
	}
	
    /**
     * Builds the factory lazily on the first call only; the jndiName argument is not consulted. If
     * building fails, the error is logged and null is returned, and the next call tries again.
     */
    public static synchronized SessionFactory getSessionFactory(String jndiName) {
    	if (getSessionFactory() == null) {
	        try {
	        	setSessionFactory(createHibernateFactory());
	        	getLog().info("Created a session factory.");
	        } catch (HibernateException he) {
	            getLog().error(getErrorMessage(he.getMessage()), he);
	        }
    	} 
        return getSessionFactory();
    }
    
    /**
     * Looks the factory up by JNDI name in a fresh InitialContext; a bound object of another type
     * fails the cast with ClassCastException.
     */
    private static SessionFactory findHibernateFactory(String jndiName) 
                                       throws NamingException {
            InitialContext ic = new InitialContext();
            return (net.sf.hibernate.SessionFactory) ic.lookup(jndiName);
    }

    private static SessionFactory createHibernateFactory() 
                                      throws HibernateException {
        // Setup the properties
        Properties l_props = new Properties();
        // Settings common to every database type; the branches below add the dialect and, for
        // PostgreSQL, boolean substitutions.
        l_props.setProperty("hibernate.show_sql", "false");
        l_props.setProperty("hibernate.use_outer_join", "true");
        // The following prop prevents Hibernate from attempting to
        // retrieve the keys
        l_props.setProperty("hibernate.jdbc.use_get_generated_keys", "false");
        l_props.setProperty("hibernate.connection.provider_class", 
                            "com.bridelin.common.dbConnect.BridelinConnectionProvider");
        
        // Set the cache class
        l_props.setProperty("hibernate.cache.provider_class",
                "com.bridelin.workflow.cache.NoCacheProvider");
        
        String l_mapPrefix = "";
        // A null type throws NullPointerException at the first equals; an unmatched type reaches
        // the RuntimeException below, which getSessionFactory(String) does not catch because it
        // handles only HibernateException.
        String l_gsType = ParameterMaster.getBaseDBType();
        
        log.debug("Configuring " + l_gsType + " mapping prefixes");
        if (l_gsType.equals(POSTGRES)) {
            // Map boolean query values to 'Y' / 'N'
            l_mapPrefix = HIBERNATE_POSTGRES;
            // Only this branch maps query text yes and no to 'Y' and 'N'; the ODBC branch uses the
            // same dialect without it.
            l_props.setProperty("hibernate.query.substitutions", "yes 'Y', no 'N'");
            l_props.setProperty(DIALECT,
                                "net.sf.hibernate.dialect.PostgreSQLDialect");
        }
        else if (l_gsType.equals(DB2)) {
            l_mapPrefix = HIBERNATE_DB2;
            l_props.setProperty(DIALECT,
                                "net.sf.hibernate.dialect.DB2Dialect");
        }
        else if (l_gsType.equals(ORACLE)) {
            l_mapPrefix = HIBERNATE_ORACLE;
            l_props.setProperty(DIALECT,
                                "net.sf.hibernate.dialect.OracleDialect");
        }
        else if (l_gsType.equals(MSSQL)) {
            l_mapPrefix = HIBERNATE_MSSQL;
            l_props.setProperty(DIALECT,
                                "net.sf.hibernate.dialect.SQLServerDialect");
        }
        else if (l_gsType.equals(FIREBIRD)) {
            l_mapPrefix = HIBERNATE_FIREBIRD;
            l_props.setProperty(DIALECT,
                                "net.sf.hibernate.dialect.FirebirdDialect");
        }
        else if (l_gsType.equals(ODBC)) {
            l_mapPrefix = HIBERNATE_POSTGRES; // Odbc goes against the postgres database
            l_props.setProperty(DIALECT,
                                "net.sf.hibernate.dialect.PostgreSQLDialect");
        }
        else {
            throw new RuntimeException("Invalid database type");
        }
        
        Configuration l_cfg = new Configuration();
        l_cfg.setProperties(l_props);
        // Resources are added in MAPS order before the factory is built, so every mapping must
        // exist under the one prefix.
        for (int i = 0; i < MAPS.length; ++i) {
            l_cfg.addResource(l_mapPrefix + MAPS[i]);
        }
        
        return l_cfg.buildSessionFactory();
    }
    
	/**
	 * Formats the error.hibernateCreate.fmt pattern from the LsBpmErrors bundle with the exception
	 * message as its parameter.
	 */
	private static String getErrorMessage(String message) {
		return Localizer.localizeWithParams(
				"LsBpmErrors", "error.hibernateCreate.fmt", message);
	}
}
