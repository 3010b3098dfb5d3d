package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.ReactorResponse;

import org.jdom.Element;

/**
 * Represents an unlock request to the Reactor API.
 */
public class Unlock extends LockingBase {
    /**
     * The name of this request as expected by the Reactor API.
     */
    static public final String REQUEST_TYPE = "process_command_unlock";

    /**
     * Parameter handling comes from LockingBase; this class only supplies the unlock request type
     * and its response.
     */
    public Unlock() {
        super();
        this.setRequestType( REQUEST_TYPE );
    }

    public Unlock( String authToken ) {
        super();
        this.setRequestType( REQUEST_TYPE );
        this.setAuthToken( authToken );
    }

    /**
     * An unlock returns no values, so the element is ignored and a plain success response is made.
     */
    protected ReactorResponse parseReturnValues( Element returnValues ) throws FailedRequestException {
        return new UnlockResponse();
    }
}
