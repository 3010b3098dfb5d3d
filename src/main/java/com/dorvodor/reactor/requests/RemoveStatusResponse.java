/*
 * Holds the outcome of a status removal, which carries no return values;
 * RemoveStatus.parseReturnValues creates it, then parseResponse sets its code, message and debug
 * info from the reply XML.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * A response to a request to remove a status.
 */
public class RemoveStatusResponse extends ReactorResponse {

    /**
     * Starts as OK, but parseResponse overwrites the code with the parsed one.
     */
    public RemoveStatusResponse() {
        super(Responses.CODE200_OK);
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
