/*
 * Carries a set of processes, operands, statuses and policies to update, and converts it to and
 * from XML. paramsToXML writes the set under "objects" and adds a "use_id_object_references"
 * marker when label paths are off. parseParameters reads that marker back to decide whether
 * builders get the caller's mapper. parseReturnValues rebuilds the returned objects with builders
 * that addObject creates on first use and keeps in fields, and createRtnValXML writes a response's
 * objects for the reply.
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
import com.dorvodor.reactor.processMediation.xml.ProcessMediationObjectConstructionException;
import com.dorvodor.reactor.processMediation.xml.StatusBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * This request is for updating specific objects rather than answering
 * an open-ended query.
 **/

public class SetObjects extends ReactorRequest {

	/**
	 * Builders created lazily by addObject and reused for every later element of their kind; each
	 * keeps the mapper it was given when created.
	 */
	protected com.dorvodor.reactor.processMediation.xml.ProcessBuilder processBuilder;
	protected OperandBuilder                         operandBuilder;
	protected StatusBuilder                          statusBuilder;
	protected PolicyBuilder                          policyBuilder;
	/**
	 * Only paramsToXML and parseReturnValues read this flag; parseParameters decides from the XML
	 * marker instead and does not change it.
	 */
	protected boolean                                useLabelPaths;
	/** The mapper of the returned objects' label paths, when label paths are used */
	private transient LabelPathToIdMapper            labelPathMapper;

	public static final String OBJECTS_PARM_NAME = "objects";
	public static final String REQUEST_TYPE      = "process_command_set";

	public SetObjects(){
		setRequestType(REQUEST_TYPE);

		useLabelPaths = false;
	}

	public SetObjects(String authToken){
		setRequestType(REQUEST_TYPE);

		useLabelPaths = false;
		setAuthToken( authToken );
	}

	public void setObjectsToUpdate(Set objects){
		setParameter(OBJECTS_PARM_NAME, objects);
	}

	/**
	 * Adds to the current set, creating a HashSet when none exists, and stores the set again so
	 * the parameter is set even on the first call.
	 */
	public void addObjectToUpdate(Object object){
		Set set = getObjectsToUpdate();
		if ( set == null )
			set = new HashSet();

		set.add(object);
		setObjectsToUpdate(set);
	}

	/**
	 * Works like addObjectToUpdate, but for every element of the collection.
	 */
	public void addObjectsToUpdate(Collection objects){
		Set set = getObjectsToUpdate();
		if ( set == null )
			set = new HashSet();

		set.addAll(objects);
		setObjectsToUpdate(set);
	}

	public Set getObjectsToUpdate(){
		return (Set) getParameter(OBJECTS_PARM_NAME, Set.class);
	}

	public void setUseLabelPaths(boolean value){
		useLabelPaths = value;
	}

	public boolean getUseLabelPaths(){
		return useLabelPaths;
	}

	/**
	 * Read the parameter set off of the parameter element provided by the caller
	 */
	protected void parseParameters(Element params, LabelPathToIdMapper mapper)
		throws FailedRequestException
	{
		if ( params == null )
			throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");

		// The objects may sit under an "object" or an "objects" element; "object" is checked
		// first, and whichever is found must have at least one child.
		Element objectEl = params.getChild("object");

		if ( objectEl == null )
			objectEl = params.getChild("objects");

			
		if ( objectEl == null )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "object is missing");

		List children = objectEl.getChildren();
		Iterator i = children.iterator();
		if ( !i.hasNext() )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "object is missing");

		Set objects = new HashSet();

		while ( i.hasNext() ){
			Element child = (Element) i.next();
			String name = child.getName();

			ProcessMediationObject object = null;

			// The marker's presence means ids are used, so the mapper is withheld from the
			// builder; the value is the same for each child, and this local hides the field of the
			// same name.
			boolean useLabelPaths = (params.getChild("use_id_object_references") == null);
			
			try {
				object = (ProcessMediationObject) createObject(name, child,
															   useLabelPaths,
															   mapper);
			}
			catch ( ProcessMediationObjectConstructionException e ){
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not construct '"+name+"': ", e);
			}
			
			// createObject returns null for any element name other than process, policy, operand
			// or status, so one unknown child fails the whole parse.
			if ( object == null )
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "could not construct '"+name+"': " );

			// Objects go into a HashSet, so two children that build equal objects leave one entry.
			objects.add(object);
		}

		setObjectsToUpdate( objects );
	}

	/**
	 * Uses a new builder for each element, unlike addObject, and gives it the mapper only when
	 * label paths are in use.
	 */
	private Object createObject(String type, Element element,
								boolean       useLabelPaths,
								LabelPathToIdMapper mapper)
		throws ProcessMediationObjectConstructionException
	{		
		if ( type.equals("process") ){
			com.dorvodor.reactor.processMediation.xml.ProcessBuilder builder =
				new com.dorvodor.reactor.processMediation.xml.ProcessBuilder();
			if ( useLabelPaths )
				builder.setMapper(mapper);

			return builder.build( element );
		}
		else if ( type.equals("policy") ){
			PolicyBuilder builder = new PolicyBuilder();
			if ( useLabelPaths )
				builder.setMapper(mapper);

			return builder.build( element );
		}
		else if ( type.equals("operand") ){
			OperandBuilder builder = new OperandBuilder();
			if ( useLabelPaths )
				builder.setMapper(mapper);

			return builder.build( element );
		}
		else if ( type.equals("status") ){
			StatusBuilder builder = new StatusBuilder();
			if ( useLabelPaths )
				builder.setMapper(mapper);

			return builder.build( element );
		}
		else {
			return null;
		}
	}


	/**
	 * Convert our parameter set to xml for transmission to the server.
	 */
	public List paramsToXML()
		throws FailedRequestException
	{
		List params = new ArrayList();

		// The marker is written when label paths are off; on the receiving side parseParameters
		// checks only whether it is present.
		if ( !getUseLabelPaths() )
			params.add( new Element("use_id_object_references") );

		Set objSet = getObjectsToUpdate();

		if ( objSet == null || objSet.size() == 0 )
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no objects in request");

		// With label paths the objects are written as Create writes them.
		params.add( makeObjectsElement("objects", objSet, getUseLabelPaths()) );
		
		return params;
	}


	/**
	 * This method responsible for parsing return values from a generic return value
	 * Element object and for creating the appropriate ReactorResponse object with those
	 * return values.
	 **/
	protected ReactorResponse parseReturnValues(Element returnValues)
		throws FailedRequestException
	{
		// Each call with label paths makes a new mapper, but builders created in earlier calls
		// keep the mapper they were given. Without label paths the field keeps its earlier value,
		// which is null unless a previous call set it.
		Set returnedObjs = new HashSet();
		SetObjectsResponse resp = new SetObjectsResponse();
		// With label paths the returned objects are read as Create reads them.
		if ( getUseLabelPaths() )
			labelPathMapper = new ClientLabelPathToIdMapperAndCreator();
		// A response without an "objects" element, as a failed one, gives no objects.
		Element objectsElem = returnValues == null ? null : returnValues.getChild("objects");
		if ( objectsElem == null )
			return resp;

		// Each child is built by addObject; an unexpected element or a failed build throws, and
		// objects already built are discarded.
		Iterator i = objectsElem.getChildren().iterator();
		while ( i.hasNext() ){
			Element e = (Element)i.next();
			addObject(e, returnedObjs);
		}

		// "objects" is the key that SetObjectsResponse.getModifiedObjects reads.
		resp.setReturnValue("objects", returnedObjs);
		return resp;
	}

	/**
	 * This takes a reactor response object and
	 * creates the "return_values" Element for it.
	 **/
	protected Element createRtnValXML(ReactorResponse response,
									  IdToLabelPathMapper mapper)
		throws FailedRequestException
	{
		// Expects the response to hold a Set of ProcessMediationObject values under "objects"; the
		// outputter is constructed with true when no mapper is given and receives the mapper
		// otherwise.
		Element values = new Element("return_values");
		Element objects = new Element("objects");
		values.addContent( objects );

		Set resultSet = (Set) response.getReturnValue("objects", Set.class);

		CombinedOutputter outputter = new CombinedOutputter(mapper == null);
		if ( mapper != null )
			outputter.setMapper(mapper);

		Iterator i = resultSet.iterator();
		while ( i.hasNext() ){
			objects.addContent( outputter.outputElement((ProcessMediationObject) i.next()) );
		}

		return values;
	}


	/**
	 * Elements not named process, operand, status or policy, and any construction failure, become
	 * CODE408_BAD_RESPONSE, keeping only the construction message and not the exception itself.
	 */
	protected void addObject(Element e, Set objects)
		throws FailedRequestException
	{
		String type = e.getName();

		try {
			if ( type.equals("process") ){		
				if ( processBuilder == null ){
					processBuilder = new com.dorvodor.reactor.processMediation.xml.ProcessBuilder();
					processBuilder.setMapper(labelPathMapper);
				}

				objects.add( processBuilder.build(e) );
			}
			else if ( type.equals("operand") ){
				if ( operandBuilder == null ){
					operandBuilder = new OperandBuilder();
					operandBuilder.setMapper(labelPathMapper);
				}

				objects.add( operandBuilder.build(e) );
			}
			else if ( type.equals("status") ){
				if ( statusBuilder == null ){
					statusBuilder = new StatusBuilder();
					statusBuilder.setMapper(labelPathMapper);
				}

				objects.add( statusBuilder.build(e) );
			}
			else if ( type.equals("policy") ){
				if ( policyBuilder == null ){
					policyBuilder = new PolicyBuilder();
					policyBuilder.setMapper(labelPathMapper);
				}

				objects.add( policyBuilder.build(e) );
			}
			else {
				throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Got unexpected element: "+type);
			}
		}
		catch ( ProcessMediationObjectConstructionException err ){
			throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Could not construct object: "+err.getMessage());
		}
	}
}
