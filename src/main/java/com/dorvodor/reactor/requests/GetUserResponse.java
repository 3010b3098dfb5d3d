package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.directory.User;

/**This class sets the user object as a response back to the user request.
 */
public class GetUserResponse extends ReactorResponse {
/**
 * Defaults to result code 200 with no user set.
 */
public GetUserResponse() {
	super(Responses.CODE200_OK);
	}
public GetUserResponse(int resultCode) {
	super(resultCode);
	}
public GetUserResponse(int resultCode, Throwable err) {
	super(resultCode, err);
	}
public GetUserResponse(int resultCode, String debugInfo) {
	super(resultCode, debugInfo);
	}
public GetUserResponse(int resultCode, String userMessage, Throwable err) {
	super(resultCode, userMessage, err);
	}

/** Set the user return value with the given User object 
 * @param	user	User object to return
*/
public void setUser(User user) {
	// The user is kept under USER_PARAM, the key GetUser reads when writing the return XML.
	setReturnValue(USER_PARAM, user);
    }

/** Gets the User object from this response object.
 * @return 	returns User object
*/
public User getUser() {
	// Returns null when no user was set.
	return (User)getReturnValue(USER_PARAM, User.class);
    }

public static final String USER_PARAM = "user";
}
