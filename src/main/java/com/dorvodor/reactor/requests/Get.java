/*
 * Carries a get command for one object, named by id or label path with a type and a population
 * spec, between its XML form and these parameters, and carries the fetched object back. On the
 * receiving side parseParameters fills the parameters and createRtnValXML writes the object under
 * an "object" element. On the sending side paramsToXML writes the parameters and parseReturnValues
 * rebuilds the first child of that "object" element with the builder for its type. The id is held
 * as a string and rebuilt on each read.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.client.ClientLabelPathToIdMapperAndCreator;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.processMediation.xml.CombinedOutputter;
import com.dorvodor.reactor.processMediation.xml.OperandBuilder;
import com.dorvodor.reactor.processMediation.xml.PolicyBuilder;
import com.dorvodor.reactor.processMediation.xml.ProcessBuilder;
import com.dorvodor.reactor.processMediation.xml.ProcessMediationObjectConstructionException;
import com.dorvodor.reactor.processMediation.xml.StatusBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Get extends ReactorRequest {

	private static final long serialVersionUID = 3949834942637345033L;
	
	public static final String ID_PARM_NAME = "id";
	public static final String LABEL_PATH_PARM_NAME = "labelPath";
	public static final String TYPE_PARM_NAME = "type";
	
	/**
	 * Read only when sending: it decides the "use_id_object_references" marker in paramsToXML and
	 * whether parseReturnValues reads references through a mapper.
	 */
	protected boolean useLabelPaths = false;
	
	public static final String REQUEST_TYPE = "process_object_get";
	
	public Get() {
		super();
		this.setRequestType(REQUEST_TYPE);
	}
	
	public void setUseLabelPaths(boolean value) {
		useLabelPaths = value;
	}
	public boolean getUseLabelPaths() {
		return useLabelPaths;
	}
	
	public Get(String authToken) {
		super();
		this.setRequestType(REQUEST_TYPE);
		this.setAuthToken(authToken);
	}
	
	/**
	 * Stores the id's string form, which getId turns back into a new ReactorObjectId; a non-null
	 * id clears the label path, while null only clears the id.
	 */
	public void setId(ReactorObjectId id) {
		if (id == null) {
			this.setParameter(ID_PARM_NAME, null);
			return;
		}
		this.setParameter(ID_PARM_NAME, id.toString());
		this.setLabelPath(null);
	}
	
	public ReactorObjectId getId() {
		String id = (String) this.getParameter(ID_PARM_NAME, String.class);
		
		if (id == null) {
			return null;
		}
		
		return new ReactorObjectId(id);
	}
	
	/**
	 * Mirror of setId: a non-null label path clears the id, and the early return on null stops the
	 * two setters calling each other without end.
	 */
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
	
	/**
	 * The reference is checked before the type, so a request lacking both id and label path fails
	 * on that with 404 even when its type is also unknown; an absent type means "object".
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

		ReactorObjectId id = this.getObjectId(params);
		LabelPath labelPath = null;
		if (id == null) {
			labelPath = this.getLabelPath(params);
			if (labelPath == null) {
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not get object reference");
			}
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
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
					"ProcessObjectGet request handler did not recognize object type: " + type);
		}
		
		this.setType(typeClass);
		this.setId(id);
		this.setLabelPath(labelPath);

		// A missing element gives a null string, and Integer.valueOf then throws
		// NumberFormatException as it does for non-numeric text, so both fall back to
		// POPULATE_ALL; for example "3" stores 3 and "all" stores POPULATE_ALL.
		Element populationSpecEl = params.getChild("population-spec");
		String populationSpecString = populationSpecEl == null ? null : populationSpecEl.getTextTrim();
		try {
			setPopulationSpec(Integer.valueOf(populationSpecString));
		} catch (NumberFormatException e) {
			setPopulationSpec(PopulateConstants.POPULATE_ALL);
		}		
	}
	
	/**
	 * A 200 response without an "object" return value is treated as a failed assertion (505); the
	 * outputter is always made with true, and the mapper is only added when one is given.
	 */
	protected Element createRtnValXML(ReactorResponse response, IdToLabelPathMapper mapper) throws FailedRequestException {
		Element values = new Element("return_values");
		
		ProcessMediationObject object = (ProcessMediationObject) response.getReturnValue("object", ProcessMediationObject.class);
		if (object == null) {
			throw new FailedRequestException(Responses.CODE505_FAILED_ASSERTION, "ProcessObjectService returned code 200, but did not return a valid object: ");
		}
		
		CombinedOutputter co = new CombinedOutputter(true);
		if (mapper != null) {
			co.setMapper(mapper);
		}
		
		Element objectElem = new Element("object");
		objectElem.addContent(co.outputElement(object));
		values.addContent(objectElem);
		
		return values;
	}
	
	public List paramsToXML() throws FailedRequestException {
		List params = new ArrayList();
		
		if (this.getUseLabelPaths() == false) {
			params.add(new Element("use_id_object_references"));
		}
		
		// An unset type is sent as "object"; a class other than the four object types, Object or
		// ProcessMediationObject is refused with 404.
		Class typeClass = this.getType();
		if (typeClass == null) {
			typeClass = Object.class;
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
		} else if (typeClass == ProcessMediationObject.class){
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
		
		// The population spec is always sent, so the receiving parseParameters gets a number
		// rather than falling back to POPULATE_ALL.
		Element populationSpecEl = new Element("population-spec");
		populationSpecEl.addContent(this.getPopulationSpec().toString());
		params.add(populationSpecEl);
		
		return params;
	}
	
	

	/**
	 * A missing return-values element, "object" element or child gives a response with no object
	 * set; only the first child is built, any further children are ignored, and an unknown element
	 * name or a builder failure becomes a 408 error.
	 */
	protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException {

		GetResponse response = new GetResponse();

		if (returnValues == null)
			return response;

		Element parent = returnValues.getChild("object");
		if (parent == null) {
			return response;
		}
		List children = parent.getChildren();
		if (children == null || children.size() == 0) {
			return response;
		}
		Element e = (Element) children.get(0);
		String type = e.getName();
		// With label paths the references are read through a mapper that makes ids for them, as
		// Create does.
		LabelPathToIdMapper mapper = getUseLabelPaths() ? new ClientLabelPathToIdMapperAndCreator() : null;
		try {
			if (type.equals("process")) {
				ProcessBuilder builder = new ProcessBuilder();
				builder.setMapper(mapper);
				response.setObject(builder.build(e));
			} else if (type.equals("operand")) {
				OperandBuilder builder = new OperandBuilder();
				builder.setMapper(mapper);
				response.setObject(builder.build(e));
			} else if (type.equals("status")) {
				StatusBuilder builder = new StatusBuilder();
				builder.setMapper(mapper);
				response.setObject(builder.build(e));
			} else if (type.equals("policy")) {
				PolicyBuilder builder = new PolicyBuilder();
				builder.setMapper(mapper);
				response.setObject(builder.build(e));
			} else {
				throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Got unexpected element: " + type);
			}
		} catch (ProcessMediationObjectConstructionException err) {
			throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Could not construct object: " + err.getMessage());
		}
		return response;
	}
}
