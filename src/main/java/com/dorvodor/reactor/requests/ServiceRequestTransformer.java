/*
 * Turns incoming ServiceRequestObj requests into ReactorRequest objects, choosing one transformer
 * per request type from a shared static map keyed by the request's type string. initialize() must
 * run first: it logs in to get an authentication token and then fills the map, and until then the
 * map is empty, so every transform() call throws. transform() looks up the entry and lets it build
 * the request. It then renews the token once half its lifetime has passed, stamps the token on the
 * request and copies every service parameter onto it. The token, login details, token time and map
 * are static, so all callers share them.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.frontDesk.FrontDeskRequestHandler;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.authentication.AuthenticationServiceBean;
import com.dorvodor.reactor.services.authentication.AuthenticationServiceWrapper;
import com.dorvodor.reactor.services.authentication.LoginAttempt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * For dealing with the transform of ServiceRequestObj objects into
 * component ReactorRequest objects.
 **/
public abstract class ServiceRequestTransformer {

	/**
	 * Starts empty and holds the last token stored by initializeAuthenticationToken or
	 * setAuthenticationToken; setAuthenticationToken alone leaves tokenTime unchanged.
	 */
	protected static String authenticationToken = "";
	/** The login initialize() was given, and when its token was stored */
	protected static String username, password;
	/**
	 * Milliseconds from System.currentTimeMillis() when the current token was obtained by login;
	 * zero until the first login.
	 */
	protected static long tokenTime;
	/**
	 * Maps a request type string to the transformer instance that builds requests of that type; it
	 * stays empty until initializeTransformers replaces it.
	 */
	protected static Map   transformers         = new HashMap();
	public static String getAuthenticationToken(){
		return authenticationToken;
	}
	public static Map getTransformers(){
		return transformers;
	}
	public static void setAuthenticationToken (String token){
		authenticationToken = token;
	}
	public static void setTransformers(Map newTransformers){
		transformers = newTransformers;
	}


	/**
	 * Stores the login first so transform() can renew the token later, then logs in; if the login
	 * throws, initializeTransformers is never reached and the map stays as it was.
	 */
	public static void initialize( String username, String password )
		throws Exception
	{
		ServiceRequestTransformer.username = username;
		ServiceRequestTransformer.password = password;
		initializeAuthenticationToken( username, password );
		initializeTransformers();
	}

	public static ReactorRequest transform(ServiceRequestObj serviceRequest)
		throws Exception
	{
		// The service request's type is the map key; an unknown type, or any type before
		// initialize(), gives null.
		ServiceRequestTransformer transformer = 
			(ServiceRequestTransformer) getTransformers().get( serviceRequest.getType() );

		if ( transformer == null )
			throw new Exception("No transformer for request type: "+ serviceRequest.getType() );

		// The subclass builds a bare request; the token and parameters are added below, so
		// createReactorRequest need not handle them.
		ReactorRequest reactorRequest = transformer.createReactorRequest( serviceRequest );
		// the front desk refuses a token past its lifetime: log in again half way through it
		if ( username != null && System.currentTimeMillis() - tokenTime > AuthenticationServiceBean.TOKEN_LIFETIME / 2 )
			initializeAuthenticationToken( username, password );
		// When the check above fired, the token set here is the renewed one; e.g. if the lifetime
		// were 60000 ms, a call 30001 ms after login logs in again first, while before
		// initialize() username is null and no login is tried.
		reactorRequest.setAuthToken( getAuthenticationToken() );
		
		// Every parameter is copied under its own name, including the "type" parameter that the
		// query transformer already read to pick its class.
		Iterator parameterNameIterator = serviceRequest.getParameterNames().iterator();
		while ( parameterNameIterator.hasNext() ) {
			String parameterName = (String) parameterNameIterator.next();
			Object parameterValue = serviceRequest.getParameter(parameterName);		
			reactorRequest.setParameter(parameterName, parameterValue);
		}		

		return reactorRequest;
	}


	protected abstract ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest);

	/**
	 * Creates a new handler on every call; none is kept in the shared state.
	 */
	protected static FrontDeskRequestHandler getFrontDeskRequestHandler(){
		return new FrontDeskRequestHandler();
	}

	/**
	 * Logs in through AuthenticationServiceWrapper directly rather than through transform(),
	 * sending an "authentication_login" request with the username as its second constructor
	 * argument and a LoginAttempt under "login". A failed response, or one lacking a String
	 * "authentication_token", throws and leaves the previous token and tokenTime in place; only
	 * success replaces both.
	 */
	protected static void initializeAuthenticationToken(String username, String password)
		throws Exception
	{
		ServiceRequestObj serviceRequest = new ServiceRequestObj("authentication_login", username);
		serviceRequest.setParameter("login", new LoginAttempt(username, password));

		AuthenticationServiceWrapper authServiceWrapper = new AuthenticationServiceWrapper();

		ServiceResponseObj serviceResponse = authServiceWrapper.handleRequest(serviceRequest);
		
		if ( serviceResponse.failed() )
			throw new Exception("Unable to login (response code="+serviceResponse.getCodeNumber()+")");

		String authToken = (String) serviceResponse.getReturnValue("authentication_token", String.class);

		if ( authToken != null ) {
			setAuthenticationToken( authToken );
			tokenTime = System.currentTimeMillis();
		} else
			throw new Exception("Unable to get authentication token from response ("
								+serviceResponse+")");
	}

	/**
	 * Builds a new map in a local variable and installs it with a single setTransformers call at
	 * the end, replacing any earlier map rather than adding to it. Keys are request type strings;
	 * "process_object_set_acl" and "process_command_set" equal the REQUEST_TYPE constants of
	 * SetACL and SetObjects. Every transformer but the query one ignores the service request and
	 * returns a fresh, empty request.
	 */
	protected static void initializeTransformers(){

		Map transformers = new HashMap();

		transformers.put("process_command_add_status",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new AddStatus();
							 }
						 });

		transformers.put("process_command_clone_instance",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new CloneInstance();
							 }
						 });

		transformers.put("process_command_create",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Create();
							 }
						 });

		transformers.put("process_command_delete",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Delete();
							 }
						 });

		transformers.put("process_object_get",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Get();
							 }
						 });

		transformers.put("process_object_get_operand_ids_by_label_and_value",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new GetOperandIdsByLabelAndValue();
							 }
						 });

		transformers.put("process_object_get_process_ids_for_operands_by_label_and_value",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new GetProcessIdsForOperandsByLabelAndValue();
							 }
						 });

		transformers.put("process_command_lock",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Lock();
							 }
						 });

		transformers.put("process_command_unlock",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Unlock();
							 }
						 });

		transformers.put("authentication_login",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Login();
							 }
						 });

		transformers.put("authentication_logout",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Logout();
							 }
						 });

		// The five query kinds share the request type "process_object_query" and differ in the
		// "type" parameter, which picks the request class.
		transformers.put("process_object_query",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 // The checks run in order and the first match wins; a missing
								 // "type" parameter (null) or an unrecognised value matches none
								 // of the equals calls and yields a QueryGeneral.
								 Object type = serviceRequest.getParameter(QueryGeneral.TYPE_PARM_NAME);
								 if (QueryAllObjects.ALL_OBJECTS.equals(type))
									 return new QueryAllObjects();
								 if (QueryProcesses.PROCESSES.equals(type))
									 return new QueryProcesses();
								 if (QueryProcessTree.PROCESS_TREE.equals(type))
									 return new QueryProcessTree();
								 if (WorklistQuery.WORKLIST_QUERY.equals(type))
									 return new WorklistQuery();
								 return new QueryGeneral();
							 }
						 });

		transformers.put("process_command_purge",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Purge();
							 }
						 });

		transformers.put("process_command_remove_status",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new RemoveStatus();
							 }
						 });

		transformers.put("process_object_set_acl",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new SetACL();
							 }
						 });

		transformers.put("process_command_set",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new SetObjects();
							 }
						 });

		transformers.put("process_command_start",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Start();
							 }
						 });

		transformers.put("process_command_stop",
						 new ServiceRequestTransformer() {
							 protected ReactorRequest createReactorRequest(ServiceRequestObj serviceRequest){
								 return new Stop();
							 }
						 });

		

		setTransformers(transformers);
	}

}
