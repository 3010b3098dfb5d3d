package com.dorvodor.reactor.scheduling;

/**
 * Starts and stops the threads of a scheduler, for the whole application.
 */
public interface SchedulingThreadManager {

    /**
     * Starts the scheduler's threads; destroy stops them.
     */
    public void init();

    public void destroy();
}
