package com.dorvodor.reactor.frontDesk;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

	/**
	 * The EJBFrontDeskHome remote interface
	 */
	public interface EJBFrontDeskHome extends EJBHome {
	
	    /**
	     * gets an instance of EJBFrontDesk
	     * 
	     * @return    the remote interface
	     * 
	     * @throws CreateException
	     * @throws RemoteException
	     */
	    public EJBFrontDesk create() throws CreateException, RemoteException;
	}
