package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.event.distribution.DistributionException;
import com.dorvodor.reactor.services.LocalServiceWrapper;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceLookupException;
import com.dorvodor.reactor.services.ServiceRequestObj;

/**
 * ProcessObjectServiceWrapper, used to make calls transparently to the ProcessObjectService, either directly on the bean or
 * through its EJB home, based on the deployment type.
 */
public class ProcessObjectServiceWrapper extends LocalServiceWrapper {

    public ProcessObjectServiceWrapper() throws ServiceLookupException {
        super("ProcessObjectService");
    }

    protected ServiceBean createBean() {
        return new ProcessObjectServiceBean();
    }

    /**
     * A request naming a process is handled by the node that owns its root
     * process.
     */
    public boolean shouldSerializeRequest(ServiceRequestObj request) {
        return requestContainsProcessIdentifier(request);
    }

    public String getSerializationValue(ServiceRequestObj request) throws DistributionException {
        return getRootProcessIdentifier(request);
    }
}
