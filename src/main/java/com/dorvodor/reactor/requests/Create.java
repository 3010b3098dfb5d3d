/*
 * Turns a create command between its XML form and a set of built process, policy, operand and
 * status objects, in both directions. On the receiving side parseParameters reads each child of
 * the "objects" element through a type-specific builder into the "objects" parameter, and
 * createRtnValXML writes the created objects back out. On the sending side paramsToXML writes that
 * set, and parseReturnValues rebuilds the returned objects through addObject. addObject keeps one
 * lazily made builder per type in the instance fields, each given the labelPathMapper that
 * parseReturnValues sets before the loop.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.client.ClientLabelPathToIdMapperAndCreator;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.xml.CombinedOutputter;
import com.dorvodor.reactor.processMediation.xml.OperandBuilder;
import com.dorvodor.reactor.processMediation.xml.PolicyBuilder;
import com.dorvodor.reactor.processMediation.xml.ProcessBuilder;
import com.dorvodor.reactor.processMediation.xml.ProcessMediationObjectConstructionException;
import com.dorvodor.reactor.processMediation.xml.StatusBuilder;
import com.dorvodor.util.UniqueId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class Create extends ReactorRequest {

	/**
	 * This and the three builder fields below are made on first use by addObject and then kept, so
	 * each holds whatever labelPathMapper was set when it was made; a later parseReturnValues call
	 * that replaces the mapper does not reach builders already made.
	 */
	protected ProcessBuilder processBuilder;
	
	protected OperandBuilder operandBuilder;
	
	protected StatusBuilder statusBuilder;
	
	protected PolicyBuilder policyBuilder;
	
	public static final String OBJECTS_PARM_NAME = "objects";
	
	public static final String REQUEST_TYPE = "process_command_create";
	
	/**
	 * Read only on the sending side, by paramsToXML and parseReturnValues; parseParameters decides
	 * label-path use from the XML in a local variable and leaves this field as it was.
	 */
	protected boolean useLabelPaths;

	/** The mapper of the returned objects' label paths, when label paths are used */
	private transient LabelPathToIdMapper labelPathMapper;
	
	public Create() {
		super();
		this.setRequestType(REQUEST_TYPE);
		useLabelPaths = false;
	}
	
	public Create(String authToken) {
		super();
		this.setRequestType(REQUEST_TYPE);
		useLabelPaths = false;
		this.setAuthToken(authToken);
	}
	
	public void setObjects(Set objects) {
		this.setParameter(OBJECTS_PARM_NAME, objects);
	}
	
	public Set getObjects() {
		return (Set) this.getParameter(OBJECTS_PARM_NAME, Set.class);
	}
	
	public void setUseLabelPaths(boolean value) {
		this.useLabelPaths = value;
	}
	
	public boolean getUseLabelPaths() {
		return this.useLabelPaths;
	}

	/**
	 * Rejects a missing params element with 400 and a missing "objects" child with 404, then
	 * builds one object per child, stopping at the first child that fails; because the set is a
	 * HashSet, built objects that are equal end up as one entry.
	 */
	protected void parseParameters(Element params, LabelPathToIdMapper mapper) throws FailedRequestException {
		if (params == null){
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");
		}

		// Label paths are the default: only the presence of a "use_id_object_references" child, as
		// paramsToXML writes when label paths are off, switches to id references.
		boolean useLabelPaths = params.getChild("use_id_object_references") == null;
		boolean definitionsOnly = params.getChild("definitions_only") != null;
		
		Element objectsEl = params.getChild(OBJECTS_PARM_NAME);
		if (objectsEl == null) {
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "'objects' element is missing");
		}
		Set objects = new HashSet();
		List children = objectsEl.getChildren();
		Iterator i = children.iterator();
		while (i.hasNext()) {
			Element child = (Element) i.next();
			String name = child.getName();
			Object object = null;
			try {
				object = createObject(name, child, useLabelPaths, mapper);
			} catch (ProcessMediationObjectConstructionException e) {
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not construct '" + name + "': ", e);
			}
			// createObject returns null for an element name other than process, policy, operand or
			// status, so an unknown name fails the whole request with 404.
			if (object == null) {
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not construct '" + name + "'");
			}
			objects.add(object);
		}
		this.setObjects(objects);
	}
	
	/**
	 * Picks the builder from the element name; with label paths each builder gets the caller's
	 * mapper and a fresh UniqueId default id, while without them the builder is used as
	 * constructed.
	 */
	private Object createObject(String type, Element element, boolean useLabelPaths, LabelPathToIdMapper mapper)
		throws ProcessMediationObjectConstructionException {
		
		if (type.equals("process")) {
			ProcessBuilder builder = new ProcessBuilder();
			if (useLabelPaths) {
				builder.setMapper(mapper);
				builder.setDefaultId(UniqueId.getId());
			}

			return builder.build(element);
		} else if (type.equals("policy")) {
			PolicyBuilder builder = new PolicyBuilder();
			if (useLabelPaths) {
				builder.setMapper(mapper);
				builder.setDefaultId(UniqueId.getId());
			}
			return builder.build(element);
		} else if (type.equals("operand")) {
			OperandBuilder builder = new OperandBuilder();
			if (useLabelPaths) {
				builder.setMapper(mapper);
				builder.setDefaultId(UniqueId.getId());
			}
			return builder.build(element);
		} else if (type.equals("status")) {
			StatusBuilder builder = new StatusBuilder();
			if (useLabelPaths) {
				builder.setMapper(mapper);
				builder.setDefaultId(UniqueId.getId());
			}
			return builder.build(element);
		} else
			return null;
	}
	
	/**
	 * Writes the marker before the objects so the receiving parseParameters reads label-path use
	 * as set here; a null or empty set is refused with 404 before any object element is made.
	 */
	public List paramsToXML() throws FailedRequestException {
		
		List params = new ArrayList();
		if (getUseLabelPaths() == false) {
			params.add(new Element("use_id_object_references"));
		}
		
		Set objSet = this.getObjects();
		if (objSet == null || objSet.size() == 0)
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no objects in request");
		
		params.add(makeObjectsElement(OBJECTS_PARM_NAME, objSet, getUseLabelPaths()));
		return params;
	}

	/**
	 * With label paths the returned objects are read through a mapper that makes ids for the label
	 * paths, as QueryRequest does; otherwise by id. A response without an "objects" element, as a
	 * failed one, gives no objects.
	 */
	protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException {
		Set returnedObjs = new HashSet();
		// The mapper must be set before the loop, since addObject hands labelPathMapper to each
		// builder it makes; when label paths are off the field keeps its earlier value, which is
		// null on a fresh request.
		if (getUseLabelPaths()) {
			labelPathMapper = new ClientLabelPathToIdMapperAndCreator();
		}

		CreateResponse resp = new CreateResponse();
		
		Element objectsElem = returnValues == null ? null : returnValues.getChild("objects");
		if (objectsElem == null) {
			return resp;
		}
		Iterator i = objectsElem.getChildren().iterator();
		while (i.hasNext()) {
			Element e = (Element) i.next();
			addObject(e, returnedObjs);
		}
		resp.setReturnValue("objects", returnedObjs);
		return resp;
	}
	
	/**
	 * Expects the response to carry a Set under "objects" and writes each member through one
	 * CombinedOutputter, whose flag is true exactly when no mapper was given.
	 */
	protected Element createRtnValXML(ReactorResponse response, IdToLabelPathMapper mapper) throws FailedRequestException {
		Element values = new Element("return_values");
		Element objects = new Element("objects");
		values.addContent(objects);
		
		Set resultSet = (Set) response.getReturnValue("objects", Set.class);
		CombinedOutputter outputter = new CombinedOutputter(mapper == null);
		if (mapper != null) {
			outputter.setMapper(mapper);
		}
		
		Iterator i = resultSet.iterator();
		while (i.hasNext()) {
			objects.addContent(outputter.outputElement((ProcessMediationObject) i.next()));
		}
		
		return values;
	}
	
	/**
	 * An element name outside the four types, or a builder failure, becomes a 408 bad-response
	 * error carrying the name or the builder's message.
	 */
	protected void addObject(Element e, Set objects) throws FailedRequestException{
		String type = e.getName();

		try {
			if (type.equals("process")) {
				if (processBuilder == null) {
					processBuilder = new ProcessBuilder();
					processBuilder.setMapper(labelPathMapper);
				}
				objects.add(processBuilder.build(e));
			} else if (type.equals("operand")) {
				if (operandBuilder == null) {
					operandBuilder = new OperandBuilder();
					operandBuilder.setMapper(labelPathMapper);
				}
				objects.add(operandBuilder.build(e));
			} else if (type.equals("status")) {
				if (statusBuilder == null) {
					statusBuilder = new StatusBuilder();
					statusBuilder.setMapper(labelPathMapper);
				}
				objects.add(statusBuilder.build(e));
			} else if (type.equals("policy")) {
				if (policyBuilder == null) {
					policyBuilder = new PolicyBuilder();
					policyBuilder.setMapper(labelPathMapper);
				}
				objects.add(policyBuilder.build(e));
			} else {
				throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Got unexpected element: " + type);
			}
		} catch (ProcessMediationObjectConstructionException err) {
			throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Could not construct object: " + err.getMessage());
		}
	}
}
