package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;

/**
 * A response to a request to remove a status.
 */
public class RemoveStatusResponse extends ReactorResponse {

    public RemoveStatusResponse() {
        // The no-argument form stands for success, code 200, and is filled in later by
        // parseResponse.
        super(200);
    }

    public RemoveStatusResponse(int resultCode, String infoForDeveloper,
            Throwable originalException)
    {
        super(resultCode, infoForDeveloper, originalException);
    }

    public RemoveStatusResponse(int resultCode, String infoForDeveloper)
    {
        super(resultCode, infoForDeveloper);
    }

}
