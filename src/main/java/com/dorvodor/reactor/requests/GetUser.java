package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.directory.User;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/** Returns a full representation of a user object for a user
 */
public class GetUser extends ReactorRequest {

public GetUser() {
	super();
	setRequestType(REQUEST_TYPE);
   }

public GetUser(String authToken) {
	super();
	setRequestType(REQUEST_TYPE);
	setAuthToken(authToken);
   }

/**	<P>Parse the return values from the response XML so that the 
	response object will be returned with proper data
	for the return values.
	</P>
	@param	returnValues	XML response object for get user request
	@return 				Response object is returned
	@exception 				FailedRequestException raised for problems
 */
protected ReactorResponse parseReturnValues(
	Element returnValues) throws FailedRequestException {

    GetUserResponse resp = new GetUserResponse();

	// With no return values the response carries no user, so getUser on it returns null.
	if (returnValues == null) return resp;

	Element userElem = returnValues.getChild("user");
    // A missing user child is passed on to User.fromXML as it stands.
    User userObj = User.fromXML(userElem);
	resp.setUser(userObj);
	return resp;
}

/**	Converts the parameters from the request object to the XML format
 *
 *	@return			XML Element object representing parameters
 *	@exception 		FailedRequestException raised when there is a problem
 */
protected List paramsToXML() throws FailedRequestException {

	List params = new ArrayList();

	Element userIdElem = new Element(USERID_PARM_NAME);
	// addContent is given the user id as it stands; if none was set this call receives null.
	userIdElem.addContent(getUserId());
	params.add(userIdElem);

	return params;
	}


/**	Parses the XML parameters from given Element and 
 *	sets the GetUser object with the parameter values.
 *
 *	@param			params		Element object containing parameters  
 *	@param			mapper		Label/Node Id mapper
 *	@exception 		FailedRequestException	Error in parsing throws FailedRequestException
 */
protected void parseParameters(
	Element params, LabelPathToIdMapper mapper
	) throws FailedRequestException {
	// Only the parameters element is required; a missing userid child sets the user id to null
	// rather than failing.
	if (params==null) throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");

	String userId = params.getChildTextTrim(USERID_PARM_NAME);
	setUserId(userId);

	}

/**	Create user object (in XML form) from response object
 *
 *	@param			response	Response object
 *	@param			mapper		Label/Node Id mapper
 *	@return			return values element containing the user
 *	@exception 		FailedRequestException raised when there is a problem
 */
protected Element createRtnValXML(
	ReactorResponse response,
	IdToLabelPathMapper mapper
	) throws FailedRequestException {

	Element values = new Element ("return_values");
	// The response must hold a User under USER_PARAM, as toXML is called on it without a null
	// check.
	User user = (User) response.getReturnValue(GetUserResponse.USER_PARAM, User.class);
	Element userElem = user.toXML();
	values.addContent(userElem);

	return values;
	}

	/** Returns the userId to get
		@return	the userId
    */
	public String getUserId() {
		return (String) getParameter(USERID_PARM_NAME, String.class);
		}

	/** Sets the userId to get
		@param	userId	the userId
    */
	public void setUserId(String userId) {
		setParameter(USERID_PARM_NAME, userId);
	}

public static final String USERID_PARM_NAME = "userid";
public static final String REQUEST_TYPE = "directory_get_user";
}
