package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.ReactorRequest;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

	/**
	 * The FrontDesk ejb remote interface.  
	 * The following is an EJB Deployment Descriptor file that corresponds
	 * to this and EJBFrontDeskHome.java
	 * 
	 *	<?xml version="1.0" encoding="UTF-8"?>
	 *	<!DOCTYPE ejb-jar PUBLIC '-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN' 'http://java.sun.com/dtd/ejb-jar_2_0.dtd'>
	 *	<ejb-jar>
	 *		<display-name>EJBFrontDesk</display-name>
	 *		<small-icon />
	 *		<large-icon />
	 *		<enterprise-beans>
	 *			<session>
	 *				<display-name>EJBFrontDeskBean</display-name>
	 *				<small-icon />
	 *				<large-icon />
	 *				<ejb-name>EJBFrontDeskBean</ejb-name>
	 *				<home>com.dorvodor.reactor.frontDesk.EJBFrontDeskHome</home>
	 *				<remote>com.dorvodor.reactor.frontDesk.EJBFrontDesk</remote>
	 *				<ejb-class>com.dorvodor.reactor.frontDesk.EJBFrontDeskBean</ejb-class>
	 *				<session-type>Stateless</session-type>
	 *				<transaction-type>Container</transaction-type>
	 *			</session>
	 *		</enterprise-beans>
	 *		<assembly-descriptor>
	 *			<container-transaction>
	 *				<method>
	 *					<ejb-name>EJBFrontDeskBean</ejb-name>
	 *					<method-name>*</method-name>
	 *				</method>
	 *				<trans-attribute>Required</trans-attribute>
	 *			</container-transaction>
	 *		</assembly-descriptor>
	 *	</ejb-jar>
	 * 
	 * The following text is appropriate for the jboss-jndi.xml file that 
	 * maps the EJBFrontDesk to a JNDI name
	 * 
	 *	<?xml version="1.0" encoding="UTF-8"?>
	 *	<!DOCTYPE jboss-web PUBLIC
	 *		"-//JBoss//DTD WEB 3.2//EN"
	 *		"http://www.JBoss.org/j2ee/dtd/jboss-web_3_2.dtd">
	 *	<jboss>
   	 *		<enterprise-beans>
   	 *  		<session>
   	 *   			<ejb-name>EJBFrontDeskBean</ejb-name>
   	 *      		<jndi-name>lsbpm/LsBpmEjbFrontDesk</jndi-name>
   	 *    		</session>
	 *  	</enterprise-beans>
	 *	</jboss>
	 * 
	 */
	public interface EJBFrontDesk extends EJBObject, Remote {

	    /**
	     * handles a request for the reactor
	     * 
	     * @param request       the ReactorRequest to send
	     * @return              the ReactorResponse
	     * @throws RemoteException
	     */
	    public ReactorResponse handleRequest(
	        ReactorRequest request)
	        throws RemoteException;
	}
