/*
 * The response AddStatus.parseReturnValues returns: it carries only a result code, since adding a
 * status returns nothing.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * A response to a request to add a status.
 */
public class AddStatusResponse extends ReactorResponse {

    /**
     * The no-argument form always means success, code 200.
     */
    public AddStatusResponse() {
        super(Responses.CODE200_OK);
    }

    public AddStatusResponse(int resultCode, String infoForDeveloper,
            Throwable originalException)
    {
        super(resultCode, infoForDeveloper, originalException);
    }

    public AddStatusResponse(int resultCode, String infoForDeveloper)
    {
        super(resultCode, infoForDeveloper);
    }
}
