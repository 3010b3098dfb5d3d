package com.dorvodor.reactor.frontDesk;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.Startup;
import com.dorvodor.reactor.StartupException;
import com.dorvodor.reactor.requests.AddStatus;
import com.dorvodor.reactor.requests.AddStatusResponse;
import com.dorvodor.reactor.requests.CloneInstance;
import com.dorvodor.reactor.requests.CloneInstanceResponse;
import com.dorvodor.reactor.requests.Create;
import com.dorvodor.reactor.requests.CreateResponse;
import com.dorvodor.reactor.requests.Delete;
import com.dorvodor.reactor.requests.DeleteResponse;
import com.dorvodor.reactor.requests.Get;
import com.dorvodor.reactor.requests.GetOperandIdsByLabelAndValue;
import com.dorvodor.reactor.requests.GetOperandIdsByLabelAndValueResponse;
import com.dorvodor.reactor.requests.GetProcessIdsForOperandsByLabelAndValue;
import com.dorvodor.reactor.requests.GetProcessIdsForOperandsByLabelAndValueResponse;
import com.dorvodor.reactor.requests.GetResponse;
import com.dorvodor.reactor.requests.GetUser;
import com.dorvodor.reactor.requests.GetUserResponse;
import com.dorvodor.reactor.requests.Lock;
import com.dorvodor.reactor.requests.LockResponse;
import com.dorvodor.reactor.requests.Login;
import com.dorvodor.reactor.requests.LoginResponse;
import com.dorvodor.reactor.requests.Logout;
import com.dorvodor.reactor.requests.LogoutResponse;
import com.dorvodor.reactor.requests.QueryGeneral;
import com.dorvodor.reactor.requests.QueryRequest;
import com.dorvodor.reactor.requests.QueryResponse;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.requests.RemoveStatus;
import com.dorvodor.reactor.requests.RemoveStatusResponse;
import com.dorvodor.reactor.requests.SetACL;
import com.dorvodor.reactor.requests.SetACLResponse;
import com.dorvodor.reactor.requests.SetObjects;
import com.dorvodor.reactor.requests.SetObjectsResponse;
import com.dorvodor.reactor.requests.Start;
import com.dorvodor.reactor.requests.StartResponse;
import com.dorvodor.reactor.requests.Stop;
import com.dorvodor.reactor.requests.StopResponse;
import com.dorvodor.reactor.requests.Unlock;
import com.dorvodor.reactor.requests.UnlockResponse;
import com.dorvodor.reactor.requests.WorklistQuery;
import com.dorvodor.reactor.requests.WorklistQueryResponse;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.authentication.AuthToken;
import com.dorvodor.util.Assert;
import com.dorvodor.util.AssertionException;

import java.util.Hashtable;
import java.util.Iterator;

import javax.ejb.EJBContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handle the requests that come to the server by
 * sending them to the appropriate service. Also keep
 * server startup state and, if the server hasnt yet been
 * started, do the startup.
 */
public class FrontDeskRequestHandler
{
	/** Stores handlers for each request. 
	* The keys are request names
	* and values are the names of services used to
	* fulfill those requests */
	private static Hashtable handlers = new Hashtable();
	/**
	 * A non-null value means the server is not running yet or its last startup failed. It starts
	 * out non-null, so the first request triggers startup, and only a successful startServer sets
	 * it to null.
	 */
	private static String startupErrorMessage = "";

/* Start of name constants */
    
	private static final String AS = "AuthenticationService";
	private static final String PCS = "ProcessCommandService";
	private static final String POS = "ProcessObjectService";
	private static final String TS = "TimerService";
	private static final String DS = "DirectoryService";
	
	/* End of name constants */

	
	static
	{
		// Keys must equal the request type strings exactly. A type missing here is rejected with
		// 405 even if createResponse knows its class. The table is filled once, when the class
		// loads.
		handlers.put("authentication_login", AS);
		handlers.put("authentication_logout", AS);		
		handlers.put("process_command_add_status", PCS);
		handlers.put("process_command_clone_instance", PCS);
		handlers.put("process_command_create", PCS);
		handlers.put("process_command_delete", PCS);
		handlers.put("process_command_purge", PCS);
		handlers.put("process_command_remove_status", PCS);
		handlers.put("process_command_set", PCS);
		handlers.put("process_command_start", PCS);		
		handlers.put("process_command_stop", PCS);
		handlers.put("process_command_lock", PCS);
        handlers.put("process_command_unlock", PCS);
		handlers.put("process_object_set_acl", POS);
		handlers.put("process_object_get", POS);
		handlers.put("process_object_query", POS);
        handlers.put("process_object_get_operand_ids_by_label_and_value", POS);
		handlers.put("process_object_get_process_ids_for_operands_by_label_and_value", POS);
		handlers.put("timer_ping", TS);
		handlers.put("directory_get_user", DS);
    }

	private static Log log = LogFactory.getLog (FrontDeskRequestHandler.class);

	protected EJBContext ejbContext;


	/**
	* Set the EJB context for the class
	*/
    public void setEJBContext(EJBContext context)
	{
		this.ejbContext = context;
    }

	/**
	* Entry point for all front desk requests
	*/
	public ReactorResponse handleRequest(ReactorRequest request)
	{
		try
		{
			checkPreconditions(request);
			// a login has no token yet; every other request is checked and its user handed on
			String userID = "";
			// A login carries no token yet, so it skips authentication and goes on with an empty
			// user ID. Every other type must authenticate first.
			if (!Login.REQUEST_TYPE.equals(request.getRequestType()))
				userID = checkAuthentication(request.getAuthToken());
			if (log.isDebugEnabled ())
			    log.debug ("Handling request '" + request.getRequestType() + "'.");

			ReactorResponse response = fulfillRequest(request, userID);

			// A null response raises AssertionException, which the handler below turns into a 505
			// response.
			Assert.check(response != null, "response is null");

			if (log.isDebugEnabled ())
			    log.debug ("Done handling request '" + request.getRequestType() + "'.");

			return response;
		}
		catch(FailedRequestException e)
		{
			// The response built when fail was called is sent back as is, so its code and details
			// reach the caller unchanged.
			ReactorResponse r = e.getResponseObj();
			log.error ("Failed request: " + r);
			return r;
		}
		catch(AssertionException a)
		{
			// Listed before the general Exception handler so assertion failures report 505 rather
			// than 500.
			ReactorResponse r = new ReactorResponse(Responses.CODE505_FAILED_ASSERTION, a);
			log.error (Localizer.localize ("LsBpmErrors",
                                           "error.failedAssertion.txt"), a);
			return r;
		}
		catch(Exception ex)
		{
			ReactorResponse r = new ReactorResponse(Responses.CODE500_INTERNAL_ERROR, ex);
			log.error (Localizer.localize ("LsBpmErrors",
                                           "error.uncaughtException.txt"), ex);
			return r;
		}
		catch(Error er)
		{
			// log and rethrow to the container
			log.error (Localizer.localize ("LsBpmErrors",
                                           "error.errorToRequestHandler.txt"), er);
			// Errors are not turned into responses. They are logged and thrown on to the
			// container.
			throw (Error) er.fillInStackTrace();
		}
	}



	/** Do the work needed to make sure the server is ready to
	 * process commands: validate the request type and, if the
	 * server has not been started successfully yet, start it.
	 */
	private void checkPreconditions(ReactorRequest request)
		throws FailedRequestException
	{
		// A null request fails this assertion, so the caller gets a 505 response, not a
		// NullPointerException.
		Assert.check(request != null, "request to FrontDeskRequestHandler was null");

		String requestType = request.getRequestType();
		if (requestType == null || requestType.equals(""))
			fail(Responses.CODE405_BAD_REQUEST_TYPE, "empty request type");

		// While startup keeps failing, each request tries it again, and each one is rejected with
		// 502 until a startup succeeds.
		if (startupErrorMessage != null) // server not started yet, or last startup failed
		{
			// the reset of this state happens at the successful end of startServer.
			// If the startup fails, the request is rejected and the startup error reported.
			startServer();
			if (startupErrorMessage != null)
				fail(Responses.CODE502_SERVICE_NOT_INITIALIZED, "LegaSuite BPM Server startup failed: " + startupErrorMessage);
		}
	}


	 /** Send an admin request to check the license. */
	private void checkLicense()
		throws FailedRequestException
	{
		ServiceRequestObj request = new ServiceRequestObj("admin_check_license", null);
		ServiceResponseObj response = request.send("AdminService");
		if (response.failed())
		{
			log.error (Localizer.localizeWithParams ("LsBpmErrors",
                                                     "error.lincenseCheckFail.fmt", response));

			fail(response.getCodeNumber(), "License check failed: " + response.getDebugInfo());
		}
	}

	/** Will return the authenticated user's name */
	private String checkAuthentication(String token)
		throws FailedRequestException
	{
		// A missing or empty token fails with 410 without calling the authentication service.
		if(token == null || token.equals(""))
			fail(Responses.CODE410_UNAUTHORIZED, "Request did not include an authentication token.");

		//send the request to the AuthenticationService
		ServiceRequestObj req = new ServiceRequestObj("authentication_get_login_info", null);

		req.setParameter("authentication_token", token);
		ServiceResponseObj res = req.send(AS);

		if (res.failed())
		{
			// If the Authentication server chokes, return a 412.
			// If it gets an authentication error, return a 410.
			if(res.getCodeNumber() >= 500)  // internal server error
				fail(Responses.CODE412_LOGIN_FAILED_FROM_SERVER_CONFIG, res.getDebugInfo());
			else	// alleged failed authetication
				fail(Responses.CODE410_UNAUTHORIZED, res.getDebugInfo());
			// fail always throws, so this is never reached.
			return null;
		}

		AuthToken authToken = (AuthToken)res.getReturnValue
			("token", AuthToken.class);
		// A missing identity fails with 410 rather than a NullPointerException on the next line.
		if (authToken == null)
			fail(Responses.CODE410_UNAUTHORIZED, "no identity was found for the token");
		String userID = authToken.getUserName();

		if (log.isDebugEnabled ())
		    log.debug ("Authenticated request from user: " + userID);

		return userID;
	}

	/**
	* Relays the request to the appropriate service
	*/
	private ReactorResponse fulfillRequest (ReactorRequest originalRequest,
                                     String userID)
		throws FailedRequestException
	{
		String rt = originalRequest.getRequestType();

		Assert.check(rt != null, "Request type was null");
		
		// Unknown types stop here, before any parameters are copied or a service is called.
		String sn = (String)handlers.get(rt);
		if (sn == null)
			fail(Responses.CODE405_BAD_REQUEST_TYPE, "Request type '" + rt + "' is not an " +
						  "exposed request type." + " [" + handlers + "]");

		// create a request
		ServiceRequestObj request = new ServiceRequestObj(rt, userID);

		// set the parameters from the originalRequest to this new request
		Iterator i = originalRequest.getParameterNames().iterator();
		// Every parameter is copied by name with its value unchanged; nothing is filtered or
		// checked here.
		while(i.hasNext())
		{
			String name = (String) i.next();
			request.setParameter(name, 
								 originalRequest.getParameter(name));
		}


		// send the request to the appropriate server
		ServiceResponseObj response = request.send(sn);
		
		// Request doesn't know what it wants back,
		// but the FrontDeskRequestHandler does
		// We make a response object that is of the
		// original request going through
		ReactorResponse finalResponse = createResponse(originalRequest,
                                                         response.getCodeNumber(),
                                                         response.getDebugInfo());
		
		// Set the response's return values from the service response
		Hashtable rvs = response.getReturnValues();
		// The service's return values are handed on as one table.
		finalResponse.setReturnValues(rvs);
									  
		return finalResponse;
	}
	
	/**
	* Creates a new response object for a ReactorRequest
	*/
	protected ReactorResponse createResponse(ReactorRequest request,
                                       int codeNumber,
                                       String debugInfo)
	{
		// The first matching test wins. If one request class extends another, the subclass test
		// must come first or it gets the parent's response type.
		if( request instanceof WorklistQuery )
		{
			return new WorklistQueryResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof AddStatus )
		{
			return new AddStatusResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof CloneInstance )
		{
			return new CloneInstanceResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof Create )
		{
			return new CreateResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof Delete )
		{
			return new DeleteResponse(codeNumber, debugInfo);
		}

		if( request instanceof Get )
		{
			return new GetResponse(codeNumber, debugInfo);
		}

		if( request instanceof GetOperandIdsByLabelAndValue )
		{
			return new GetOperandIdsByLabelAndValueResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof GetProcessIdsForOperandsByLabelAndValue)
		{
			return new GetProcessIdsForOperandsByLabelAndValueResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof GetUser )
		{
			return new GetUserResponse(codeNumber, debugInfo);
		}
				
		if( request instanceof Lock )
		{
			return new LockResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof Login )
		{
			return new LoginResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof Logout )
		{
			return new LogoutResponse(codeNumber, debugInfo);
		}

		if( request instanceof QueryRequest )
		{
			return new QueryResponse(codeNumber, debugInfo);
		}

		// QueryRequest and QueryGeneral both get a QueryResponse.
		if( request instanceof QueryGeneral )
		{
			return new QueryResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof RemoveStatus )
		{
			return new RemoveStatusResponse(codeNumber, debugInfo);
		}

		if( request instanceof SetACL )
		{
			return new SetACLResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof SetObjects )
		{
			return new SetObjectsResponse(codeNumber, debugInfo);
		}

		if( request instanceof Start )
		{
			return new StartResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof Stop )
		{
			return new StopResponse(codeNumber, debugInfo);
		}
		
		if( request instanceof Unlock )
		{
			return new UnlockResponse(codeNumber, debugInfo);
		}
						
		// Request classes with no test here get a plain ReactorResponse with the same code.
		return new ReactorResponse(codeNumber, debugInfo);
	}
	
	/**
	* Used to make sure Reactor Server has Started.
	* Fails with code 502 if the server does not start.
	*/
	public synchronized void startReactor() throws FailedRequestException
	{
		// Goes through the same startup path as the first request, so a successful earlier start
		// makes this a no-op.
		startServer();
		if (startupErrorMessage != null)
			fail(Responses.CODE502_SERVICE_NOT_INITIALIZED, "Reactor Server startup failed: " + startupErrorMessage);
	}
	
	private synchronized static void startServer()
	{
		// Checked again under the class lock, because callers test the state before entering.
		if(startupErrorMessage == null) return; // already started
		log.info ("Starting LegaSuite BPM Server...");
		try {
			Startup.start();
		} catch (StartupException e) {
			log.error (Localizer.localize ("LsBpmErrors",
                                           "error.serverStartup.txt"), e);
			// Leaving the message non-null makes the next request try startup again.
			startupErrorMessage = "LegaSuite BPM Server startup failed "  +
					  e.getMessage ();
			return;
		} catch (Exception e) {
			log.error (Localizer.localize ("LsBpmErrors",
                                           "error.sendStartupRequest.txt"), e);
			startupErrorMessage = "Exception sending Server startup request " +
					 e.getMessage();
			return;
		} catch (Error er) {
			log.error (Localizer.localize ("LsBpmErrors",
                                           "error.serverStartup.txt"), er);
			// The message is set before rethrowing, so later requests still see startup as not
			// done.
			startupErrorMessage = "Error starting server: " + er;
			throw (Error) er.fillInStackTrace();
		}
	
		log.info("LegaSuite BPM Server started");
		// remove the start-up error state, so later requests are allowed through
		startupErrorMessage = null;

	}
	/** Convenience method to throw exception with a particular
	 * error code number back to the user. */
	private void fail(int code, String details)
	throws FailedRequestException
	{
		throw new FailedRequestException(code, details);
	}

}
