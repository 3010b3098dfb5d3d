package com.dorvodor.reactor.services;

import com.dorvodor.reactor.event.distribution.DistributableEventI;
import com.dorvodor.reactor.event.distribution.DistributionException;
import com.dorvodor.reactor.event.distribution.NodeI;
import com.dorvodor.reactor.frontDesk.EJBFrontDeskHome;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.requests.ServiceRequestTransformer;

import java.io.Serializable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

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
        // The wrapper is transient, so this works only on the node where the object was built.
        return wrapper.handleRequest(request);
    }

    /**
     * Hands the request to the front desk of the node that owns its root
     * process: the request becomes a ReactorRequest again and goes to the
     * node's EJBFrontDesk, found with the JNDI name and properties the node
     * published to the cluster.
     *
     * @return the node's answer, a ServiceResponseObj
     * @exception DistributionException when the request cannot be transformed
     *                or the node's front desk cannot be reached
     */
    public Object handleRemotely(NodeI distributionNode) throws DistributionException {
        try {
            // Transform, lookup and create failures all come out as DistributionException.
            ReactorRequest reactorRequest = ServiceRequestTransformer.transform(request);
            Context context = new InitialContext(distributionNode.getJndiProperties());
            Object ref = context.lookup(distributionNode.getJndiName());
            // The context is closed as soon as the lookup is done; the home is created from the
            // reference already obtained.
            context.close();
            EJBFrontDeskHome home = (EJBFrontDeskHome) PortableRemoteObject.narrow(ref, EJBFrontDeskHome.class);
            return home.create().handleRequest(reactorRequest);
        } catch (Exception e) {
            throw new DistributionException("Request '" + request.getType()
                    + "' could not be handed to the front desk " + distributionNode.getJndiName(), e);
        }
    }

    /**
     * @return the hash of the wrapper's serialization value (the root process
     *         id), never negative
     */
    public int getDistributionCode() throws DistributionException {
        String value = wrapper.getSerializationValue(request);
        // A request with no root process cannot be routed, and is rejected.
        if (value == null) {
            throw new DistributionException("No root process for request '" + request.getType() + "'");
        }
        // Clearing the sign bit keeps the code non-negative, even for Integer.MIN_VALUE. For
        // example, a hash of -5 gives 2147483643.
        return value.hashCode() & 0x7fffffff;
    }
}
