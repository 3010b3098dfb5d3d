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

/**<p>Returns a Set of process IDs in response to a request for process ids for operands that have a specific label
 and value in that process. </p>.
*/
public class GetProcessIdsForOperandsByLabelAndValue extends ReactorRequest {
public GetProcessIdsForOperandsByLabelAndValue() {
	super();
	setRequestType(REQUEST_TYPE);
   }
public GetProcessIdsForOperandsByLabelAndValue(String authToken) {
	super();
	setRequestType(REQUEST_TYPE);
	setAuthToken(authToken);
   }
/**
	Sets a label parameter for the request.
	@param	label	Label of an operand for a given process, will be included as a sub-element of the parameters element.
*/
public void setLabel(String label) {
	setParameter(OPERAND_LABEL_PARM_NAME, label);
	}
/**
	Sets a value parameter for the request.
	@param	value	Value in label/value pair, will be included as sub-element to request parameter element
*/
public void setValue(String value) {
	setParameter(OPERAND_VALUE_PARM_NAME, value);
	}
/**
	Gets label parameter from the request
	@return	label parameter is returned.
*/
public String getLabel() {
	return (String) getParameter(OPERAND_LABEL_PARM_NAME, String.class);
	}
/**
	Gets value parameter from the request
	@return	value parameter is returned.
*/
public String getValue() {
	return (String) getParameter(OPERAND_VALUE_PARM_NAME, String.class);
	}
/**
	Parses the Label and Value from the request Element.
	@param	params Element object that is request parameter
	@param	mapper Label/Node Id mapper
	@exception FailedRequestException raised when there is a problem in the request Element.
*/
protected void parseParameters(
	Element params, LabelPathToIdMapper mapper
	) throws FailedRequestException {
	// Label and value are both required; a missing element yields a 400 before anything is set on
	// the request.
	if (params==null) throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");
	// getChildTextTrim gives null only when the child is absent, so an empty label or value
	// element is accepted as an empty string.
	String label = params.getChildTextTrim(OPERAND_LABEL_PARM_NAME);
	if (label==null) throw new FailedRequestException(Responses.CODE400_BAD_REQUEST,"label is missing");
	String value = params.getChildTextTrim(OPERAND_VALUE_PARM_NAME);
	if (value==null) throw new FailedRequestException(Responses.CODE400_BAD_REQUEST,"value is missing");
    setLabel(label);
    setValue(value);
	}
/**
	Creates a return value XML element from the response.
	@param	res response from the service
	@param	mapper Id/Label path mapper
	@return	Element object that contains values from the response object
	@exception FailedRequestException raised when there is a problem
*/
protected Element createRtnValXML(
	ReactorResponse res, IdToLabelPathMapper mapper
	) throws FailedRequestException {
	Element values = new Element("return_values");
	Element objects = new Element("objects");
	values.addContent(objects);
	// The set is cast straight to its type and iterated, so a response with no stored set cannot
	// be turned into XML; each member must be a String or the cast fails.
	Set resultSet = (Set) res.getReturnValue(
		GetProcessIdsForOperandsByLabelAndValueResponse.RESULTS_PARM, Set.class
		);
	for (Iterator i = resultSet.iterator(); i.hasNext(); ) {
		String roid = (String) i.next();
		// One id_string element per process id, all under a single objects element, which is the
		// shape parseReturnValues reads back.
		Element idString = new Element("id_string");
		idString.setText(roid);
		objects.addContent(idString);
	}
	return values;
}
/**
	Creates a List of XML parameter elements from the request parameters
	@return	List of parameter elements is returned
 	@exception FailedRequestException raised when there is a problem
*/
public List paramsToXML() throws FailedRequestException{

	// Label comes before value in the list; parseParameters looks both up by name, so the order is
	// not relied on there.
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
	Parses return values from the response object
 	@param returnValues Element object that contains the response from the service 
 	@return response object holding the Set of process ids
	@exception FailedRequestException raised when there is a problem
*/
protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException {
	GetProcessIdsForOperandsByLabelAndValueResponse res = new GetProcessIdsForOperandsByLabelAndValueResponse();
    // An empty set is stored first so the response always holds a set, even when the XML has no
    // ids.
    res.setObjects(new HashSet());
    if (returnValues==null) return res;
	Element parent = returnValues.getChild("objects");
	if (parent==null) return res;
	List children = parent.getChildren();
	if (children == null) return res;
	for (Iterator i = children.iterator(); i.hasNext(); ) {
		// Every child of objects is read as an id regardless of its element name.
		Element processId = (Element) i.next();
		String id = processId.getTextTrim();
		// Ids go into a set, so duplicate ids in the XML collapse to one.
		res.addObject(id);
		}
	return res;
	}

public static final String OPERAND_LABEL_PARM_NAME = "label";
public static final String OPERAND_VALUE_PARM_NAME = "value";
public static final String REQUEST_TYPE = "process_object_get_process_ids_for_operands_by_label_and_value";
}
