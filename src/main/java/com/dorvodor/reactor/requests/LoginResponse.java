/*
 * Holds a login result as two string return values, the authentication token and its expiration.
 * Login fills them when parsing reply XML and reads them when writing return values.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

public class LoginResponse extends ReactorResponse {
public LoginResponse() {
	super(Responses.CODE200_OK);
	}
public LoginResponse(int resultCode, String userMessage, Throwable err) {
	super(resultCode, userMessage, err);
	}
public LoginResponse(int resultCode, String debugInfo) {
	super(resultCode, debugInfo);
	}

public void setAuthToken(String value) {
	setReturnValue(AUTH_TOKEN_PARM, value);
	}
public String getAuthToken() {
	return (String)getReturnValue(AUTH_TOKEN_PARM, String.class);
	}

public void setTokenExpiration(String value) {
	setReturnValue(TOKEN_EXP_PARM, value);
	}
public String getTokenExpiration() {
	return (String)getReturnValue(TOKEN_EXP_PARM, String.class);
	}

/**
 * Login.parseReturnValues looks up child elements by these same literal strings, so a rename here
 * must be matched there.
 */
public static final String AUTH_TOKEN_PARM = "authentication_token";
public static final String TOKEN_EXP_PARM = "token_expiration";
}
