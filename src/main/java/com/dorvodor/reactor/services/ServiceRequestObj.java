package com.dorvodor.reactor.services;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.Responses;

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

    private String type;
    private String userID;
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
        return new ServiceResponseObj(Responses.CODE504_SERVICE_NOT_FOUND,
                "No service named '" + serviceName + "'");
    }

    public String toString() {
        String rtn = "ServiceRequestObj:[type='" + type + "' userID='" + userID + "'";
        Iterator i = parameters.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            rtn += " " + name + "='" + parameters.get(name) + "'";
        }
        return rtn + "]";
    }
}
