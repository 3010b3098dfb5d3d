package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.services.ServiceLookupException;

import java.rmi.RemoteException;

/**
 * base interface for front desks
 */
public interface FrontDesk
{
    /**
     * handles a request for the reactor
     * 
     * @param request       the ReactorRequest to send
     * @return              the ReactorResponse
     * @throws ServiceLookupException 
     * @throws RemoteException 
     */
    public ReactorResponse handleRequest(ReactorRequest request) 
    throws ServiceLookupException, RemoteException;    
}
