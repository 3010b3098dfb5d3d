package com.dorvodor.reactor.client;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * Used for all exceptions in the ReactorProxy.
 * This is a general exception -- you need to look at the
 * client-side traceback to determine exactly what went wrong.
 */

public class ReactorProxyException extends Exception {
    protected Throwable rootCause;
    protected ReactorResponse response;
    public ReactorProxyException(Throwable rootCause) {
        super(rootCause);
        this.rootCause = rootCause;
    }
    public ReactorProxyException() {
        super();
    }
    public ReactorProxyException(String str) {
        super(str);
    }
    /**
     * Constructor for ReactorProxyException.
     */
    public ReactorProxyException(String str, Throwable rootCause) {
        // This constructor keeps the cause only in rootCause and not as the Throwable cause, so
        // getCause() returns null here.
        super(str);
        this.rootCause = rootCause;
    }

    public ReactorProxyException(String str, ReactorResponse resp) {
        super(str);
        this.response = resp;
    }

    /**
     * @return the root cause of the exception
     */
    public Throwable getRootCause() {
        return rootCause;
    }

    public ReactorResponse getReactorResponse() {
        // With no stored response, a new 500 response is built from rootCause on every call
        // instead of returning null.
        if (response == null)
            return new ReactorResponse(Responses.CODE500_INTERNAL_ERROR, rootCause);
        return this.response;
    }

    public int getResponseCodeNbr() {
        // Zero stands for no server response, since no ReactorResponse was attached.
        if (response != null)
            return response.getCodeNumber();
        else
            return 0;
    }
    
    public String getResponseMessage() {
        if (response != null)
            return response.getMessage();
        else
            return null;
    }
    
    public String getResponseDebugInfo() {
        if (response != null)
            return response.getDebugInfo();
        else
            return null;
    }
    
    /**
     * Append any response information to the
     * message
     */
    @Override
    public String getMessage() {
        // The server response text, when present, is appended to the message after a space, so
        // callers see both in one string.
        if (super.getMessage() != null) {
            if (response != null)
                return super.getMessage() + " " + response.toString();
            else
                return super.getMessage();
        }
        else { // we have no message
            if (response != null)
                return response.toString();
            else
                return "";
        }
    }
}
