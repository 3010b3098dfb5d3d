/*
 * Sends each request to the wrapped service, then sends the same request again while the answer is
 * 503 and retries remain. The retry counts come from a static map that initializePerRequestRetries
 * fills from the properties file, and every instance shares it. Until that method runs, the map is
 * empty and no request is retried. Routing is left to the wrapped wrapper, so serialization and
 * distribution match what it would do alone.
 */
package com.dorvodor.reactor.services;

import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.event.distribution.DistributionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps the wrapper of a service and asks it again while it answers 503
 * (service temporarily unavailable). The number of extra attempts is set per
 * request type in LsBpmServices.properties: <code>retries.&lt;request_type&gt;</code>,
 * else <code>retries.default</code>, else none.
 */
public class RetryingServiceWrapper extends ServiceWrapper {

    private static final String RETRIES_PREFIX = "retries.";
    private static final String DEFAULT_KEY = "default";

    private static Log log = LogFactory.getLog(RetryingServiceWrapper.class);

    /** extra attempts (Integer) by request type, and under "default" */
    private static Map perRequestRetries = new HashMap();

    private ServiceWrapper target;

    public RetryingServiceWrapper(ServiceWrapper target) {
        this.target = target;
    }

    /**
     * Reads the <code>retries.*</code> keys of LsBpmServices.properties.
     */
    public static void initializePerRequestRetries() {
        // The map is built apart and swapped in whole at the end, so the old counts stay in use
        // until the file has been read.
        Map retries = new HashMap();
        Properties properties = ReactorProperties.getProperties("LsBpmServices.properties");
        Iterator i = properties.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (key.startsWith(RETRIES_PREFIX)) {
                // Stripping the prefix turns "retries.timer_ping" into "timer_ping" and
                // "retries.default" into "default"; a value that is not an integer makes
                // Integer.valueOf throw NumberFormatException, and the old map is kept.
                retries.put(key.substring(RETRIES_PREFIX.length()),
                        Integer.valueOf(properties.getProperty(key).trim()));
            }
        }
        perRequestRetries = retries;
    }

    private static int getRetries(String requestType) {
        Integer retries = (Integer) perRequestRetries.get(requestType);
        if (retries == null) {
            retries = (Integer) perRequestRetries.get(DEFAULT_KEY);
        }
        // A count set for the type beats the default, even when it is 0; with retries.timer_ping=0
        // and retries.default=3, timer_ping is never retried.
        return retries == null ? 0 : retries.intValue();
    }

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        ServiceResponseObj response = target.handleRequest(request);
        // The count is fixed before the loop, and the 503 test runs before each retry; with a
        // count of 2 the target is called at most three times, with no pause between calls.
        for (int retries = getRetries(request.getType()); retries > 0
                && response.getCodeNumber() == Responses.CODE503_SERVICE_UNAVAILABLE; retries--) {
            log.warn("Retrying request '" + request.getType() + "': " + response);
            response = target.handleRequest(request);
        }
        // The last answer is returned as is, even if it is still 503; a count of 0 or less returns
        // the first answer.
        return response;
    }

    /**
     * Delegated so this wrapper is routed the same way as the service it wraps.
     */
    public boolean shouldSerializeRequest(ServiceRequestObj request) {
        return target.shouldSerializeRequest(request);
    }

    public String getSerializationValue(ServiceRequestObj request) throws DistributionException {
        return target.getSerializationValue(request);
    }
}
