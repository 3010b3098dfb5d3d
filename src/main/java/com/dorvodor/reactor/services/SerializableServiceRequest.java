package com.dorvodor.reactor.services;

import com.dorvodor.reactor.event.distribution.DistributableEventI;
import com.dorvodor.reactor.event.distribution.DistributionException;
import com.dorvodor.reactor.event.distribution.NodeI;

import java.io.Serializable;

/**
 * A service request on its way through the distribution facade, together with
 * the wrapper of the service that handles it on this node. The request is
 * routed by the root process it names (see
 * <code>ServiceWrapper.getSerializationValue</code>).
 */
public class SerializableServiceRequest implements DistributableEventI, Serializable {

    /** the wrapper is not serializable and is used on this node only */
    private transient ServiceWrapper wrapper;
    private ServiceRequestObj request;

    public SerializableServiceRequest(ServiceWrapper wrapper, ServiceRequestObj request) {
        this.wrapper = wrapper;
        this.request = request;
    }

    /**
     * Hands the request to the service on this node. It calls the wrapper
     * directly: <code>send</code> would distribute the request again.
     *
     * @return the service's ServiceResponseObj
     */
    public Object handleLocally() {
        return wrapper.handleRequest(request);
    }

    /**
     * @exception DistributionException always, until clustering brings the
     *                remote half
     */
    public Object handleRemotely(NodeI distributionNode) throws DistributionException {
        throw new DistributionException("Request '" + request.getType()
                + "' cannot be handed to another node: the remote half comes with clustering");
    }

    /**
     * @return the hash of the wrapper's serialization value (the root process
     *         id), never negative
     */
    public int getDistributionCode() throws DistributionException {
        String value = wrapper.getSerializationValue(request);
        if (value == null) {
            throw new DistributionException("No root process for request '" + request.getType() + "'");
        }
        return value.hashCode() & 0x7fffffff;
    }
}
