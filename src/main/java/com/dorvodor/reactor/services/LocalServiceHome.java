package com.dorvodor.reactor.services;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home every service's EJB offers.
 */
public interface LocalServiceHome extends EJBLocalHome {

    /**
     * LocalServiceWrapper creates one LocalService from this home for each wrapper.
     */
    public LocalService create() throws CreateException;
}
