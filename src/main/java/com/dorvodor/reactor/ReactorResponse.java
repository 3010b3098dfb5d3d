/*
 * Extends the service response with a setter for its return values. Each constructor passes its
 * code, message and throwable straight to the matching superclass constructor.
 */
package com.dorvodor.reactor;

import com.dorvodor.reactor.services.ServiceResponseObj;

import java.util.Map;

/**
 * A service response object whose return values can be set.
 *
 */
public class ReactorResponse extends ServiceResponseObj
{
    public ReactorResponse() {
        super();
    }

    public ReactorResponse(int number) {
        super(number);
    }

    public ReactorResponse(int number, String message) {
        super(number, message);
    }

    public ReactorResponse(int number, Throwable throwable) {
        super(number, throwable);
    }

    public ReactorResponse(int number, String message, Throwable throwable) {
        super(number, message, throwable);
    }

    public void setReturnValues(Map re)
    {
        // Stores the caller's map by reference without copying it, so later changes to that map
        // show in this response.
        returnValues=re; // protected
    }
}
