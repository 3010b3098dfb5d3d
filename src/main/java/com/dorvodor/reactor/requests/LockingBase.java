package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.xml.ACEBuilder;
import com.dorvodor.reactor.processMediation.xml.ACEConstructionException;
import com.dorvodor.reactor.processMediation.xml.ACEOutputter;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/** A LockingBase is the base class from which Lock and Unlock requests
	derive.
 */
public abstract class LockingBase extends ReactorRequest {

/**	Identifies the process element that this request will
	operate on.   Sets the object id parameter for the request.
 *	@param id ReactorObjectId object to identify the process element that this request will act upon
 */
public void setObjectId(ReactorObjectId id) {
	// Object id and label path are kept mutually exclusive: setting a non-null id clears the label
	// path, and the label path setter clears the id in turn. The null check stops the two setters
	// calling each other without end.
	setParameter (OBJECT_ID_PARM_NAME, id);
	if (id==null) return;
	setObjectLabelPath(null);
	}

/**	Returns the object id for identifying the process element that will be affected by this request.
	@return Object that has the reactor object id
 */
public ReactorObjectId getObjectId() {
	return (ReactorObjectId) getParameter(OBJECT_ID_PARM_NAME, ReactorObjectId.class);
	}

/**	Sets the label path of the process element that will be affected by this request.
	@param lp Label path object that is set
 */
public void setObjectLabelPath(LabelPath lp) {
	// A non-null label path clears the object id; a null one only clears itself.
	setParameter (OBJECT_LP_PARM_NAME, lp);
	if (lp==null) return;
	setObjectId(null);
	}

/**	Returns the label path of the object that will be affected by this request.
 *	@return LabelPath object that is the label path of the process element
 */
public LabelPath getObjectLabelPath() {
	return (LabelPath) getParameter(OBJECT_LP_PARM_NAME, LabelPath.class);
	}

/** Sets the lock access control entry parameter for this request.
	@param ace ACE object
 */
public void setLockACE(ACE ace) {
	setParameter (LOCK_ACE_PARM_NAME, ace);
	}

/**	Returns an access control entry parameter for this request.
 *	@return Returns ACE object parameter
 */
public ACE getLockACE() {
	return (ACE) getParameter(LOCK_ACE_PARM_NAME, ACE.class);
	}

/**	Sets the externally visible 'eligible' status role for this request...
	the audience for external status changes.
	@param role String parameter to set the role
 */
public void setEligibleRole(String role) {
	setParameter (ELIGIBLE_ROLE_PARM_NAME, role);
	}

/** Returns the role parameter for the request
 */
public String getEligibleRole() {
	return (String) getParameter(ELIGIBLE_ROLE_PARM_NAME, String.class);
	}

/**	Sets the externally visible 'standby' role for this request...
	the audience that has limited access to the contents of a process
	object, but has 'awareness' of as 'work done before and considered
	eligible now'.
	@param role String parameter to set the role
 */
public void setStandbyRole(String role) {
	setParameter (STANDBY_ROLE_PARM_NAME, role);
	}

/** Returns the standby role parameter for this request
	@return Returns String parameter for the standby role
 */
public String getStandbyRole() {
	return (String) getParameter(STANDBY_ROLE_PARM_NAME, String.class);
	}

/**	Identifies the status that this lock request will initiate with.
	Sets the status id parameter for the request.
	@param id ReactorObjectId object to identify the status
 */
public void setStatusId(ReactorObjectId id) {
	// Status id and status label path are exclusive in the same way as the object id and label
	// path.
	setParameter (STATUS_ID_PARM_NAME, id);
	if (id==null) return;
	setStatusLabelPath(null);
	}

/**	Returns the id for the object that identifes the status for this request
	@return ReactorObjectId parameter for the request
 */
public ReactorObjectId getStatusId() {
	return (ReactorObjectId) getParameter(STATUS_ID_PARM_NAME, ReactorObjectId.class);
	}

/**	Sets the label path of the status which will be initiate the object
	@param lp   LabelPath of the status for this request
 */
public void setStatusLabelPath(LabelPath lp) {
	// A non-null status label path clears the status id.
	setParameter (STATUS_LP_PARM_NAME, lp);
	if (lp==null) return;
	setStatusId(null);
	}

/**	Returns the label path of the status which will be initiate the object
	@return LabelPath of the status for this request
 */
public LabelPath getStatusLabelPath() {
	return (LabelPath) getParameter(STATUS_LP_PARM_NAME, LabelPath.class);
	}

/**	Parses the parameters from the given XML Element
 *	and sets the parameter data
 *
 *	@param			params		Element object containing parameters  
 *	@param			mapper		Label/Node Id mapper
 *	@exception 		FailedRequestException	Error in parsing throws FailedRequestException
 */
protected void parseParameters(
	Element params, LabelPathToIdMapper mapper
	) throws FailedRequestException {

	if (params==null) throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");

	// The object_reference element must be present even though the id or label path is read from
	// params itself.
	Element objRefElem = params.getChild(
		"object_reference",
		ReactorNamespaces.REACTOR_COMMON
		);
	if (objRefElem == null) {
		throw new FailedRequestException(
			Responses.CODE404_BAD_PARAMETERS,
			"object_reference was missing from request parameters"
			);
		}

	// Ok, the request addressed an object to be locked via some means, we can now proceed to interpret that
	// addressing information (from the parameters handed in)
	ReactorObjectId procId = getObjectId(params);
	// A label path is read only when no id is found; when neither is found the request fails with
	// 404.
	LabelPath lp = null;
	if (procId == null) {
		lp = getLabelPath(params);
		if (lp == null) {
			throw new FailedRequestException(
				Responses.CODE404_BAD_PARAMETERS,
				"The request did not include a properly formatted label path or id for " + 
				"the object with an ACE to lock.")
				;
			}
		// *** the label path ought to be mapped into an id
		}

	ACE lockACE = null;
	Element aceElem = params.getChild(
		"ace",
		ReactorNamespaces.REACTOR_COMMON
		);
	if (aceElem == null) {
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "ace was missing from request parameters");
		}
	ACEBuilder aceBuilder = new ACEBuilder();
	try {
		lockACE = aceBuilder.build(aceElem);
	} catch (ACEConstructionException err) {
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not parse lock ACE: " + err.getMessage());
		}

	String eligibleRole = null;
	// Unlike object_reference and ace, the role and status children are looked up without the
	// common namespace.
	Element eligibleElem = params.getChild("eligible_role");
	if (eligibleElem != null)
		eligibleRole = eligibleElem.getTextTrim();

	String standbyRole = null;
	Element standbyElem = params.getChild("standby_role");
	// A standby role is only accepted alongside an eligible role; an empty eligible_role element
	// counts as present, since its trimmed text is an empty string.
	if (standbyElem != null) {
		if (eligibleRole == null)  {
			throw new FailedRequestException(
				Responses.CODE404_BAD_PARAMETERS,
				"standby role was specified without any eligible role"
				);
			}
		standbyRole = standbyElem.getTextTrim();
		}

	ReactorObjectId statusId = null;
	LabelPath statusLabelPath = null;
	Element statusElem = params.getChild("status");
	if (statusElem != null) {
		// A status element holding neither an id nor a label path leaves both status fields null.
		statusId = getObjectId(statusElem);
		if (statusId == null)
			statusLabelPath = getLabelPath(statusElem);
			// the label path ought to be mapped into an id
		}

	// store the parsed arguments
	setObjectId(procId);
	setObjectLabelPath(lp);
	setLockACE(lockACE);
	setEligibleRole(eligibleRole);
	setStandbyRole(standbyRole);
	// The same order applies to the status id and status label path.
	setStatusId(statusId);
	setStatusLabelPath(statusLabelPath);

	}

/**	Converts the parameters from the request object to the XML format
 *
 *	@return			XML Element object representing parameters
 *	@exception 		FailedRequestException raised when there is a problem
 */
protected List paramsToXML() throws FailedRequestException{

	List params = new ArrayList();
	ReactorObjectId objectId = getObjectId();
	LabelPath objectLabelPath = getObjectLabelPath();

	// add the object reference...
	if (objectId == null && objectLabelPath == null)
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no object specified");
	Element objectRef = makeReferenceElement(
		objectId, objectLabelPath
		);
	if (objectRef != null)
		params.add(objectRef);

	// add the lock ace...
	ACE lockACE = getLockACE();
	if (lockACE == null) {
		throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no lock ACE specified");
		}
	ACEOutputter aceOutputter = new ACEOutputter();
	params.add( aceOutputter.outputElement(lockACE));

	// add the eligible role (if any)
	String eligibleRole = getEligibleRole();
	if (eligibleRole != null) {
		Element eligibleEl = new Element("eligible_role");
		eligibleEl.addContent(eligibleRole);
		params.add(eligibleEl);
		}

	// add the standby role (if any)
	String standbyRole = getStandbyRole();
	if (standbyRole != null) {
		Element standbyEl = new Element("standby_role");
		standbyEl.addContent(standbyRole);
		params.add(standbyEl);
		}

	// add the status reference...
	ReactorObjectId statusId = getStatusId();
	LabelPath statusLabelPath = getStatusLabelPath();
	// The status element is written only when a status id or label path is set.
	if (statusId != null || statusLabelPath != null) {
		Element statusRef = makeReferenceElement(statusId, statusLabelPath);
		Element statusEl = new Element("status");
		if (statusRef != null)
			statusEl.addContent(statusRef);
		params.add(statusEl);
		}

	return params;
	}


public static final String OBJECT_ID_PARM_NAME = "objectId";
public static final String OBJECT_LP_PARM_NAME = "objectLabelPath";
public static final String LOCK_ACE_PARM_NAME = "lockAce";
public static final String ELIGIBLE_ROLE_PARM_NAME = "eligibleRole";
public static final String STANDBY_ROLE_PARM_NAME = "standbyRole";
public static final String STATUS_ID_PARM_NAME = "statusId";
public static final String STATUS_LP_PARM_NAME = "statusLabelPath";

}
