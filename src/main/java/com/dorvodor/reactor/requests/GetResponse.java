package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;

/** The Get response object is used to deliver the response 
	for a Get request to the user object.
 */
public class GetResponse extends ReactorResponse {
public GetResponse() {
	super(Responses.CODE200_OK);
	}
public GetResponse(int resultCode, String userMessage, Throwable err) {
	super(resultCode, userMessage, err);
	}
public GetResponse(int resultCode, String debugInfo) {
	super(resultCode, debugInfo);
	}

/** Sets the object requested as a return value 
	to be delivered back to the user.

   @param     value     ProcessMediationObject requested
 */
public void setObject(ProcessMediationObject value) {
    // The object is kept under OBJECT_PARM and read back with the same key by getObject.
    setReturnValue(OBJECT_PARM, value);
    }

/**	Get the object requested as the return value
 *
 *	@return	Returns the object requested as the return value
 */
public ProcessMediationObject getObject() {
    // Returns null when no object was set.
    return (ProcessMediationObject)getReturnValue(OBJECT_PARM, ProcessMediationObject.class);
    }


/**
 * Key for the requested object among the return values.
 */
public static final String OBJECT_PARM = "object";
}
