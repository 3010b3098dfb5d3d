/*
 * Response for SetACL: the no-argument form reports CODE200_OK and is what
 * SetACL.parseReturnValues returns, while the others pass a result code and message to
 * ReactorResponse.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

public class SetACLResponse extends ReactorResponse {
	public SetACLResponse(){
		super(Responses.CODE200_OK);
	}
	public SetACLResponse(int resultCode, String userMessage, Throwable err){
		super(resultCode, userMessage, err);
	}

	public SetACLResponse(int resultCode, String debugInfo){
		super(resultCode, debugInfo);
	}
}
