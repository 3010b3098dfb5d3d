/*
 * Carries the outcome of a Lock request; Lock.parseReturnValues builds it with no return values,
 * so it only reports a status code, which defaults to OK.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/** Response to a Lock request.
 */
public class LockResponse extends ReactorResponse {
public LockResponse() {
	super(Responses.CODE200_OK);
	}
public LockResponse(int resultCode, String userMessage, Throwable err) {
	super(resultCode, userMessage, err);
	}
public LockResponse(int resultCode, String debugInfo) {
	super(resultCode, debugInfo);
	}
}
