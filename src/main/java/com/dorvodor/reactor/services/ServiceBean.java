package com.dorvodor.reactor.services;

import com.dorvodor.reactor.FindHibernate;
import com.dorvodor.reactor.Responses;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * What the services' session beans share: the SessionBean methods, and
 * running a request's work in one Hibernate session and transaction.
 */
public abstract class ServiceBean implements SessionBean {

    private static Log log = LogFactory.getLog(ServiceBean.class);

    protected SessionContext sessionContext;

    /**
     * Work done in one Hibernate session.
     */
    protected interface SessionWork {
        public ServiceResponseObj run(Session session) throws Exception;
    }

    /**
     * Handles a request of this bean's service.
     */
    public abstract ServiceResponseObj handleRequest(ServiceRequestObj request);

    /**
     * Runs the work in a new session and transaction, committed when the work
     * answers 200 and rolled back otherwise; an exception answers 500.
     */
    protected ServiceResponseObj inSession(SessionWork work) {
        // Without a factory no session can be opened, so the request answers 502 before any
        // transaction exists.
        SessionFactory factory = FindHibernate.getSessionFactory(null);
        if (factory == null) {
            return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED, "There is no Hibernate session factory");
        }
        Session session = null;
        Transaction transaction = null;
        try {
            session = factory.openSession();
            transaction = session.beginTransaction();
            // The transaction belongs to this method: the work only returns a response, and its
            // code alone decides between commit and rollback.
            ServiceResponseObj response = work.run(session);
            // Any code other than 200 rolls back everything the work wrote. A null response throws
            // here and ends as a 500.
            if (response.failed()) {
                transaction.rollback();
            } else {
                transaction.commit();
            }
            return response;
        } catch (Exception e) {
            log.error("Request failed", e);
            // A failing rollback is only logged, so the caller still gets the 500 of the first
            // exception.
            try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (Exception rollbackError) {
                log.error("Rollback failed", rollbackError);
            }
            return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR, "Request failed:", e);
        } finally {
            // The session is closed on every path. A failing close is only logged and leaves the
            // response as it was.
            try {
                if (session != null) {
                    session.close();
                }
            } catch (Exception closeError) {
                log.error("Closing the session failed", closeError);
            }
        }
    }

    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void ejbRemove() {
    }

    public void setSessionContext(SessionContext context) {
        sessionContext = context;
    }
}
