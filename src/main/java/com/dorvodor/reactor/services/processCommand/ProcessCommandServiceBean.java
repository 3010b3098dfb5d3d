package com.dorvodor.reactor.services.processCommand;

import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * The ProcessCommandService.
 */
public class ProcessCommandServiceBean extends ServiceBean {

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        return new ServiceResponseObj(501, "Not implemented: " + request.getType());
    }
}
