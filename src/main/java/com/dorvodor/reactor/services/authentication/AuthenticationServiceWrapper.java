package com.dorvodor.reactor.services.authentication;

import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.ServiceLookupException;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.ServiceWrapper;

/**
 * AuthenticationServiceWrapper, used to make calls to the AuthenticationService.
 * Until the service exists every request is answered with 504 (service not found).
 */
public class AuthenticationServiceWrapper extends ServiceWrapper {

    public AuthenticationServiceWrapper() throws ServiceLookupException {
    }

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        return new ServiceResponseObj(Responses.CODE504_SERVICE_NOT_FOUND,
                "No service named 'AuthenticationService'");
    }
}
