package com.dorvodor.reactor.services.processCommand;

import com.dorvodor.reactor.services.LocalServiceHome;

import javax.ejb.CreateException;

/**
 * The local home of the ProcessCommandService EJB.
 */
public interface ProcessCommandServiceHome extends LocalServiceHome {

    /**
     * Creates the local ProcessCommandService; a failed creation surfaces as CreateException.
     */
    public ProcessCommandService create() throws CreateException;
}
