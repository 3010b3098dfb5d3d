/*
 * Purge.parseReturnValues builds this with the no-argument constructor, giving a plain 200 OK; the
 * other constructors carry a result code with a user message and cause, or with debug text.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/** This is the response class for Purge requests. */
public class PurgeResponse extends ReactorResponse {

    public PurgeResponse() {
        super(Responses.CODE200_OK);
    }

    public PurgeResponse(int resultCode, String userMessage, Throwable err) {
        super(resultCode, userMessage, err);
    }

    public PurgeResponse(int resultCode, String debugInfo) {
        super(resultCode, debugInfo);
    }
}
