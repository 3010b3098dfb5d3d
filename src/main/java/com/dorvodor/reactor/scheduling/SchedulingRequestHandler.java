package com.dorvodor.reactor.scheduling;

import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * Serves the TimerService's requests (<code>timer_*</code>) on a scheduler.
 */
public interface SchedulingRequestHandler {

    /**
     * Connects the handler to its scheduler.
     *
     * @param config the implementation's configuration, if it takes one
     */
    public void init(String config) throws SchedulingRequestException;

    /** Shuts the handler's scheduler down. */
    public void dispose();

    /**
     * @return the response to a <code>timer_*</code> request; 405 for an
     *         unknown request type
     */
    public ServiceResponseObj handleRequest(ServiceRequestObj request);
}
