package com.dorvodor.reactor.client;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.requests.LoginResponse;
import com.dorvodor.reactor.requests.ReactorRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Version of the ReactorProxy that does NOT access a Reactor.
 * You register responses and the proxy returns those responses, in order.
 */

public class TestReactorProxy extends AbstractReactorProxy {
    protected boolean debug = false;
    /**
     * The two lists are parallel: index i of requestQueue is the request class whose reply is
     * index i of responseQueue. addRequest must always add to both together.
     */
    protected List requestQueue = new ArrayList();
    protected List responseQueue = new ArrayList();
    /**
     * Constructor for TestReactorProxy.
     */

    public TestReactorProxy() {
        super();
        setDebug(false);
    }

    public TestReactorProxy(boolean debugFlag) {
        super();
        setDebug(debugFlag);
    }

    public void setDebug(boolean debugFlag) {
        this.debug = debugFlag;
    }

    public boolean getDebug() {
        return debug;
    }

    /**
     * Requests must arrive in the same order they were registered; each registration is used once.
     */
    public void addRequest(Class requestClass, ReactorResponse response) {
        requestQueue.add(requestClass);
        responseQueue.add(response);
    }

    protected void log(ReactorRequest request) {
        System.err.println(request.toString());
    }

    protected void log(ReactorResponse response) {
        System.err.println(response.toString());
    }

    protected String shortName(Class c) {
        String s = c.getName();
        // Drops the package prefix, so a class a.b.LoginRequest gives LoginRequest. A class in no
        // package has no dot, and lastIndexOf returns -1, so the whole name is kept.
        return s.substring(s.lastIndexOf('.')+1);
    }
    /**
     * Check the request against the next registered request class
     * and return the matching registered response, or an error
     * response if the request was not expected.
     */
    @Override
    protected ReactorResponse sendRequest(ReactorRequest request) {
        if (debug) {
            log(request);
        }
        String actualType = shortName(request.getClass());
        ReactorResponse response = null;
        if (requestQueue.size() == 0) {
            // An unplanned request gets a 500 response instead of an exception, so the test sees
            // the error through the normal response path.
            return new LoginResponse(Responses.CODE500_INTERNAL_ERROR, "Got "+actualType+", "+"not expecting any requests", null);
        }

        // The expected class and its response are taken off the queues even when the request does
        // not match, so every later request is compared against the next registration.
        Class requestClass = (Class)requestQueue.remove(0);
        String expectedType = shortName(requestClass);
        // isInstance means a subclass of the registered request class also counts as a match.
        if (requestClass.isInstance(request)) {
            // get response
            response = (ReactorResponse)responseQueue.remove(0);
        } else {
            // A mismatch produces a 500 response naming both the actual and the expected request
            // types.
            responseQueue.remove(0);
            response = new LoginResponse(Responses.CODE500_INTERNAL_ERROR, "Got "+actualType+", expecting "+expectedType, null);
        }

        if (debug) {
            log(response);
        }
        return response;
    }
}
