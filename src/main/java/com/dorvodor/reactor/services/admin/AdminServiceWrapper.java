package com.dorvodor.reactor.services.admin;

import com.dorvodor.reactor.services.LocalServiceWrapper;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceLookupException;

/**
 * AdminServiceWrapper, used to make calls transparently to the AdminService, either directly on the bean or
 * through its EJB home, based on the deployment type.
 */
public class AdminServiceWrapper extends LocalServiceWrapper {

    /**
     * The name must match the one getServiceWrapper and SERVICE_NAMES use. Construction may throw
     * ServiceLookupException.
     */
    public AdminServiceWrapper() throws ServiceLookupException {
        super("AdminService");
    }

    /**
     * Every call gives a new bean.
     */
    protected ServiceBean createBean() {
        return new AdminServiceBean();
    }
}
