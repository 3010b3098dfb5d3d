/*
 * Connects a client to the remote front desk bean. The constructor looks up the home interface
 * through JNDI, keeps it in a static field shared by all instances, and then creates a remote bean
 * from it. handleRequest forwards each request to that bean. Lookup and creation errors are logged
 * and rethrown as ServiceLookupException.
 */
package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.services.ServiceLookupException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

	/**
	 * Use this class to give your app access to the FrontDesk (reactor)
	 * running in an EJB
	 */
	public class EJBFrontDeskWrapper implements FrontDesk {
	
	    private Log log = LogFactory.getLog(EJBFrontDeskWrapper.class);
	    
	    /**
	     * Shared by every wrapper, so the JNDI lookup runs only while this is still null.
	     */
	    private static EJBFrontDeskHome ejbHome;
	
	    /**
	     * Each wrapper creates its own bean, and handleRequest relies on it being set.
	     */
	    private EJBFrontDesk ejbService;
	
	    /**
	     * Creates a reference to a FrontDesk running in an EJB
	     * connector
	     * @throws ServiceLookupException if you can't find the Service
	     */
	    public EJBFrontDeskWrapper() throws ServiceLookupException {
	        if (ejbHome == null) {
	            try {
	                String homeJndiName = "lsbpm/LsBpmEjbFrontDesk";
	                
	                Properties p = 
						   ReactorProperties.getProperties("LsBpmServices.properties");
				    // The default name stays unless the properties file is non-empty and sets
				    // ejb.front.desk.jndi.name.
				    if(!p.isEmpty())
				    {
				    	String homeOverride = p.getProperty("ejb.front.desk.jndi.name");
				    	if(homeOverride != null)
				    	{
				    		homeJndiName = homeOverride;
				    	}
				    }
	
	                Context ctx = new InitialContext();
	                Object ref;
	                // Closing in finally releases the context even when the lookup throws.
	                try {
	                    ref  = ctx.lookup(homeJndiName);
	                } finally {
	                    ctx.close();
	                }
	    
	                // PortableRemoteObject.narrow turns the looked-up reference into the home
	                // type; RMI-IIOP references need this instead of a plain cast.
	                ejbHome = (EJBFrontDeskHome) 
	                    PortableRemoteObject.narrow(ref,
	                    EJBFrontDeskHome.class);
	
	            } catch (NamingException e) {
	                log.error("Error looking up Service", e);
	                throw new ServiceLookupException("Error looking up Service: " + e);
	            }
	        }
	        // Runs on every construction, even when the home was already cached.
	        try {
	            ejbService = ejbHome.create ();
	        } catch (CreateException e) {
	            log.error("Error looking up Service", e);
	            throw new ServiceLookupException("Error looking up Service: " + e);
	        } catch (RemoteException f) {
	            log.error("Error looking up Service", f);
	            throw new ServiceLookupException("Error looking up Service: " + f);
	        }
	    }
	
	    /**
	     * handles a request for the reactor
	     * 
	     * @param request       the ReactorRequest to send
	     * @return              the ReactorResponse
	     * @throws RemoteException
	     */
	    public ReactorResponse handleRequest(ReactorRequest request) 
			throws RemoteException
    	{
	        // A RemoteException from the bean passes straight through to the caller.
	        return ejbService.handleRequest(request);
	    }    
	}
