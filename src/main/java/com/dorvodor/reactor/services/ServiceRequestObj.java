/*
 * Carries a service request and routes it. Callers build a request with its type and user id, add
 * parameters, then call send with a service name. send gets a fresh wrapper from
 * getServiceWrapper, wraps it in a RetryingServiceWrapper, and lets that wrapper either serialize
 * the request or handle it directly. Lookup failures and runtime failures become coded responses
 * instead of exceptions. The parameter map is the only mutable state, and the services read it
 * through the getters.
 */
package com.dorvodor.reactor.services;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.admin.AdminServiceWrapper;
import com.dorvodor.reactor.services.authentication.AuthenticationServiceWrapper;
import com.dorvodor.reactor.services.directory.DirectoryServiceWrapper;
import com.dorvodor.reactor.services.processCommand.ProcessCommandServiceWrapper;
import com.dorvodor.reactor.services.processObject.ProcessObjectServiceWrapper;
import com.dorvodor.reactor.services.timer.TimerServiceWrapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A request to a service: its type, the id of the user who sends it and its
 * named parameters. Parameters may hold null values.
 */
public class ServiceRequestObj implements Serializable {

    private static Log log = LogFactory.getLog(ServiceRequestObj.class);

    /** The names of the services send() reaches */
    public static final String[] SERVICE_NAMES = {"AdminService", "AuthenticationService",
            "DirectoryService", "ProcessCommandService", "ProcessObjectService", "TimerService"};

    private String type;
    private String userID;
    /**
     * Keys are the names given to setParameter, and setting the same name again replaces its
     * value. A null value is stored as is, so getParameter cannot tell it apart from an absent
     * name.
     */
    private HashMap parameters = new HashMap();

    public ServiceRequestObj(String type, String userID) {
        this.type = type;
        this.userID = userID;
    }

    public String getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * @return the parameter, or null when it is absent or not of the given
     *         type (the mismatch is logged)
     */
    public Object getParameter(String name, Class type) {
        Object value = parameters.get(name);
        if (value == null) {
            return null;
        }
        // Example: a parameter "login" set to a String and read as LoginAttempt.class fails this
        // check. The mismatch is logged, and the caller gets null, as if the parameter were
        // missing.
        if (!type.isInstance(value)) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.reactorRequestParameterMismatch.fmt", name,
                    type.getName(), value.getClass().getName()));
            return null;
        }
        return value;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * The key set is a view of the map, so removing names from it removes their parameters.
     */
    public Set getParameterNames() {
        return parameters.keySet();
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /**
     * Sends this request to the named service.
     *
     * @return the service's response; failures come back as responses, never
     *         as exceptions
     */
    public ServiceResponseObj send(String serviceName) {
        try {
            ServiceWrapper target = getServiceWrapper(serviceName);
            // getServiceWrapper answers null for any name it does not list, including a null name,
            // and that becomes 504 rather than an exception.
            if (target == null) {
                return new ServiceResponseObj(Responses.CODE504_SERVICE_NOT_FOUND,
                        "No service named '" + serviceName + "'");
            }
            ServiceWrapper wrapper = new RetryingServiceWrapper(target);
            // The wrapper decides for each request whether this object is serialized or passed to
            // handleRequest as it is. Either way, its response is returned unchanged.
            if (wrapper.shouldSerializeRequest(this)) {
                return wrapper.serializeRequest(this);
            }
            return wrapper.handleRequest(this);
        } catch (ServiceLookupException e) {
            return new ServiceResponseObj(Responses.CODE503_SERVICE_UNAVAILABLE,
                    "Could not reach " + serviceName + ":", e);
        } catch (RuntimeException e) {
            log.error("Request " + type + " to " + serviceName + " failed", e);
            return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR,
                    "Request " + type + " to " + serviceName + " failed:", e);
        }
    }

    /**
     * @return a new wrapper of the named service, or null when there is no
     *         such service
     */
    public static ServiceWrapper getServiceWrapper(String serviceName) throws ServiceLookupException {
        // Each call builds a new wrapper, so lookup failures show up on every send. These names
        // must match SERVICE_NAMES, which pingAll walks to check each service.
        if ("AdminService".equals(serviceName))
            return new AdminServiceWrapper();
        if ("AuthenticationService".equals(serviceName))
            return new AuthenticationServiceWrapper();
        if ("DirectoryService".equals(serviceName))
            return new DirectoryServiceWrapper();
        if ("ProcessCommandService".equals(serviceName))
            return new ProcessCommandServiceWrapper();
        if ("ProcessObjectService".equals(serviceName))
            return new ProcessObjectServiceWrapper();
        if ("TimerService".equals(serviceName))
            return new TimerServiceWrapper();
        return null;
    }

    public String toString() {
        String rtn = "ServiceRequestObj:[type='" + type + "' userID='" + userID + "'";
        // Parameters appear in HashMap order, not the order they were set. For example, type
        // login, user u1 and a=1 give ServiceRequestObj:[type='login' userID='u1' a='1'].
        Iterator i = parameters.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            rtn += " " + name + "='" + parameters.get(name) + "'";
        }
        return rtn + "]";
    }
}
