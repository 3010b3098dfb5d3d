/*
 * Answers admin requests by their type. Starting the server runs its setup steps in a fixed order
 * and ends by forwarding a timer_start request to the TimerService. Pinging checks that each
 * listed service can be looked up, then tests a database connection in a Hibernate session from
 * ServiceBean.inSession. The licence check always fails.
 */
package com.dorvodor.reactor.services.admin;

import com.dorvodor.reactor.FindHibernate;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceLookupException;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.policyExecution.PolicyListener;

import net.sf.hibernate.Session;

/**
 * The AdminService: starts the server, pings every service and the database,
 * and checks the licence.
 */
public class AdminServiceBean extends ServiceBean {

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        String type = request.getType();
        if ("admin_start_server".equals(type)) {
            return startServer();
        } else if ("admin_ping_all".equals(type)) {
            return pingAll();
        } else if ("admin_check_license".equals(type)) {
            // No licence is installed, so none is valid.
            return new ServiceResponseObj(Responses.CODE430_INVALID_LICENSE, "No licence is installed");
        }
        // Any other type, including a null one, is answered with 405.
        return new ServiceResponseObj(Responses.CODE405_BAD_REQUEST_TYPE, "Unknown request type " + type);
    }

    /**
     * Builds the Hibernate session factory, starts the policy listener, and
     * starts the scheduler, so that the timers of started processes fire.
     */
    private ServiceResponseObj startServer() {
        // Each step runs only if the one before it succeeded. The first failure returns 502 and
        // leaves the later steps undone.
        if (FindHibernate.getSessionFactory(null) == null) {
            return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED, "Could not build the Hibernate session factory");
        }
        if (!PolicyListener.start())
            return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED, "Could not start the policy listener");
        // The TimerService's own response, success or failure, becomes the answer to
        // admin_start_server.
        return new ServiceRequestObj("timer_start", null).send("TimerService");
    }

    /**
     * Reaches every service and the database.
     */
    private ServiceResponseObj pingAll() {
        for (int i = 0; i < ServiceRequestObj.SERVICE_NAMES.length; i++) {
            try {
                // Building the wrapper is the reachability test, and the wrapper is then
                // discarded. The first name that throws stops the loop with 503.
                ServiceRequestObj.getServiceWrapper(ServiceRequestObj.SERVICE_NAMES[i]);
            } catch (ServiceLookupException e) {
                return new ServiceResponseObj(Responses.CODE503_SERVICE_UNAVAILABLE, ServiceRequestObj.SERVICE_NAMES[i] + " is not reachable:", e);
            }
        }
        return inSession(new SessionWork() {
            public ServiceResponseObj run(Session session) throws Exception {
                // isValid waits up to 5 seconds. A 503 here is not 200, so inSession rolls the
                // transaction back, and an exception becomes 500.
                if (!session.connection().isValid(5)) {
                    return new ServiceResponseObj(Responses.CODE503_SERVICE_UNAVAILABLE, "The database is not reachable");
                }
                return new ServiceResponseObj();
            }
        });
    }
}
