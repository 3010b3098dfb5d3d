/*
 * Runs the front desk in-process: the constructor builds an EJBFrontDeskBean and calls its
 * ejbCreate, then startReactor and handleRequest delegate to that bean, with request exceptions
 * turned into responses.
 */
package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.requests.ReactorRequest;

import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Front desk that creates and calls an EJBFrontDeskBean directly,
 * outside of an EJB container.
 */
public class NonEJBFrontDeskWrapper implements FrontDesk
{	
	private Log log = LogFactory.getLog(NonEJBFrontDeskWrapper.class);	
	/**
	 * Static, so each new wrapper replaces the bean that every instance uses.
	 */
	private static EJBFrontDeskBean nonEJBService;
	
	public NonEJBFrontDeskWrapper ()
	{
		nonEJBService = new EJBFrontDeskBean();
	    nonEJBService.ejbCreate();
	}

	
	public void startReactor() throws FailedRequestException
	{
		nonEJBService.startReactor();
	}
	

	public ReactorResponse handleRequest(ReactorRequest request)
	 throws RemoteException
	{
        try {
        return nonEJBService.handleRequest(request);
        }
        catch (Exception e)
        {
        	// Any exception becomes a code-500 response instead of reaching the caller.
        	return new ReactorResponse(Responses.CODE500_INTERNAL_ERROR, e);
        }
	}
}
