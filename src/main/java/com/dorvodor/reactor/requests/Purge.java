package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/** This Request class encapsulates Process Execution Purge requests. */
public class Purge extends ReactorRequest {

    /**
     * The Token String used when making Purge requests.
     */
    public static final String REQUEST_TYPE = "process_command_purge";

    /**
     * The name of the ReactorObjectId parameter passed in Purge
     * requests.
     */
    public static final String ID_PARM_NAME="id";

    /**
     * The name of the LabelPath parameter passed in Purge
     * requests.
     */
    public static final String LABEL_PATH_PARM_NAME="labelPath";

    /** Creates a new, empty Purge Request. */
    public Purge() {
        // The request type token is what identifies this request as a purge; every constructor
        // must set it.
        setRequestType(REQUEST_TYPE);
    }

    /**
     * Creates a base Purge Request with an existing session token.
     * @param authToken The token representing the
     * session login to the Reactor server, when logging in was successful.
     */
    public Purge(String authToken) {
        setRequestType(REQUEST_TYPE);
        setAuthToken(authToken);
    }

    /**
     * Sets the id parameter representing the object which is the
     * purge target.
     * @param id The ReactorObjectId which identifies the target.
     */
    public void setId(ReactorObjectId id) {
        // The id and LabelPath are mutually exclusive: setting a non-null id clears the LabelPath.
        // A null id clears only the id, which also ends the mutual recursion with setLabelPath.
        setParameter(ID_PARM_NAME,id);
        if (id == null) {
            return;
        }
        setLabelPath(null);
        return;

    }

    /** Gets the id of the Process Execution to be Purged.
     * @return The target's ReactorObjectId
     */
    public ReactorObjectId getId() {
        return (ReactorObjectId) getParameter(ID_PARM_NAME, ReactorObjectId.class);
    }

    /**
     * Set the labelpath of the Object being Purged.
     * @param lp The Object's LabelPath.
     */
    public void setLabelPath(LabelPath lp) {
        // Setting a non-null LabelPath clears the id; the null check stops setId(null) and
        // setLabelPath(null) from calling each other forever.
        setParameter (LABEL_PATH_PARM_NAME, lp);
        if (lp == null) {
            return;
        }
        setId(null);
        return;
    }

    /**
     * Gets the LabelPath of the Object being Purged.
     * @return LabelPath The Object's LabelPath.
     */
    public LabelPath getLabelPath() {
        return (LabelPath) getParameter(LABEL_PATH_PARM_NAME, LabelPath.class);
    }

    /**
     * Reads the id or LabelPath of the object being Purged from the
     * request's parameters subelement.
     * @param params SubElement representing the XML encoding of the
     * request parameters.
     * @param mapper An alternative to useIds, which gives the Labels
     * for all the objects in the request (which the client may be
     * familiar from having constructed the original Process Tree.
     * @throws FailedRequestException Thrown if an error occurs
     * retrieving needed information from the tree
     */
    protected void parseParameters(Element params,
            LabelPathToIdMapper mapper)
        throws FailedRequestException {
        // A missing parameters element is a client error (400), while an unresolvable target below
        // is reported as 404.
        if (params == null) {
            throw new FailedRequestException (Responses.CODE400_BAD_REQUEST,
                    "parameters are missing");
        }
        LabelPath lp = null;
        // The id takes precedence; the LabelPath is only read when no id is present.
        ReactorObjectId id = getObjectId(params);
        if (id == null) {
            lp = getLabelPath(params);
            if (lp == null) {
                throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                        "could not get object identifier");
            }
        }
        // Both setters run, but since one value is always null here, the later null call leaves
        // the other one in place.
        setId(id);
        setLabelPath(lp);
    }

    /**
     * Gets the ID and/or LabelPath representing the Object being
     * Purged.
     * @return List of Elements representing the parameters of this
     * Request, Id and/or LabelPath of Object.
     */
    public List paramsToXML() throws FailedRequestException {

        List params = new ArrayList();
        ReactorObjectId id = getId();
        LabelPath labelPath = getLabelPath();
        // makeReferenceElement receives both values, of which at most one is non-null given the
        // setters' exclusivity.
        params.add (makeReferenceElement(id, labelPath));
        return params;

    }

    /**
     * Creates a PurgeResponse object based on the XMLElement
     * representing the Reactor's response to a Purge command
     * @param returnValues The XML representation of the
     * Response parameters.
     * @return justPurged A Response object encapsulating the
     * task result.
     * @throws FailedRequestException Thrown in case of unexpected
     * content in the returnValues
     */
    protected ReactorResponse parseReturnValues(Element returnValues)
        throws FailedRequestException {
        // A purge returns no values, so the return element is not read and a default 200 response
        // is returned.
        PurgeResponse justPurged = new PurgeResponse();
        return justPurged;
    }
}
