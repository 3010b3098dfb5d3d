package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/** Logout request terminates the validity of a previously issued
	authentication token.
 */
public class Logout extends ReactorRequest {

/**	Request to logout; the token to expire is set separately.
 */
public Logout() {
	super();
	setRequestType(REQUEST_TYPE);
   }
/**	Request to terminate the validity of the given authentication token.
 *	The request is made using the authentication token.
 *	@param authToken authentication token for the request, which will expire
 */
public Logout(String authToken) {
	super();
	setRequestType(REQUEST_TYPE);
	setAuthToken(authToken);
	// With one token, the request expires the same token it is authenticated with.
	setTokenToExpire(authToken);
   }
/**	Request to terminate the validity of the given authentication token.
 *	The request is made using a different authentication token that expires
	the one given second.
 *	@param authToken authentication token for the request.
	@param tokenToExpire authentication token that will expire
 */
public Logout(String authToken, String tokenToExpire) {
	super();
	setRequestType(REQUEST_TYPE);
	setAuthToken(authToken);
	// The request may be authenticated with one token while it expires another.
	setTokenToExpire(tokenToExpire);
   }
/**	Sets the authentication token to expire as a parameter for the request
	@param tokenParam authentication parameter that is set
 */
public void setTokenToExpire(String tokenParam) {
	setParameter (
		TOKEN_PARM_NAME,
		tokenParam);
}

public String getTokenToExpire() {
	return (String) getParameter(TOKEN_PARM_NAME, String.class);
}

/**	<P>Parse the XML parameters out of the request XML so that specific
	values can be set in the ReactorRequest object.
	</P>
	@param	params	XML Element data of the request in Mediation XML format
	@param	mapper	Label/Node Id mapper
	@exception		FailedRequestException raised if there is a problem
 */
protected void parseParameters(
	Element params, LabelPathToIdMapper mapper) throws FailedRequestException {

	// A missing params element gives a 400, while a missing token gives a 404.
	if (params==null) throw new FailedRequestException(
		Responses.CODE400_BAD_REQUEST, "parameters are missing", null);

	// The token element name is the same as the one the login response uses for its token.
	String token=params.getChildTextTrim(TOKEN_PARM_NAME);
	if (token==null) throw new FailedRequestException(
		Responses.CODE404_BAD_PARAMETERS, "token is missing", null);
	setTokenToExpire(token);
	}

/**	Creates a parameter element in XML format from the fields
	of the request.
	@return	List holding the token parameter element
	@exception		FailedRequestException raised if there is a problem
 */
public List paramsToXML() throws FailedRequestException{

	List params = new ArrayList();

	String tokenToExpire = getTokenToExpire();
	// A token to expire is required before the request can be written out.
	if (tokenToExpire == null) {
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no token specified to expire");
		}

	Element tokenEl = new Element(TOKEN_PARM_NAME);
	tokenEl.addContent(tokenToExpire);
	params.add(tokenEl);

	return params;
	}

/**	Parses the return values from the response object
	@return ReactorResponse object
	@exception		FailedRequestException raised if there is a problem
 */
protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException {
	// Return values are ignored, as a logout reply carries no data.
	return new LogoutResponse();
	}

public static final String TOKEN_PARM_NAME = "authentication_token";
public static final String REQUEST_TYPE = "authentication_logout";
}
