package com.dorvodor.reactor.services.admin;

import com.dorvodor.reactor.services.LocalServiceHome;

import javax.ejb.CreateException;

/**
 * The local home of the AdminService EJB.
 */
public interface AdminServiceHome extends LocalServiceHome {

    /**
     * The container makes the AdminService local object. A failure comes back as CreateException.
     */
    public AdminService create() throws CreateException;
}
