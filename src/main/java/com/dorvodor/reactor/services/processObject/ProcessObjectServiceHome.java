package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.services.LocalServiceHome;

import javax.ejb.CreateException;

/**
 * The local home of the ProcessObjectService EJB.
 */
public interface ProcessObjectServiceHome extends LocalServiceHome {

    /**
     * The container builds the bean; a failure to build it throws CreateException.
     */
    public ProcessObjectService create() throws CreateException;
}
