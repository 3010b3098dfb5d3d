package com.dorvodor.reactor.services;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calls a service, as DirectoryServiceWrapper does, either directly on its
 * bean (one per JVM) or through the EJB local home bound at
 * <code>&lt;prefix&gt;local/lsbpm/&lt;service name&gt;</code>, based on the
 * deployment type.
 */
public abstract class LocalServiceWrapper extends ServiceWrapper {

    private static Log log = LogFactory.getLog(LocalServiceWrapper.class);

    /** Beans by service name, for the non-EJB deployment */
    private static Map nonEjbServices = new HashMap();
    /** Homes by service name, looked up once per JVM */
    private static Map ejbHomes = new HashMap();

    private ServiceBean nonEjbService;
    private LocalService ejbService;

    protected LocalServiceWrapper(String serviceName) throws ServiceLookupException {
        // createBean is called from this superclass constructor, so it runs before the subclass's
        // own fields are initialised.
        if (getDeployType() == NON_EJB_TYPE) {
            // The lock makes each service's bean get created and ejbCreate'd only once per JVM.
            synchronized (nonEjbServices) {
                nonEjbService = (ServiceBean) nonEjbServices.get(serviceName);
                if (nonEjbService == null) {
                    nonEjbService = createBean();
                    nonEjbService.ejbCreate();
                    nonEjbServices.put(serviceName, nonEjbService);
                }
            }
        } else {
            // The home is cached per service name, but every wrapper creates its own LocalService
            // from it.
            LocalServiceHome ejbHome = (LocalServiceHome) ejbHomes.get(serviceName);
            try {
                if (ejbHome == null) {
                    Object ref = new InitialContext().lookup(getJNDIPrefix() + "local/lsbpm/" + serviceName);
                    ejbHome = (LocalServiceHome) PortableRemoteObject.narrow(ref, LocalServiceHome.class);
                    ejbHomes.put(serviceName, ejbHome);
                }
                ejbService = ejbHome.create();
            } catch (NamingException e) {
                log.error("Error looking up Service", e);
                throw new ServiceLookupException("Error looking up Service: " + e);
            } catch (CreateException e) {
                log.error("Error looking up Service", e);
                throw new ServiceLookupException("Error looking up Service: " + e);
            }
        }
    }

    /** Creates the service's bean. */
    protected abstract ServiceBean createBean();

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        // nonEjbService is set only in the non-EJB deployment; otherwise ejbService is used.
        if (nonEjbService != null) {
            return nonEjbService.handleRequest(request);
        }
        return ejbService.handleRequest(request);
    }
}
