package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.authentication.LoginAttempt;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/** Login request requests an authentication token that can be used for
	future requests.
 */
public class Login extends ReactorRequest {

/**
 * The fields start empty so the LoginAttempt parameter never holds null from the constructor.
 */
private String username = "";
private String password = "";

/**	Creates a login request with an empty username and password.
 */
public Login() {
	super();
	setRequestType(REQUEST_TYPE);
	// The login parameter is built at once, so the getters work before any setter is called.
	updateParameters();
   }

/**	Set the username of the user that wants to login with this request
<br>	user		The user.
 */
public void setUsername(String user) {
	username = user;
	// Each setter rebuilds the whole LoginAttempt from both fields, so the username and password
	// stay paired.
	updateParameters();
   }

/**	Get the username from this login request
<br>	@return		username of user who wants to log in
 */
public String getUsername() {
	return ((LoginAttempt)getParameter(LOGIN_PARM_NAME, LoginAttempt.class)).getUsername();
   }

/** Set the password of the user that wants to log in with this request
<br>	password		The password.
 */
public void setPassword(String pass) {
	password = pass;
	updateParameters();
   }

/**	Get the password from this login request
<br>	@return		password of the user who wants to log in
 */
public String getPassword() {
	return ((LoginAttempt)getParameter(LOGIN_PARM_NAME, LoginAttempt.class)).getPassword();
   }

private void updateParameters() {
	setParameter(
		LOGIN_PARM_NAME,
		new LoginAttempt(username, password));
   }

/**	<P>Parse the XML parameters out of the request XML so that specific
	values can be set in the ReactorRequest object.
	</P>
	@param	params	XML Element data of the request in Mediation XML format
	@param	mapper	Label/Node Id mapper
	@exception		FailedRequestException raised if there is a problem
 */
protected void parseParameters(Element params, LabelPathToIdMapper mapper)
	throws FailedRequestException {

	// A missing params, login or username element leaves the request unchanged without an error,
	// but a username with no password is rejected.
	if (params==null) return;

	Element loginEl = params.getChild("login");
	if (loginEl == null) return;

	Element usernameEl = loginEl.getChild("username");
	if (usernameEl == null) return;
	// getTextTrim gives an empty string for an empty element, so the null check is a fallback
	// only.
	String username = usernameEl.getTextTrim();
	if (username == null) username = "";
	setUsername(username);

	Element passwordEl = loginEl.getChild("password");
	if (passwordEl == null) {
		throw new FailedRequestException(
			Responses.CODE404_BAD_PARAMETERS,
			"login parameter element contained a username but no password"
			);
	}
	// The password uses getText rather than getTextTrim, so leading and trailing spaces are kept.
	String password = passwordEl.getText();
	if (password == null) password = "";
	setPassword(password);
}

/**	<P>Creates XML return values if needed for the return XML of the request.
	This method converts the return values of the response object to the
	XML format.
	</P>
	@param	res		Response object from service
	@param	mapper	Id/Label path mapper
	@return			Return values of the response in XML format
 */
protected Element createRtnValXML(
	ReactorResponse res, IdToLabelPathMapper mapper) {
	String token = (String) res.getReturnValue(
		LoginResponse.AUTH_TOKEN_PARM, String.class);
	String expires = (String) res.getReturnValue(
		LoginResponse.TOKEN_EXP_PARM, String.class);
	// A missing token or expiry is written as an empty string so that both elements are always
	// present.
	String values[][] = new String[][] {
		{LoginResponse.AUTH_TOKEN_PARM, (token==null?"":token)},
		{LoginResponse.TOKEN_EXP_PARM, (expires==null?"":expires)}
		};
	return createReturnValuesElem(values);
}

/**	<p>Creates a parameter element in XML format from the fields
	of the request.
	</p>
	@return	List holding the login parameter element
	@exception		FailedRequestException raised if there is a problem
 */
public List paramsToXML() throws FailedRequestException{

	List params = new ArrayList();
	String username = getUsername();
	// The getters read from the LoginAttempt, so null here means a setter was given null.
	if (username == null)
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "username was null");
	Element usernameEl = new Element("username");
	usernameEl.addContent(username);
	String password = getPassword();
	if (password == null)
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "password was null");
	Element passwordEl = new Element("password");
	passwordEl.addContent(password);
	Element loginEl = new Element("login");
	loginEl.addContent(usernameEl);
	loginEl.addContent(passwordEl);
	params.add(loginEl);

	return params;
	}


/**	<P>Takes the XML from the response message and turns it into a
	response object.
	</P>
	@param	returnValues	XML Element of the Mediation message.  Response fields are populated from this XML
	@return					LoginResponse object
	@exception		FailedRequestException raised if there is a problem
 */
protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException {
	LoginResponse response = new LoginResponse();
	if (returnValues==null) return response;

	// Each field is set only when its element is present, so the getters return null for an absent
	// one.
	String token = returnValues.getChildTextTrim("authentication_token");
	if (token!=null) response.setAuthToken(token);

	String exp = returnValues.getChildTextTrim("token_expiration");
	if (exp!=null) response.setTokenExpiration(exp);

	return response;
	}

public static final String LOGIN_PARM_NAME = "login";

public static final String REQUEST_TYPE = "authentication_login";

}
