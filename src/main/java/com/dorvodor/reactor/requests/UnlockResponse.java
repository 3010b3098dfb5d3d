package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * Represents the response to an unlock request to the Reactor API.
 */
public class UnlockResponse extends ReactorResponse {
    /**
     * A result code of 200 marks success, matching the empty response made after an unlock
     * completes.
     */
    public UnlockResponse() {
        super( Responses.CODE200_OK );
    }

    public UnlockResponse( int resultCode, String userMessage, Throwable err ) {
        super( resultCode, userMessage, err );
    }

    public UnlockResponse( int resultCode, String debugInfo ) {
        super( resultCode, debugInfo );
    }
}
