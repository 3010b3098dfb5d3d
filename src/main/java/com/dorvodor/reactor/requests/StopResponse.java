package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * Represents the response to a stop request of a process object to the Reactor API.
 */
public class StopResponse extends ReactorResponse {
    /**
     * A result code of 200 marks success, matching the empty response made after a stop completes.
     */
    public StopResponse() {
        super( Responses.CODE200_OK );
    }

    public StopResponse( int resultCode, String userMessage, Throwable err ) {
        super( resultCode, userMessage, err );
    }

    public StopResponse( int resultCode, String debugInfo ) {
        super( resultCode, debugInfo );
    }
}
