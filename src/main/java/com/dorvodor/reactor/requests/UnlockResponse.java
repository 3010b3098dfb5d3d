package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;

/**
 * Represents the response to an unlock request to the Reactor API.
 */
public class UnlockResponse extends ReactorResponse {
    /**
     * A result code of 200 marks success, matching the empty response made after an unlock
     * completes.
     */
    public UnlockResponse() {
        super( 200 );
    }

    public UnlockResponse( int resultCode, String userMessage, Throwable err ) {
        super( resultCode, userMessage, err );
    }

    public UnlockResponse( int resultCode, String debugInfo ) {
        super( resultCode, debugInfo );
    }
}
