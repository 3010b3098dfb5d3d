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

/**
 * A request to add a status to the current statuses of a process; the mirror
 * of RemoveStatus, with the same parameters and XML.
 */
public class AddStatus extends ReactorRequest {

    /**
     * Each of the two targets, process and status, is named by either an id or
     * a label path; each setter clears the other one.
     */
    public static final String PROCESS_ID_PARM_NAME = "processId";
    public static final String PROCESS_LP_PARM_NAME = "processLabelPath";
    public static final String STATUS_ID_PARM_NAME = "statusId";
    public static final String STATUS_LP_PARM_NAME = "statusLabelPath";
    public static final String REQUEST_TYPE = "process_command_add_status";

    /**
     * Creates a new, empty AddStatus object.
     */
    public AddStatus() {
        super();
        setRequestType(REQUEST_TYPE);
    }

    /**
     * Creates a new AddStatus object, with the specified authentication token.
     *
     * @param authToken  the authentication token
     */
    public AddStatus(String authToken) {
        this();
        setAuthToken(authToken);
    }

    /**
     * Set the process for this request via an ID
     */
    public void setProcessId(ReactorObjectId procId) {
        // Passing null does not clear the label path, so the call back from
        // setProcessLabelPath(null) ends here and the two setters never loop.
        setParameter(PROCESS_ID_PARM_NAME, procId);
        if (procId != null) {
            setProcessLabelPath(null);
        }
    }

    public ReactorObjectId getProcessId() {
        return (ReactorObjectId) getParameter(PROCESS_ID_PARM_NAME, ReactorObjectId.class);
    }

    /**
     * Set the process for this request via a label path
     */
    public void setProcessLabelPath(LabelPath lp) {
        // A non-null label path clears the id, so at most one of the two is ever set.
        setParameter(PROCESS_LP_PARM_NAME, lp);
        if (lp != null) {
            setProcessId(null);
        }
    }

    public LabelPath getProcessLabelPath() {
        return (LabelPath) getParameter(PROCESS_LP_PARM_NAME, LabelPath.class);
    }

    /**
     * Set the status to add via an ID
     */
    public void setStatusId(ReactorObjectId statId) {
        setParameter(STATUS_ID_PARM_NAME, statId);
        if (statId != null) {
            setStatusLabelPath(null);
        }
    }

    public ReactorObjectId getStatusId() {
        return (ReactorObjectId) getParameter(STATUS_ID_PARM_NAME, ReactorObjectId.class);
    }

    /**
     * Set the status to add via a label path
     */
    public void setStatusLabelPath(LabelPath lp) {
        setParameter(STATUS_LP_PARM_NAME, lp);
        if (lp != null) {
            setStatusId(null);
        }
    }

    public LabelPath getStatusLabelPath() {
        return (LabelPath) getParameter(STATUS_LP_PARM_NAME, LabelPath.class);
    }

    protected void parseParameters(Element params, LabelPathToIdMapper l2iMapper)
        throws FailedRequestException
    {
        // A missing parameters element is answered with 400; a missing or unusable child is
        // answered with 404.
        if (params == null) {
            throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");
        }
        Element procElem = params.getChild("process");
        Element statusElem = params.getChild("status");
        if (procElem == null || statusElem == null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
                "process or status tag was missing from request parameters");
        }
        // As in RemoveStatus, an id wins; the label path is read only when there is no id.
        ReactorObjectId procId = getObjectId(procElem);
        // When both an id and a label path are present, the label path is ignored.
        LabelPath lp = procId == null ? getLabelPath(procElem) : null;
        ReactorObjectId statusId = getObjectId(statusElem);
        LabelPath slp = statusId == null ? getLabelPath(statusElem) : null;
        if ((procId == null && lp == null) || (statusId == null && slp == null)) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
                    "The request did not include a properly formatted label path " +
                    "or id for the process and for the status to add.");
        }
        // Exactly one of each pair is non-null here. The non-null setter clears its partner, and
        // the null setter leaves the partner as it is, so the order within a pair does not matter.
        setProcessId(procId);
        setProcessLabelPath(lp);
        setStatusId(statusId);
        setStatusLabelPath(slp);
    }

    protected List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();
        // Both targets are checked before any XML is built, so a failure adds no partial elements.
        if (getProcessId() == null && getProcessLabelPath() == null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no process specified");
        }
        if (getStatusId() == null && getStatusLabelPath() == null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "no status specified");
        }
        Element processEl = new Element("process");
        // One of the two arguments is null; the reference element is built from whichever is set.
        processEl.addContent(makeReferenceElement(getProcessId(), getProcessLabelPath()));
        params.add(processEl);
        Element statusEl = new Element("status");
        statusEl.addContent(makeReferenceElement(getStatusId(), getStatusLabelPath()));
        params.add(statusEl);
        return params;
    }

    /**
     * Nothing needs to be returned.
     */
    protected ReactorResponse parseReturnValues(Element returnValues)
        throws FailedRequestException
    {
        // The return values are ignored; the response always carries result code 200.
        return new AddStatusResponse();
    }
}
