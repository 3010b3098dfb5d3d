package com.dorvodor.reactor.services.authentication;

import com.dorvodor.reactor.services.LocalServiceHome;

import javax.ejb.CreateException;

/**
 * The local home of the AuthenticationService EJB.
 */
public interface AuthenticationServiceHome extends LocalServiceHome {

    /**
     * The container makes the AuthenticationService local object. A failure comes back as
     * CreateException.
     */
    public AuthenticationService create() throws CreateException;
}
