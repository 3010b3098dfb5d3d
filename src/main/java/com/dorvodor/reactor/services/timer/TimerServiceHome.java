package com.dorvodor.reactor.services.timer;

import com.dorvodor.reactor.services.LocalServiceHome;

import javax.ejb.CreateException;

/**
 * The local home of the TimerService EJB.
 */
public interface TimerServiceHome extends LocalServiceHome {

    /**
     * Returns the local interface; a failure to build the bean throws CreateException.
     */
    public TimerService create() throws CreateException;
}
