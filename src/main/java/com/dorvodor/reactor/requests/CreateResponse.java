/*
 * Result of a create request, reporting code 200 when made without arguments, that holds the
 * created objects under the same "objects" return value that Create reads and writes.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.Set;

public class CreateResponse extends ReactorResponse {

	public CreateResponse() {
		super(Responses.CODE200_OK);
	}
	
	public CreateResponse(int resultCode, String userMessage, Throwable err) {
		super(resultCode, userMessage, err);
	}

	public CreateResponse(int resultCode, String debugInfo) {
		super(resultCode, debugInfo);
	}

	public void setCreatedObjects(Set objects) {
		this.setReturnValue("objects", objects);
	}
	
	public Set getCreatedObjects() {
		return (Set) this.getReturnValue("objects", Set.class);
	}
}
