package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.services.ServiceLookupException;

/*
 * Stands in for a front desk that cant contact the back end; it can be
 * given to the web service and throws the lookup exception on each request.
 */
public class UnavailableFrontDeskWrapper implements FrontDesk {
    /**
     * If this is null, throwing it raises a NullPointerException instead.
     */
    protected ServiceLookupException exception = null;

    public UnavailableFrontDeskWrapper(ServiceLookupException e)
    {
        this.setException(e);
    }

    /**
     * Returns the exception.
     * @return ServiceLookupException
     */
    public ServiceLookupException getException()
    {
        return exception;
    }

    /**
     * Sets the exception.
     * @param exception The exception to set
     */
    public void setException(ServiceLookupException exception)
    {
        this.exception = exception;
    }

    public ReactorResponse handleRequest(ReactorRequest request) throws ServiceLookupException {
		// Every request fails with the same stored exception instance, so its stack trace points
		// to where it was created, not to this call.
		throw this.getException();
	}
}
