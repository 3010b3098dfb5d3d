package com.dorvodor.reactor.services;

import javax.ejb.EJBLocalObject;

/**
 * The local interface every service's EJB offers.
 */
public interface LocalService extends EJBLocalObject {

    /**
     * The same request and response objects are used as for the non-EJB bean.
     */
    public ServiceResponseObj handleRequest(ServiceRequestObj request);
}
