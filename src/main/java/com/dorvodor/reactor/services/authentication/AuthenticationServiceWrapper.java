package com.dorvodor.reactor.services.authentication;

import com.dorvodor.reactor.services.LocalServiceWrapper;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceLookupException;

/**
 * AuthenticationServiceWrapper, used to make calls transparently to the AuthenticationService, either directly on the bean or
 * through its EJB home, based on the deployment type.
 */
public class AuthenticationServiceWrapper extends LocalServiceWrapper {

    /**
     * The name must match the one getServiceWrapper and SERVICE_NAMES use. Construction may throw
     * ServiceLookupException.
     */
    public AuthenticationServiceWrapper() throws ServiceLookupException {
        super("AuthenticationService");
    }

    /**
     * Every call gives a new bean.
     */
    protected ServiceBean createBean() {
        return new AuthenticationServiceBean();
    }
}
