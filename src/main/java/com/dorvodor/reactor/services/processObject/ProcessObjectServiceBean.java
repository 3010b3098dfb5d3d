package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * The ProcessObjectService.
 */
public class ProcessObjectServiceBean extends ServiceBean {

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        return new ServiceResponseObj(501, "Not implemented: " + request.getType());
    }
}
