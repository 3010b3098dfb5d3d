package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.Constants;
import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.requests.ReactorRequest;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

		/**
	     * Session bean implementation behind the EJBFrontDesk remote interface.
	     */
	    public class EJBFrontDeskBean implements SessionBean {
	    
	        private static Log log = LogFactory.getLog(EJBFrontDeskBean.class);
	        
	        /**
	         * One handler is shared by every bean instance in the JVM, so the context set on it
	         * below is shared state too.
	         */
	        private static FrontDeskRequestHandler handler 
				= new FrontDeskRequestHandler();
	        
	        protected SessionContext ejbContext;
	    
	        /**
	         * Delegated to the remote interface
	         * 
	         * @see com.dorvodor.reactor.frontDesk.EJBFrontDesk
	         * @param request       the request to send off to whatever receiver
	         * @return              the response object
	         */
	        public ReactorResponse handleRequest(ReactorRequest request) 
            {
                if(log.isDebugEnabled())
                {
                    log.debug("EJBFrontDesk received request:"
                        + Constants.LINESEP + request);
                } 
                
                // The shared handler receives this instance's context on every call, just before
                // it is used, so it sees the context of the current call's bean.
                handler.setEJBContext(ejbContext);
                ReactorResponse response = handler.handleRequest(request);
                // Any failed response except code 420 marks the container transaction for
                // rollback; a 420 failure is returned without touching the transaction.
                if(response.failed() 
                    && response.getCodeNumber() != Responses.CODE420_NOT_FOUND)
                {
                    // this will cause all EJB calls to fail unless the EJB method
                    // sets the transaction policy to NOTSUPPORTED in ejb-jar.xml
                    // (I think?)
                    if(ejbContext != null)
                    {
                        ejbContext.setRollbackOnly();
                    }
                }
                // Failures come back as a response object rather than an exception, so the caller
                // has to check failed() itself.
                return response;
            }

	        /**
	         * Implmentation of SessionBean method
	         */
	        public void ejbCreate() {
	        }
	    
	        /**
	         * Implmentation of SessionBean method
	         */
	        public void ejbActivate() {
	        }
	    
	        /**
	         * Implmentation of SessionBean method
	         */
	        public void ejbPassivate() {
	        }
	    
	        /**
	         * Implmentation of SessionBean method
	         */
	        public void ejbRemove() {
	        }
	       
	        /**
	         * Implmentation of SessionBean method
	         */
	        public void setSessionContext(SessionContext ctx) {
	            ejbContext = ctx;
	        }

	        /**
	         * starts up the reactor.  Should only be called once
	         */
	        public void startReactor() throws FailedRequestException
            {
                // Delegates to the static handler, so a start affects every bean instance in this
                // JVM.
                handler.startReactor();
            }

	    }
