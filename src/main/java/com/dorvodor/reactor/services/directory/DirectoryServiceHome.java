package com.dorvodor.reactor.services.directory;

import com.dorvodor.reactor.services.LocalServiceHome;

import javax.ejb.CreateException;

/**
 * The local home of the DirectoryService EJB.
 */
public interface DirectoryServiceHome extends LocalServiceHome {

    /**
     * The container makes the DirectoryService local object. A failure comes back as
     * CreateException.
     */
    public DirectoryService create() throws CreateException;
}
