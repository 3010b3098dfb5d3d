/*
 * Carries a lookup of operand ids by an operand label and value between XML and request
 * parameters, and carries the matching ids back as a flat list of id strings. parseParameters and
 * paramsToXML mirror each other through the "label" and "value" elements, while createRtnValXML
 * writes the ids under "objects" and parseReturnValues reads them back.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class GetOperandIdsByLabelAndValue extends ReactorRequest {

	public static final String OPERAND_LABEL_PARM_NAME = "label";
	
	public static final String OPERAND_VALUE_PARM_NAME = "value";
	
	public static final String REQUEST_TYPE = "process_object_get_operand_ids_by_label_and_value";
	
	public GetOperandIdsByLabelAndValue() {
		super();
		this.setRequestType(REQUEST_TYPE);
	}
	
	public GetOperandIdsByLabelAndValue(String authToken) {
		super();
		this.setRequestType(REQUEST_TYPE);
		this.setAuthToken(authToken);
	}
	
	public void setLabel(String label) {
		this.setParameter(OPERAND_LABEL_PARM_NAME, label);
	}
	
	public void setValue(String value) {
		this.setParameter(OPERAND_VALUE_PARM_NAME, value);
	}
	
	public String getLabel() {
		return (String) getParameter(OPERAND_LABEL_PARM_NAME, String.class);
	}
	
	public String getValue() {
		return (String) getParameter(OPERAND_VALUE_PARM_NAME, String.class);
	}
	
	/**
	 * Both label and value must be present as child elements, else 400; their text is trimmed, so
	 * an element holding only whitespace gives an empty string rather than failing.
	 */
	protected void parseParameters(Element params, LabelPathToIdMapper mapper) throws FailedRequestException {
		if (params == null) {
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");
		}
		
		String label = params.getChildTextTrim(OPERAND_LABEL_PARM_NAME);
		if (label == null) {
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "label is missing");
		}

		String value = params.getChildTextTrim(OPERAND_VALUE_PARM_NAME);
		if (value == null) {
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "value is missing");
		}
		
		this.setLabel(label);
		this.setValue(value);
	}
	
	/**
	 * Each member of the "resultSet" return value must be a String, written unchanged as one
	 * "id_string" child, in the order of the set's iterator.
	 */
	protected Element createRtnValXML(ReactorResponse res, IdToLabelPathMapper mapper) throws FailedRequestException {
		Element values = new Element("return_values");
		
		Element objects = new Element("objects");
		values.addContent(objects);
		
		Set resultSet = (Set) res.getReturnValue("resultSet", Set.class);
		Iterator i = resultSet.iterator();
		while(i.hasNext()) {
			String roid = (String) i.next();
			Element idString = new Element("id_string");
			idString.setText(roid);
			objects.addContent(idString);
		}
		
		return values;
	}

	public List paramsToXML() throws FailedRequestException {
		List params = new ArrayList();
		
		Element label = new Element(OPERAND_LABEL_PARM_NAME);
		label.setText(getLabel());
		
		Element value = new Element(OPERAND_VALUE_PARM_NAME);
		value.setText(getValue());

		params.add(label);
		params.add(value);
		return params;
	}

	/**
	 * The response starts with an empty HashSet so callers get an empty set, not null, when the
	 * reply carries no "objects" element; each child's trimmed text is added whatever the child's
	 * name.
	 */
	protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException {
		
		GetOperandIdsByLabelAndValueResponse res = new GetOperandIdsByLabelAndValueResponse();
		res.setObjects(new HashSet());
		if (returnValues == null)
			return res;

		Element parent = returnValues.getChild("objects");
		if (parent == null) {
			return res;
		}
		List children = parent.getChildren();
		if (children == null) { // NOTE This ISN'T an empty set vs. null
			return res;
		}

		Iterator i = children.iterator();
		while(i.hasNext()) {
			Element operandId = (Element) i.next();			
			String id = operandId.getTextTrim();
			res.addObject(id);
		}
		return res;						
	}

}
