package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.ReactorResponse;

import org.jdom.Element;

/** A Lock represents a request to add a persistent exclusive lock
	on a process object.
 */
public class Lock extends LockingBase {

public Lock() {
	super();
	setRequestType(REQUEST_TYPE);
	}

public Lock(String authToken) {
	super();
	setRequestType(REQUEST_TYPE);
	setAuthToken(authToken);
}

/**	Parse the return values from the response XML so that the 
 *	response object will be returned with proper data
 * for the return values.
 */
protected ReactorResponse parseReturnValues(
	Element returnValues) throws FailedRequestException {
	// Any return values are ignored; a lock reply carries no data, only success.
	return new LockResponse();
	}

/**
 * Request type sent to identify this as a lock command.
 */
public static final String REQUEST_TYPE = "process_command_lock";

}
