package com.bridelin.common.dbConnect;

import com.bridelin.common.ParameterMaster;

import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Environment;
import net.sf.hibernate.connection.DriverManagerConnectionProvider;

/**
 * Hibernate's connections to the database that ParameterMaster names.
 */
public class BridelinConnectionProvider extends DriverManagerConnectionProvider {

    /**
     * Adds the URL, user and password of ParameterMaster to Hibernate's
     * properties, which carry no connection settings of their own.
     */
    public void configure(Properties props) throws HibernateException {
        // Works on a copy, so the Properties Hibernate passed in are left unchanged.
        Properties l_props = new Properties();
        l_props.putAll(props);
        // These override any URL, user or password in Hibernate's own properties; a setting absent
        // from both sources makes setProperty throw NullPointerException.
        l_props.setProperty(Environment.URL, ParameterMaster.getDatabaseURL());
        l_props.setProperty(Environment.USER, ParameterMaster.getDatabaseUser());
        l_props.setProperty(Environment.PASS, ParameterMaster.getDatabasePassword());
        super.configure(l_props);
    }
}
