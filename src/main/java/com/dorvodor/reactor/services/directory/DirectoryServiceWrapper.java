package com.dorvodor.reactor.services.directory;

import com.dorvodor.reactor.services.ServiceLookupException;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.ServiceWrapper;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DirectoryServiceWrapper, used to make calls transparently to the DirectoryService, either directly on the bean or
 * through its EJB home, based on the deployment type.
 */
public class DirectoryServiceWrapper extends ServiceWrapper {

    /**
     * Shared by every wrapper in the JVM and created lazily, under the class's lock, by the first
     * wrapper constructed.
     */
    private static DirectoryServiceBean nonEjbService;
    /**
     * Cached EJB home, looked up once per JVM; each wrapper still creates its own service from it.
     */
    private static DirectoryServiceHome ejbHome;
    private DirectoryService ejbService;
    private int deployType;
    private Log log = LogFactory.getLog(DirectoryServiceWrapper.class);

    public DirectoryServiceWrapper() throws ServiceLookupException {
        // The deploy type is read once here, and handleRequest relies on it to pick the field that
        // was set.
        deployType = getDeployType();
        // deploy type 2 uses the bean directly, without an EJB container
        if (deployType == NON_EJB_TYPE) {
            synchronized (DirectoryServiceWrapper.class) {
                if (nonEjbService == null) {
                    nonEjbService = new DirectoryServiceBean();
                    nonEjbService.ejbCreate();
                }
            }
        } else {
            if (ejbHome == null) {
                try {
                    InitialContext initialContext = new InitialContext();
                    // The JNDI name is the container prefix followed by the local DirectoryService
                    // binding.
                    Object ref = initialContext.lookup(getJNDIPrefix() + "local/lsbpm/DirectoryService");
                    // narrow casts the looked-up object to the home interface; a wrong type fails
                    // here, not later on create.
                    ejbHome = (DirectoryServiceHome) PortableRemoteObject.narrow(ref, DirectoryServiceHome.class);
                } catch (NamingException e) {
                    log.error("Error looking up Service", e);
                    throw new ServiceLookupException("Error looking up Service: " + e);
                }
            }
            try {
                // A new service is created for each wrapper instance, even when the home is
                // cached.
                ejbService = ejbHome.create();
            } catch (CreateException e) {
                log.error("Error looking up Service", e);
                throw new ServiceLookupException("Error looking up Service: " + e);
            }
        }
    }

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        if (deployType == NON_EJB_TYPE) {
            // For deploy type 2 only the shared bean is set, and ejbService stays null.
            return nonEjbService.handleRequest(request);
        } else {
            return ejbService.handleRequest(request);
        }
    }
}
