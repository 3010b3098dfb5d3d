/*
 * Response for SetObjects: the no-argument form reports CODE200_OK, and the modified objects are
 * stored and read under the "objects" return value, which is the key SetObjects.parseReturnValues
 * fills.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.Set;

public class SetObjectsResponse extends ReactorResponse {
	public SetObjectsResponse(){
		super(Responses.CODE200_OK);
	}
	public SetObjectsResponse(int resultCode, String userMessage, Throwable err){
		super(resultCode, userMessage, err);
	}

	public SetObjectsResponse(int resultCode, String debugInfo){
		super(resultCode, debugInfo);
	}

	public void setModifiedObjects(Set objects){
		setReturnValue("objects", objects);
	}

	public Set getModifiedObjects(){
		return (Set) getReturnValue("objects", Set.class);
	}
}
