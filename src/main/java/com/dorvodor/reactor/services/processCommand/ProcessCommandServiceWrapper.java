package com.dorvodor.reactor.services.processCommand;

import com.dorvodor.reactor.event.distribution.DistributionException;
import com.dorvodor.reactor.services.LocalServiceWrapper;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceLookupException;
import com.dorvodor.reactor.services.ServiceRequestObj;

/**
 * ProcessCommandServiceWrapper, used to make calls transparently to the ProcessCommandService, either directly on the bean or
 * through its EJB home, based on the deployment type.
 */
public class ProcessCommandServiceWrapper extends LocalServiceWrapper {

    public ProcessCommandServiceWrapper() throws ServiceLookupException {
        // Constructing a wrapper can fail with ServiceLookupException, which the caller must
        // handle.
        super("ProcessCommandService");
    }

    protected ServiceBean createBean() {
        // The bean used when calls go straight to it instead of through the EJB home.
        return new ProcessCommandServiceBean();
    }

    /**
     * A request naming a process is handled by the node that owns its root
     * process.
     */
    public boolean shouldSerializeRequest(ServiceRequestObj request) {
        return requestContainsProcessIdentifier(request);
    }

    public String getSerializationValue(ServiceRequestObj request) throws DistributionException {
        // Every process in one tree yields its root's id, so a subprocess request is serialized
        // with its root.
        return getRootProcessIdentifier(request);
    }
}
