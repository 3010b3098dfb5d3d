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
     * process; but the front desk's own label-path look-ups, which no other
     * node's front desk takes, are handled here, on the shared database.
     */
    public boolean shouldSerializeRequest(ServiceRequestObj request) {
        // The two label-path look-ups are never serialized, even when they carry a process
        // identifier. Any other request is serialized only when it names a process.
        return !request.getType().equals("process_object_label_path_to_id_set")
                && !request.getType().equals("process_object_id_to_label_path")
                && requestContainsProcessIdentifier(request);
    }

    public String getSerializationValue(ServiceRequestObj request) throws DistributionException {
        // Requests under one root process get the same value, so a whole process tree is handled
        // in one place.
        return getRootProcessIdentifier(request);
    }
}
