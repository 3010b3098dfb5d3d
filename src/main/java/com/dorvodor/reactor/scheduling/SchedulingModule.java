package com.dorvodor.reactor.scheduling;

/**
 * A scheduling implementation: creates the objects that run the scheduler's
 * threads and that serve the TimerService's requests.
 */
public interface SchedulingModule {

    /** @return a new thread manager of this implementation */
    public SchedulingThreadManager createThreadManager();

    /** @return a new request handler of this implementation */
    public SchedulingRequestHandler createRequestHandler();
}
