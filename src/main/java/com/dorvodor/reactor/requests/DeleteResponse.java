/*
 * Reply to a delete request; the no-argument form reports code 200 and it holds no return values
 * of its own.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

public class DeleteResponse extends ReactorResponse{

	public DeleteResponse(){
		super(Responses.CODE200_OK);
	}
	
	public DeleteResponse(int resultCode, String userMessage, Throwable err) {
		super(resultCode, userMessage, err);
	}

	public DeleteResponse(int resultCode, String debugInfo) {
		super(resultCode, debugInfo);
	}

}
