package com.dorvodor.reactor.requests;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.net.XMLClient;
import com.dorvodor.reactor.Constants;
import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.XMLReactorResponse;
import com.dorvodor.reactor.client.ClientIdToLabelPathMapper;
import com.dorvodor.reactor.frontDesk.EJBFrontDeskWrapper;
import com.dorvodor.reactor.frontDesk.FrontDesk;
import com.dorvodor.reactor.frontDesk.NonEJBFrontDeskWrapper;
import com.dorvodor.reactor.frontDesk.UnavailableFrontDeskWrapper;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.processMediation.xml.CombinedOutputter;
import com.dorvodor.reactor.processMediation.xml.OperandOutputter;
import com.dorvodor.reactor.processMediation.xml.PolicyOutputter;
import com.dorvodor.reactor.processMediation.xml.ProcessOutputter;
import com.dorvodor.reactor.processMediation.xml.StatusOutputter;
import com.dorvodor.reactor.services.ServiceLookupException;
import com.dorvodor.reactor.services.ServiceWrapper;
import com.dorvodor.xml.XMLObject;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * Base for requests sent to the front desk or over HTTP as XML. Subclasses set the request type in
 * their constructors and supply paramsToXML, parseParameters and parseReturnValues, which toXML,
 * configureFromXML and parseResponse call. The parameter map and the outputters are per instance;
 * the cached front desk is one static reference shared by all requests in the JVM.
 */
public abstract class ReactorRequest implements Serializable {
    /**
     * The name of the parm used to gate how objects are populated.
     * 
     */
    public static final String POPULATION_SPEC_PARM_NAME = "populationSpec";

    /**  @serial  the request type name */
    private String requestType;

    /**  @serial  the authentication token */
    private String authToken;

    /**  @serial  the parameters, in name/value form
     */
    private HashMap parameters = new HashMap();

    /**  The log object for this class.  */
    private static Log log = LogFactory.getLog(ReactorRequest.class);

    /**  The cached reference to a frontDesk  */
    private static FrontDesk frontDesk = null;

    /**  Cached outputter, created on first use. */
    protected transient ProcessOutputter processOutputter;
    /**  Cached outputter, created on first use. */
    protected transient OperandOutputter operandOutputter;
    /**  Cached outputter, created on first use. */
    protected transient StatusOutputter statusOutputter;
    /**  Cached outputter, created on first use. */
    protected transient PolicyOutputter policyOutputter;

    /**
     * Get the request (service name) for this request object.
     *
     * @return the request name
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * Set the request type (service name) for this request object.
     *
     * @param newRequest the new request type name
     */
    protected void setRequestType(String newRequest) {
        requestType = newRequest;
        return;
    }

    /**
     * Get the authentication token.
     *
     * @return the authentication token
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Sets the authentication token.  This token is used to authenticate the
     * user making the request.
     *
     * @param newtoken the new authentication token
     */
    public void setAuthToken(String newtoken) {
        authToken = newtoken;
        return;
    }

    /**
     * Get the specified parameter from this request.  If the parameter is not
     * of the type expected, this will throw an error to the log and return
     * null.
     *
     * @param parmName the name of the requested parameter as a String
     * @param parmType the expected type of the object as a Class
     *
     * @return the requested parameter value
     */
    public Object getParameter(String parmName, Class parmType) {
        // A stored value of the wrong type is logged and reported as null, so callers cannot tell
        // "absent" from "mistyped" by the return value alone.
        Object rtn = parameters.get(parmName);
        if (rtn==null) {
            return null;
        }
        if (!(parmType.isInstance(rtn))) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.reactorRequestParameterMismatch.fmt", parmName,
                    parmType.getName(),
                    rtn.getClass().getName()));
            return null;
        }
        return rtn;
    }

    /**
     * Get the specified parameter from this request.  This object will have to
     * be cast to the approriate type by the caller.
     *
     * @param parmName the name of the requested parameter
     *
     * @return the requested parameter value
     */
    public Object getParameter(String parmName) {
        return parameters.get(parmName);
    }

    /**
     * Get all the parameter names from this request.  The objects in the
     * set will all be Strings.
     *
     * @return a set of all the parameter names
     */
    public Set getParameterNames() {
        // This is the live key set of the map, not a copy, so removing from it removes the
        // parameter itself.
        return parameters.keySet();
    }

    /**
     * Set a parameter in the request.
     *
     * @param parmName the name of the parameter to set
     * @param value the value of the parameter to set
     */
    protected void setParameter(String parmName, Object value) {
        // A null value is stored as a real entry, so the name still shows up in getParameterNames
        // and in toString, while both getters return null for it.
        parameters.put(parmName, value);
        return;
    }

    /**
     * Make this into a printable output string.  This is useful for
     * debug or regulation messages.
     *
     * @return this as a string
     */
    public String toString() {
        // This string goes to the logs (the send error path), so no token is printed, neither
        // the request's nor one a parameter carries (a logout's token to expire).
        String rtn = "ReactorRequest:[type='" + requestType +
                "' authToken='" + (authToken == null ? null : "****") + "'";
        if (parameters.size()>0) {
            rtn += " parameters:";
            Iterator i = parameters.keySet().iterator();
            while (i.hasNext()) {
                String name = (String)i.next();
                rtn += " " + name + "='" + (name.equals(Logout.TOKEN_PARM_NAME) ? "****" : parameters.get(name)) + "'";
            }
        }
        rtn += "]";

        return rtn;
    }   // end of toString()

    /**
     * Send this request to the frontDesk and return the response.
     * 
     * @return the response to this request.
     */
    public ReactorResponse send() {
        try {
            // The front desk is looked up only once and then cached statically, so a failed lookup
            // keeps the unavailable wrapper for every later request.
            return findOrCreateFrontDesk().handleRequest(this);
        } catch (ServiceLookupException sle) { // error looking up FrontDesk
            log.error(Localizer.
                    localize("LsBpmErrors", "error.EJBFrontDeskHomeCreate.txt"), 
                    sle);
            // Lookup and remote failures become a 500 response instead of an exception, so callers
            // must check the response code.
            return new ReactorResponse(Responses.CODE500_INTERNAL_ERROR, sle);
        } catch (RemoteException re) { // error with the FrontDesk
            log.error(Localizer.
                    localizeWithParams("LsBpmErrors", 
                                       "error.FrontDeskCreate.fmt",
                                       toString()),
                       re);
            return new ReactorResponse(Responses.CODE500_INTERNAL_ERROR, re);
        }
    }   // end of send()

    /**
     * Send this request to the specified URL via http and return
     * the response.
     *
     * @return the response to this request.
     */
    public ReactorResponse sendViaHttp(URL xmlServerURL)
        throws IOException
    {
        try {
            XMLObject responseXML = sendAsXML(xmlServerURL);
            // A parse failure becomes the response carried by the exception, but I/O errors from
            // the transport still propagate to the caller.
            return parseResponse(responseXML);
        } catch(com.dorvodor.reactor.FailedRequestException fre) {
            return fre.getResponseObj();
        }
    }   // end of sendViaHttp() with URL argument

    /**
     * Send this request to the specified URL via http and return
     * the response in XML form.
     *
     * @return the response to this request in XML form
     */
    public XMLObject sendAsXML(URL xmlServerURL)
        throws IOException, FailedRequestException
    {
        // Serialization runs first, so a request that cannot be turned into XML fails with
        // FailedRequestException before any connection is made.
        return new XMLObject(sendXMLRequest(this.toXML().toString(),
                xmlServerURL));
    }   // end of sendAsXML()

    /**
     * Does the actual work of sending the XML request.
     *
     * @param xmlRequest the XML request to send, as a string
     * @param url the URL to send the request to
     *
     * @return the response as a string of XML
     */
    private static String sendXMLRequest(String xmlRequest, URL url)
        throws IOException
    {
        XMLClient client = new XMLClient(url);
        client.sendRequest(xmlRequest);
        return client.getResponse();
    }   // end of sendXMLRequest

    /**
     * Turn the supplied response into XML.
     *
     * @return the response to this request as XML.
     */
    public XMLObject createResponseXML(ReactorResponse response)
    {
        return createResponseXML(response, null);
    }   // end of createResponseXML() with result argument

    /**
     * Turn the supplied response into XML.
     *
     * @return the response to this request as XML.
     */
    public XMLObject createResponseXML(ReactorResponse response,
            IdToLabelPathMapper labelPathMapper)
    {
        // A failed response is sent with only its code and debug info; return values are never
        // built for it.
        if (response.failed()) {
            return new XMLReactorResponse(response.getCodeNumber(),
                    response.getDebugInfo(), null);
        }

        if (log.isDebugEnabled()) {
            log.debug("response was a success- "
                    + "calling createRtnValXML()");
        }
        try {
            return new XMLReactorResponse(response.getCodeNumber(),
                    response.getDebugInfo(),
                    createRtnValXML(response, labelPathMapper));
        } catch (com.dorvodor.reactor.FailedRequestException fre) {
            // An error while building the return values replaces the success response with one
            // made from the exception.
            return new XMLReactorResponse(fre);
        }
    }   // end of createResponseXML()

    /**
     * Turn the return values of the supplied response into XML.
     *
     * @return the JDOM Element containing the return values.
     */
    protected Element createRtnValXML(ReactorResponse response,
            IdToLabelPathMapper mapper)
        throws com.dorvodor.reactor.FailedRequestException
    {
        // The default has no return values, so subclasses without results need not override this.
        return null; // this method should be overridden as necessary by each
        // individual ReactorObject.
    }

    /**
     * Turn an XMLObject of XML data into an important ReactorResponse
     * object so that the programmer using this API may have an object in
     * which to store the return data rather than having to parse the
     * data himself.
     *
     *
     * @return the returned data, packaged in an ReactorResponse object.
     * @param xml the returned data, as an XMLObject
     * @exception throws an FailedRequestException if there is a problem
     * parsing the data into a response
     */
    public ReactorResponse parseResponse(XMLObject xml)
        throws com.dorvodor.reactor.FailedRequestException
    {
        // A null element means the XML could not be parsed; the parse exception is kept as the
        // cause of the 406.
        Element returnXML = xml.toElement();
        if (returnXML == null) {
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE406_CAN_NOT_DELIVER_FORMAT, 
                    "Could not parse response XML", xml.getJDOMException());
        }

        // Get the return values out, so the appropriate child object may
        // add them
        Element returnVals = returnXML.getChild("return_values");
        // Return values are parsed before the result code is checked, so the subclass receives
        // null when return_values is missing and must cope with it.
        ReactorResponse responseObject =
            parseReturnValues(returnVals);  // calls child class method

        // Get result code
        Element resultCodeEl = returnXML.getChild("result_code");
        if (resultCodeEl==null) {
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE406_CAN_NOT_DELIVER_FORMAT, 
                    "Could not parse response XML: " +
                    "no result_code element.");
        }
        Element codeEl = resultCodeEl.getChild("code_number");
        if (codeEl==null) {
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE406_CAN_NOT_DELIVER_FORMAT, 
                    "Could not parse response XML: " +
                    "no code_number element.");
        }
        String resultCodeString = codeEl.getTextTrim();
        if (resultCodeString==null) {
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE406_CAN_NOT_DELIVER_FORMAT, 
                    "Could not parse response XML: " +
                    "no result code number.");
        }
        int code;
        try {
            code = Integer.parseInt(resultCodeString);
        } catch (NumberFormatException nfe) {
            throw new 
            com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE406_CAN_NOT_DELIVER_FORMAT,
                    "Could not parse code integer: ", nfe);
        }
        responseObject.setCodeNumber(code);
        // The message comes from the local code table, not from the response text, so the client's
        // table decides what it says.
        responseObject.setMessage(Responses.getMessage(code));

        Element debugEl = resultCodeEl.getChild("debug_info");
        if (debugEl==null) {
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE406_CAN_NOT_DELIVER_FORMAT,
                    "Could not parse response XML: " +
                    "no debug_info element.");
        }   
        String debugInfo = debugEl.getTextTrim();
        // An empty debug_info element is allowed; only a missing element is an error.
        if (debugInfo==null) {
            debugInfo = "";
        }
        responseObject.setDebugInfo(debugInfo);

        return responseObject;
    }   // end of parseResponse(xmlObject);

    /**
     * Turn the supplied return values into a response object.
     *
     * @param returnValues the return values as a JDOM Element
     * @return the response to this request.
     * @exception throws an FailedRequestException if there is a problem
     * parsing the data into a response
     */
    protected abstract ReactorResponse
        parseReturnValues(Element returnValues)
            throws com.dorvodor.reactor.FailedRequestException;

    /**
     * Turn the request into an important XML object.
     *
     * @return the request as an XMLObject
     * @exception FailedRequestException
     *  will be thrown if something goes wrong.
     */
    public XMLObject toXML()
        throws FailedRequestException
    {
        Element request = new Element("reactor_request");

        Element reqTypeElement = new Element("request_type");
        // The request type is set by each subclass constructor and is expected to be non-null
        // here.
        reqTypeElement.addContent(getRequestType());
        request.addContent(reqTypeElement);

        String authToken = getAuthToken();
        // An empty token is left out entirely rather than sent as an empty element.
        if (authToken!=null && authToken.length()!=0) {
            Element authTokenEl = new Element("authentication_token");
            authTokenEl.addContent(authToken);
            request.addContent(authTokenEl);
        }

        Element params = new Element("parameters");
        List paramsList = paramsToXML();
        Iterator i = paramsList.iterator();
        while(i.hasNext()) {
            Element param = (Element)i.next();
            params.addContent(param);
        }
        // The parameters element is always written, even when the subclass returns an empty list.
        request.addContent(params);

        return new XMLObject(request);
    }   // end of toXML()

    /**
     * Get the parameters of the request as XML.  Each element of
     * objects will be an element defining the parameter passed in to the
     * request.
     *
     * @return the XML as a list of JDOM Element objects.
     * @exception FailedRequestException
     *  will be thrown if something goes wrong.
     */
    protected abstract List paramsToXML() throws FailedRequestException;

    /**
     * Configures this object using properties defined in the supplied XML
     * object.
     *
     * @param xml the XML from which to configure this Object.
     * @exception FailedRequestException
     *  will be thrown if something goes wrong.
     */
    public void configureFromXML(XMLObject xml)
        throws FailedRequestException
    {
        configureFromXML(xml, null);
    }

    /**
     * Configures this object using properties defined in the supplied XML
     * object.
     *
     * @param xml the XML from which to configure this Object.
     * @param l2iMapper a mapper used to map label paths to ids 
     *        (used in a business process).
     * @exception FailedRequestException
     *  will be thrown if something goes wrong.
     */
    public void configureFromXML(XMLObject xml,
            LabelPathToIdMapper l2iMapper)
        throws FailedRequestException
    {
        if (xml == null) {
            throw new IllegalArgumentException("XML Request is null");
        }
        Element root = xml.toElement();
        if (root == null) {
            throw new FailedRequestException(Responses.CODE407_COULD_NOT_PARSE_REQUEST,
                    "Error parsing request XML: " + xml.getJDOMException());
        }

        String theRequestType = root.getChildTextTrim("request_type");
        // Each subclass accepts only XML that names its own request type; anything else fails with
        // 405 before any parameters are read.
        if (!getRequestType().equals(theRequestType)) {
            throw new FailedRequestException(Responses.CODE405_BAD_REQUEST_TYPE,
                "Expected: " + getRequestType() + Constants.LINESEP +
                "Got: " + theRequestType);
        }

        // A missing token element gives a null token, which clears any token set earlier.
        setAuthToken(root.getChildTextTrim("authentication_token"));

        // A missing parameters element is passed on as null, and each subclass decides whether
        // that is an error.
        parseParameters(root.getChild("parameters"), l2iMapper);

        return;
    }   // end of configureFromXML()

    /**
     * Reads the 'top' level parameters of this object.
     *
     * @param params the JDOM Element containing the parameters of this object
     *        in the XML request passed in on method configureFromXML.
     * @param l2iMapper a mapper used to map label paths to ids
     *        (used in a business process).
     * @exception FailedRequestException
     *  will be thrown if something goes wrong.
     */
    protected abstract void parseParameters(Element params,
            LabelPathToIdMapper l2iMapper)
        throws FailedRequestException;

    /**
     * Finds an object id from the parent element.
     *
     * @param parent the JDOM Element from which to get the object ID element.
     */
    protected static ReactorObjectId getObjectId(Element parent) {
        Element idRef = parent.getChild("object_reference",
                ReactorNamespaces.REACTOR_COMMON);
        if (idRef==null) {
            return null;
        }
        Element idEl = idRef.getChild("id", 
                ReactorNamespaces.REACTOR_COMMON);
        if (idEl==null) {
            return null;
        }
        String idString = idEl.getTextTrim();
        // JDOM's getTextTrim gives an empty string rather than null for an empty element, so an
        // empty id still produces an id object.
        if (idString==null) {
            return null;
        }
        return new ReactorObjectId(idString);
    }   // end of getObjectId()

    /**
     * Finds a label path from the parent element.
     *
     * @param parent the JDOM Element from which to get the label path element.
     */
    protected static LabelPath getLabelPath(Element parent) {
        Element nameRef = parent.getChild("object_reference",
                ReactorNamespaces.REACTOR_COMMON);
        if (nameRef==null) {
            return null;
        }
        Element lpEl = nameRef.getChild("label_path",
                ReactorNamespaces.REACTOR_COMMON);
        if (lpEl==null) {
            return null;
        }
        // The whole object_reference element is passed in, not the label_path child, so LabelPath
        // reads its own child.
        return new LabelPath(nameRef);
    }   // end of getLabelPath()

    /**
     * Returns the JDOM Element representing a list of return values.
     *
     * @param returns the return values of a service as an array of arrays
     *        of strings.
     *
     * @return a JDOM element containing return values in the standard
     *         format expected by a client.
     */
    protected static Element createReturnValuesElem(String[][] returns) {
        // A null or empty array yields no return_values element at all, rather than an empty one.
        if (returns==null) {
            return null;
        }
        int length = returns.length;
        if (length==0) {
            return null;
        }
        Element returnValues = new Element("return_values");

        for (int i=0; i<length; i++) {
            String[] pair = returns[i];
            // Entries that are not exactly a name/value pair are skipped without any error.
            if (pair==null || pair.length!=2) {
                continue;
            }

            // JDOM escapes the text when it writes it out, so the value is added as it is.
            String key = pair[0];
            String value = pair[1];

            if (key==null) {
                key = "";
            }
            if (value==null) {
                value = "";
            }
            // The name becomes an element name, so it has to be a legal XML name; an empty key,
            // which a null name is turned into, is not one.
            Element el = new Element(key);
            el.addContent(value);
            returnValues.addContent(el);
        }   // end of for each return pair

        return returnValues;
    }   // end of createReturnValuesElem() w/ JDOM argument

    /**
     * Creates a substring that is the authtoken portion of the returned
     * object.
     *
     * @param inputToken
     * @return the auth token as an XML string
     */
    protected String makeAuthTokenXML(String inputToken) {
        if (inputToken==null || inputToken.length()==0) {
            return "";
        }
        // The token is inserted unescaped into raw XML text.
        return "<authentication_token>"
                + inputToken + "</authentication_token>";
    }   

    /**
     * Creates a substring that is either an XML representation of the
     * specified id, or of the label path object.
     *
     * @param id a reference to an object via its ID
     * @param labelPath a reference to an object via its label path
     * @return a JDOM element
     */
    protected Element makeReferenceElement(ReactorObjectId id,
            LabelPath labelPath)
    throws com.dorvodor.reactor.FailedRequestException
    {
        // A reference may name its object by id or by label path, never both. If neither is given
        // the result is null.
        if (id!=null && labelPath!=null) {
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE404_BAD_PARAMETERS,
                        "both ID and label path specified");
        }
        if (id!=null) {
            Element objRef = new
                Element("object_reference", ReactorNamespaces.REACTOR_COMMON);
            Element idRef = new Element("id", ReactorNamespaces.REACTOR_COMMON);
            idRef.addContent(id.getId());
            objRef.addContent(idRef);
            return objRef;
        } else if (labelPath!=null) {
            Element objRef = new
                Element("object_reference", ReactorNamespaces.REACTOR_COMMON);
            objRef.addContent(labelPath.toElement());
            return objRef;
        }
        return null;
    }   // end of makeReferenceElement()

    /**
     * Creates a substring that is an XML representation of the supplied
     * object.
     *
     * @param obj the object to output as a JDOM element
     * @return the same object as a JDOM element
     */
    protected Element makeObjectElement(Object obj)
        throws com.dorvodor.reactor.FailedRequestException
    {
        if (obj instanceof
                com.dorvodor.reactor.processMediation.Process) {
            return makeProcessElement(
                    (com.dorvodor.reactor.processMediation.Process)obj);
        } else if (obj instanceof Operand) {
            return makeOperandElement((Operand)obj);
        } else if (obj instanceof Status) {
            return makeStatusElement((Status)obj);
        } else if (obj instanceof Policy) {
            return makePolicyElement((Policy)obj);
        } else {
            // A null obj falls through to here and throws a NullPointerException from getClass
            // instead of this exception.
            throw new com.dorvodor.reactor.FailedRequestException(
                    Responses.CODE404_BAD_PARAMETERS,
                        "Unexpected object type: " + obj.getClass().getName());
        }
    }   // end of makeObjectElement()

    /**
     * Creates a substring that is an XML representation of the supplied
     * object.
     *
     * @param obj the object to output
     * @return the same object as a JDOM element
     */
    protected Element makeProcessElement(
            com.dorvodor.reactor.processMediation.Process obj)
    {
        // The outputters are transient, so after deserialization they are rebuilt the first time
        // they are used.
        if (processOutputter==null) {
            processOutputter = new ProcessOutputter(true);
        }
        return processOutputter.outputElement(obj);
    }

    /**
     * Creates a substring that is an XML representation of the supplied
     * object.
     *
     * @param obj the object to output
     * @return the same object as a JDOM element
     */
    protected Element makeOperandElement(Operand obj)
    {
        if (operandOutputter==null) {
            operandOutputter = new OperandOutputter(true);
        }
        return operandOutputter.outputElement(obj);
    }

    /**
     * Creates a substring that is an XML representation of the supplied
     * object.
     *
     * @param obj the object to output 
     * @return the same object as a JDOM element
     */
    protected Element makeStatusElement(Status obj)
    {
        if (statusOutputter==null) {
            statusOutputter = new StatusOutputter(true);
        }
        return statusOutputter.outputElement(obj);
    }

    /**
     * Creates a substring that is an XML representation of the supplied
     * object.
     *
     * @param obj the object to output 
     * @return the same object as a JDOM element
     */
    protected Element makePolicyElement(Policy obj)
    {
        if (policyOutputter==null) {
            policyOutputter = new PolicyOutputter(true);
        }
        return policyOutputter.outputElement(obj);
    }

    /**
     * Creates the element of the given name holding the objects: by id, or
     * with label paths without ids and with their references as the label
     * paths the objects give them.
     */
    protected Element makeObjectsElement(String name, Set objSet, boolean useLabelPaths)
        throws com.dorvodor.reactor.FailedRequestException
    {
        Element objects = new Element(name);
        CombinedOutputter outputter = null;
        if (useLabelPaths) {
            Map objectMap = new HashMap();
            for (Iterator i = objSet.iterator(); i.hasNext();) {
                ProcessMediationObject obj = (ProcessMediationObject) i.next();
                objectMap.put(obj.getId(), obj);
            }
            outputter = new CombinedOutputter(false);
            outputter.setMapper(new ClientIdToLabelPathMapper(objectMap));
        }
        for (Iterator i = objSet.iterator(); i.hasNext();) {
            Object obj = i.next();
            try {
                objects.addContent(outputter == null ? makeObjectElement(obj)
                        : outputter.outputElement((ProcessMediationObject) obj));
            } catch (IllegalArgumentException e) {
                // a reference outside the set, which the mapper cannot write as a label path
                throw new com.dorvodor.reactor.FailedRequestException(Responses.CODE404_BAD_PARAMETERS, e.getMessage());
            }
        }
        return objects;
    }

    /**
     * Find or create a reference to the front desk.
     *
     * @return FrontDesk (or unavailable wrapper)
     */

    protected static synchronized FrontDesk findOrCreateFrontDesk() {
        if (frontDesk == null) {
            try {
                int deployType = ServiceWrapper.getDeployType();
                // deploy type 1 is an EJB deployment
                if (ServiceWrapper.EJB_TYPE == deployType) {
                    frontDesk = new EJBFrontDeskWrapper();
                }
                else {
                    frontDesk = new NonEJBFrontDeskWrapper();
                }
            } catch (ServiceLookupException e) {
                frontDesk = new UnavailableFrontDeskWrapper(e);
            }
        }
        return frontDesk;
    }   // end findOrCreateFrontDesk

    /**
     * Get the population spec for this request.  For a description of what
     * a population spec means, see the setter method.
     *
     * @return the population parameter specfier.
     */
    public Integer getPopulationSpec() {
        Integer spec = (Integer)getParameter(POPULATION_SPEC_PARM_NAME,
                Integer.class);
        // default is everything
        if (spec!=null) {
            return spec;
        } else {
            // With no spec the default is 4095, the low 12 bits all set, which turns on every flag
            // from 1 to 512 plus two bits that no accessor reads.
            return new Integer(PopulateConstants.POPULATE_ALL);
        }
    }   // end getPopulationSpec()
    
    /**
     * Set the population spec for this request.  The population spec is an
     * integer.  If the integer is the sum of the following values, the
     * appropriate data will be included in the results:
     * <dl>
     * <dt>0000000000000000</dt> <dd>Process only</dd>
     * <dt>0000000000000001</dt> <dd>Acls</dd>
     * <dt>0000000000000010</dt> <dd>Attributes</dd>
     * <dt>0000000000000100</dt> <dd>ConditionalChanges</dd>
     * <dt>0000000000001000</dt> <dd>CurrentStatuses</dd>
     * <dt>0000000000010000</dt> <dd>Metadata</dd>
     * <dt>0000000000100000</dt> <dd>Operands</dd>
     * <dt>0000000001000000</dt> <dd>Policies</dd>
     * <dt>0000000010000000</dt> <dd>Statuses</dd>
     * <dt>0000000100000000</dt> <dd>Subprocesses</dd>
     * <dt>0000001000000000</dt> <dd>Timers</dd>
     * </dl>
     *
     * @param populationSpec the specification for how much data to populate.
     */
    public void setPopulationSpec(int populationSpec) {
        setPopulationSpec(new Integer(populationSpec));
    }  // end setPopulationSpec()

    /**
     * Set the population spec for this request.
     *
     * @param populationSpec the specification for how much data to populate.
     */
    public void setPopulationSpec(Integer populationSpec) {
        setParameter(POPULATION_SPEC_PARM_NAME, populationSpec);
    }  // end setPopulationSpec()

    /**
     * Returns whether the ACLs of the object are to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateAcls() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_ACLS;
        return andResult!=0;
    }  // end getPopulateAcls()

    /**
     * Sets whether this object's ACLs should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateAcls(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        // For example, clearing bit 1 from the default 4095 gives 4094, and every other bit stays
        // as it was.
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_ACLS : oldSpec.intValue() & ~PopulateConstants.POPULATE_ACLS;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateAcls()

    /**
     * Returns whether the attributes of the object are to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateAttributes() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_ATTRIBUTES;
        return andResult!=0;
    }  // end getPopulateAttributes()

    /**
     * Sets whether this object's attributes should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateAttributes(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_ATTRIBUTES : oldSpec.intValue() & ~PopulateConstants.POPULATE_ATTRIBUTES;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateAttributes()

    /**
     * Returns whether the conditionalChanges of the object are to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateConditionalChanges() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_CONDITIONAL_CHANGES;
        return andResult!=0;
    }  // end getPopulateConditionalChanges()

    /**
     * Sets whether this object's conditionalChanges should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateConditionalChanges(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_CONDITIONAL_CHANGES : oldSpec.intValue() & ~PopulateConstants.POPULATE_CONDITIONAL_CHANGES;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateConditionalChanges()

    /**
     * Returns whether the currentStatuses of the object are to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateCurrentStatuses() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_CURRENT_STATUSES;
        return andResult!=0;
    }  // end getPopulateCurrentStatuses()

    /**
     * Sets whether this object's currentStatuses should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateCurrentStatuses(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_CURRENT_STATUSES : oldSpec.intValue() & ~PopulateConstants.POPULATE_CURRENT_STATUSES;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateCurrentStatuses()

    /**
     * Returns whether the metadata of the object is to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateMetadata() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_METADATA;
        return andResult!=0;
    }  // end getPopulateMetadata()

    /**
     * Sets whether this object's metadata should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateMetadata(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_METADATA : oldSpec.intValue() & ~PopulateConstants.POPULATE_METADATA;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateMetadata()

    /**
     * Returns whether the operands of the object is to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateOperands() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_OPERANDS;
        return andResult!=0;
    }  // end getPopulateOperands()

    /**
     * Sets whether this object's operands should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateOperands(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_OPERANDS : oldSpec.intValue() & ~PopulateConstants.POPULATE_OPERANDS;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateOperands()

    /**
     * Returns whether the policies of the object is to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulatePolicies() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_POLICIES;
        return andResult!=0;
    }  // end getPopulatePolicies()

    /**
     * Sets whether this object's policies should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulatePolicies(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_POLICIES : oldSpec.intValue() & ~PopulateConstants.POPULATE_POLICIES;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulatePolicies()

    /**
     * Returns whether the statuses of the object is to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateStatuses() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_STATUSES;
        return andResult!=0;
    }  // end getPopulateStatuses()

    /**
     * Sets whether this object's statuses should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateStatuses(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_STATUSES : oldSpec.intValue() & ~PopulateConstants.POPULATE_STATUSES;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateStatuses()

    /**
     * Returns whether the subprocesses of the object is to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateSubprocesses() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_SUBPROCESSES;
        return andResult!=0;
    }  // end getPopulateSubprocesses()

    /**
     * Sets whether this object's subprocesses should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateSubprocesses(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_SUBPROCESSES : oldSpec.intValue() & ~PopulateConstants.POPULATE_SUBPROCESSES;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateSubprocesses()

    /**
     * Returns whether the timers of the object is to be populated.
     *
     * @return a boolean describing whether to populate
     */
    public boolean getPopulateTimers() {
        Integer spec = getPopulationSpec();
        int andResult = spec.intValue() & PopulateConstants.POPULATE_TIMERS;
        return andResult!=0;
    }  // end getPopulateTimers()

    /**
     * Sets whether this object's timers should be populated.
     * If true, they 
     * will be; if false, they will not be.
     *
     * @param populateFlag a boolean describing whether to populate
     */
    public void setPopulateTimers(boolean populateFlag) {
        Integer oldSpec = getPopulationSpec();
        int newSpec = populateFlag ? oldSpec.intValue() | PopulateConstants.POPULATE_TIMERS : oldSpec.intValue() & ~PopulateConstants.POPULATE_TIMERS;
        setPopulationSpec(new Integer(newSpec));
    }  // end setPopulateTimers()

}
