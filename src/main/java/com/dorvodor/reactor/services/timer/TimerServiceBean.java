package com.dorvodor.reactor.services.timer;

import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * The TimerService.
 */
public class TimerServiceBean extends ServiceBean {

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        return new ServiceResponseObj(501, "Not implemented: " + request.getType());
    }
}
