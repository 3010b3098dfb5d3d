package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * Represents the response to a start request of a process object to the Reactor API.
 */
public class StartResponse extends ReactorResponse {
    /**
     * A result code of 200 marks success, matching the empty response made after a start
     * completes.
     */
    public StartResponse() {
        super( Responses.CODE200_OK );
    }

    public StartResponse( int resultCode, String userMessage, Throwable err ) {
        super( resultCode, userMessage, err );
    }

    public StartResponse( int resultCode, String debugInfo ) {
        super( resultCode, debugInfo );
    }
}
