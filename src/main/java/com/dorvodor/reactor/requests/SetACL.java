/*
 * Carries a request to replace the access control list of one process or object, and converts it
 * to and from XML parameter elements. The target is named either by a ReactorObjectId or by a
 * LabelPath, and the two setters clear each other so at most one is held. paramsToXML writes the
 * reference, the ACL and a type element, and parseParameters reads the same three back, defaulting
 * a missing type to "object". parseReturnValues ignores its argument and returns a success
 * response.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.processMediation.xml.ACLBuilder;
import com.dorvodor.reactor.processMediation.xml.ACLOutputter;
import com.dorvodor.reactor.processMediation.xml.ProcessMediationObjectConstructionException;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * This request handles the setting of access control lists
 * for processes and objects.
 **/

public class SetACL extends ReactorRequest {

	/**
	 * These are the parameter names for the target, its kind and the new ACL; REQUEST_TYPE matches
	 * the transformer key "process_object_set_acl".
	 */
	public static final String ID_PARM_NAME         = "id";
	public static final String LABEL_PATH_PARM_NAME = "labelPath";
	public static final String TYPE_PARM_NAME       = "type";
	public static final String ACL_PARM_NAME        = "acl";
	public static final String REQUEST_TYPE         = "process_object_set_acl";

	public SetACL(){
		setRequestType(REQUEST_TYPE);
	}

	public SetACL(String authToken){
		setRequestType(REQUEST_TYPE);
		setAuthToken( authToken );
	}

	/**
	 * Setting a non-null id clears the label path; the call to setObjectLabelPath passes null,
	 * which returns at once, so the two setters never loop.
	 */
	public void setObjectId(ReactorObjectId id){
		setParameter(ID_PARM_NAME, id);

		if ( id == null )
			return;
		else
			setObjectLabelPath(null);
	}

	public ReactorObjectId getObjectId(){
		return (ReactorObjectId) getParameter(ID_PARM_NAME, ReactorObjectId.class);
	}

	public void setType(Class type){
		setParameter(TYPE_PARM_NAME, type);
	}

	public Class getType(){
		return (Class) getParameter(TYPE_PARM_NAME, Class.class);
	}

	/**
	 * Mirrors setObjectId: a non-null label path clears the id, and null only clears this
	 * parameter.
	 */
	public void setObjectLabelPath(LabelPath lp){
		setParameter(LABEL_PATH_PARM_NAME, lp);

		if ( lp == null )
			return;
		else
			setObjectId(null);
	}

	public LabelPath getObjectLabelPath(){
		return (LabelPath) getParameter(LABEL_PATH_PARM_NAME, LabelPath.class);
	}

	public ACL getNewACL(){
		return (ACL) getParameter(ACL_PARM_NAME, ACL.class);
	}

	public void setNewACL(ACL newACL){
		setParameter(ACL_PARM_NAME, newACL);
	}

	
	/**
	 * Convert our parameter set to xml for transmission to the server.
	 */
	public List paramsToXML()
		throws FailedRequestException
	{
		List params = new ArrayList();

		ReactorObjectId processId = getObjectId();
		LabelPath processLabelPath = getObjectLabelPath();

		if ( processId == null && processLabelPath == null )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no process specified");

		// If makeReferenceElement returns null, no reference element is written and the ACL
		// element comes first.
		Element processRef = makeReferenceElement(processId, processLabelPath);
		if ( processRef != null )
			params.add(processRef);

		ACL newACL = (ACL) getParameter(ACL_PARM_NAME, ACL.class);

		if ( newACL == null )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no ACL specified");

		Element acl = (new ACLOutputter()).outputElement( newACL );
		params.add(acl);

		// A type left unset is sent as "object". Object and ProcessMediationObject are both
		// written as "object", which parseParameters reads back as Object.class. Any other class,
		// including a subclass of a listed one since == is used, throws.
		Class  typeClass = getType();
		
		if ( typeClass == null )
			typeClass = Object.class;

		String typeString = null;
		
		if ( typeClass == com.dorvodor.reactor.processMediation.Process.class )
			typeString = "process";
		else if ( typeClass == Operand.class )
			typeString = "operand";
		else if ( typeClass == Status.class )
			typeString = "status";
		else if ( typeClass == Policy.class )
			typeString = "policy";
		else if ( typeClass == Object.class )
			typeString = "object";
		else if ( typeClass == ProcessMediationObject.class )
			typeString = "object";
		else
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "type was not specified");

		// The type element is added last, after the reference and ACL elements, and has no
		// namespace.
		Element typeEl = new Element("type");
		typeEl.addContent(typeString);
		params.add(typeEl);

		return params;
	}

	/**
	 * Read the parameter set off of the parameter element provided by the caller
	 */
	protected void parseParameters(Element params, LabelPathToIdMapper mapper)
		throws FailedRequestException
	{
		if ( params == null )
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");

		// The id is tried first and the label path is read only when no id is found, so a
		// parameter element holding both yields the id alone.
		ReactorObjectId id = getObjectId(params);
		LabelPath labelPath = null;
		if ( id == null )
			labelPath = getLabelPath(params);

		if ( id == null && labelPath == null )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not get object reference");

		// The ACL element is looked up in the REACTOR_COMMON namespace, while the "type" element
		// below is looked up without one.
		Element aclEl = params.getChild("acl", ReactorNamespaces.REACTOR_COMMON);
		if ( aclEl == null )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "acl was missing from request parameters");

		ACL newACL = null;

		try {
			ACLBuilder builder = new ACLBuilder();
			newACL = builder.build( aclEl );
		}
		catch ( ProcessMediationObjectConstructionException e ){
			// A malformed ACL becomes a bad-parameters failure with the construction exception as
			// its cause.
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not construct ACL", e);
		}

		String type = params.getChildTextTrim("type");
		if ( type == null )
			type = "object";

		Class typeClass = null;

		if ( type.equals("process") )
			typeClass = com.dorvodor.reactor.processMediation.Process.class;
		else if ( type.equals("operand") )
			typeClass = Operand.class;
		else if ( type.equals("status") )
			typeClass = Status.class;
		else if ( type.equals("policy") )
			typeClass = Policy.class;
		else if ( type.equals("object") )
			typeClass = Object.class;
		else
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
											 "ProcessObjectGet request handler did not recognize " +
											 "object type: " + type);

		
		// Fields are set only after every check passes, so a failing parse leaves earlier
		// parameters untouched; setting the id before the label path keeps whichever of the two is
		// non-null.
		setType( typeClass );		
		setObjectId( id );
		setObjectLabelPath( labelPath );
		setNewACL( newACL );

		return;
	}

	/**
	 * This method responsible for parsing return values from a generic return value
	 * Element object and for creating the appropriate ReactorResponse object with those
	 * return values.
	 **/
	protected ReactorResponse parseReturnValues(Element returnValues)
		throws FailedRequestException
	{
		// The return values are not read; any reply that reaches here yields a CODE200_OK
		// response.
		return new SetACLResponse();
	}
}
