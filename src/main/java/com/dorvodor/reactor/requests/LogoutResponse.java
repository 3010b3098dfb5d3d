package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/** This is the response from a disconnection to the Reactor server. */
public class LogoutResponse extends ReactorResponse {

    /**
     * Defaults to result code 200, the success code used for a completed logout.
     */
    public LogoutResponse() {
        super(Responses.CODE200_OK);
    }

    public LogoutResponse(int resultCode, String userMessage, Throwable err) {
        super(resultCode, userMessage, err);
    }

    public LogoutResponse(int resultCode, String debugInfo) {
        super(resultCode, debugInfo);
    }
}
