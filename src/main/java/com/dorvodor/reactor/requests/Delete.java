/*
 * Carries a delete command naming one object by id or by label path, with an object type and a
 * definitions-only flag, between its XML form and these parameters. parseParameters fills the
 * parameters from the XML and paramsToXML writes them back, while the id and label path setters
 * keep at most one of the two references set. The reply carries no values, so parseReturnValues
 * returns a plain DeleteResponse.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Delete extends ReactorRequest {
	
	public static final String ID_PARM_NAME = "id";
	public static final String LABEL_PATH_PARM_NAME = "labelPath";
	public static final String TYPE_PARM_NAME = "type";
	public static final String DELETE_DEF_PARM_NAME = "deleteDefinitionOnly";
	
	public static final String REQUEST_TYPE = "process_command_delete";

	/**
	 * The flag is stored as FALSE up front so getDeleteDefinitionOnly has a Boolean to unbox
	 * before anything sets it.
	 */
	public Delete() {
		// Default this to false
		this.setParameter(DELETE_DEF_PARM_NAME, Boolean.FALSE);
		this.setRequestType(REQUEST_TYPE);
	}
	
	public Delete(String authToken) {
		// Default this to false
		this.setParameter(DELETE_DEF_PARM_NAME, Boolean.FALSE);
		this.setRequestType(REQUEST_TYPE);
		this.setAuthToken(authToken);
	}
	
	/**
	 * Setting a non-null id clears the label path; the null check stops the back-call from
	 * setLabelPath(null) from recursing, since clearing either one touches nothing else.
	 */
	public void setId(ReactorObjectId id) {
		this.setParameter(ID_PARM_NAME, id);
		if (id == null) {
			return;
		}
		this.setLabelPath(null);
	}
	
	public ReactorObjectId getId() {
		return (ReactorObjectId) this.getParameter(ID_PARM_NAME, ReactorObjectId.class);
	}
	
	public void setLabelPath(LabelPath lp) {
		this.setParameter(LABEL_PATH_PARM_NAME, lp);
		if (lp == null) {
			return;
		}
		this.setId(null);
	}
	
	public LabelPath getLabelPath() {
		return (LabelPath) this.getParameter(LABEL_PATH_PARM_NAME, LabelPath.class);
	}
	
	public void setType(Class type) {
		this.setParameter(TYPE_PARM_NAME, type);
	}
	
	public Class getType() {
		return (Class) this.getParameter(TYPE_PARM_NAME, Class.class);
	}
	
	public void setDeleteDefinitionOnly(boolean deleteDefinitionOnly){
		this.setParameter(DELETE_DEF_PARM_NAME, new Boolean(deleteDefinitionOnly));
	}
	
	public boolean getDeleteDefinitionOnly(){
		return ((Boolean) this.getParameter(DELETE_DEF_PARM_NAME, Boolean.class)).booleanValue();
	}

	/**
	 * An absent type is read as "object" and an unknown one is refused with 404; the id wins over
	 * the label path, which is only looked up when no id is given, and 404 follows when neither is
	 * found.
	 */
	protected void parseParameters(Element params, LabelPathToIdMapper mapper) throws FailedRequestException{
		if (params == null) {
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");
		}
		
		Class typeClass;
		String type = params.getChildTextTrim(TYPE_PARM_NAME);
		if (type == null) {
			type = "object";
		}

		if (type.equals("process")) {
			typeClass = Process.class;
		} else if (type.equals("operand")) {
			typeClass = Operand.class;
		} else if (type.equals("status")) {
			typeClass = Status.class;
		} else if (type.equals("policy")) {
			typeClass = Policy.class;
		} else if (type.equals("object")) {
			typeClass = Object.class;
		} else {
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "Get request handler did not recognize object type: " + type);
		}
		
		ReactorObjectId id = this.getObjectId(params);
		LabelPath labelPath = null;
		if (id == null) {
			labelPath = this.getLabelPath(params);
			if (labelPath == null) {
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not get object identifier");
			}
		}
		
		// Order is safe either way: with an id, setLabelPath(null) only clears the path; with a
		// label path, setId(null) runs first and setLabelPath then clears the already null id.
		this.setType(typeClass);
		this.setId(id);
		this.setLabelPath(labelPath);
		this.setDeleteDefinitionOnly(params.getChild("definitions_only") != null);
	}
	
	/**
	 * The type is required here, unlike in Get, and both Object and ProcessMediationObject are
	 * written as "object", which parseParameters reads back as Object.class; no
	 * "use_id_object_references" marker is written.
	 */
	public List paramsToXML() throws FailedRequestException {
		
		List params = new ArrayList();

		Class typeClass = this.getType();
		if (typeClass == null) {
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "type was not specified");
		}
		
		String typeString = null;
		if (typeClass == Process.class) {
			typeString = "process";
		} else if (typeClass == Operand.class) {
			typeString = "operand";
		} else if (typeClass == Status.class) {
			typeString = "status";
		} else if (typeClass == Policy.class) {
			typeString = "policy";
		} else if (typeClass == Object.class) {
			typeString = "object";
		} else if (typeClass == ProcessMediationObject.class) {
			typeString = "object";
		} else {
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "type was not specified");
		}

		Element typeEl = new Element(TYPE_PARM_NAME);
		typeEl.addContent(typeString);
		params.add(typeEl);
		
		ReactorObjectId id = getId();
		LabelPath labelPath = getLabelPath();
		
		params.add(this.makeReferenceElement(id, labelPath));
		
		boolean definitionOnly = getDeleteDefinitionOnly();
		if(definitionOnly){
			params.add(new Element("definitions_only"));
		}
		
		return params;
	}

	protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException{
		return new DeleteResponse();
	}
}
