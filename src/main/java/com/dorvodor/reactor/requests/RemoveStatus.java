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
 * A request to remove a status from a process.
 */
public class RemoveStatus extends ReactorRequest {

    /**
     * Each of the two targets, process and status, is named by either an id or a label path. Each
     * setter clears the other one, so at most one of them is set at a time.
     */
    public static final String PROCESS_ID_PARM_NAME = "processId";
    public static final String PROCESS_LP_PARM_NAME = "processLabelPath";
    public static final String STATUS_ID_PARM_NAME = "statusId";
    public static final String STATUS_LP_PARM_NAME = "statusLabelPath";
    public static final String REQUEST_TYPE = "process_command_remove_status";

    /**
     * Creates a new, empty RemoveStatus object.
     */
    public RemoveStatus() {
        super();
        setRequestType(REQUEST_TYPE);
    }

    /**
     * Creates a new RemoveStatus object, with the specified authentication
     * token.
     *
     * @param authToken  the authentication token
     */
    public RemoveStatus(String authToken) {
        super();
        setRequestType(REQUEST_TYPE);
        setAuthToken(authToken);
    }

    /**
     * Set the process for this request via an ID
     *
     * @param procId the process ID
     */
    public void setProcessId(ReactorObjectId procId) {
        setParameter(PROCESS_ID_PARM_NAME, procId);
        if (procId==null) {
            return;
        }
        // The null check above stops recursion: the cross-call passes null, and that returns
        // straight away.
        setProcessLabelPath(null);
    }

    /**
     * Get the process for this request via an ID
     *
     * @return the process ID for this request
     */
    public ReactorObjectId getProcessId() {
        return (ReactorObjectId)getParameter(PROCESS_ID_PARM_NAME,
                                             ReactorObjectId.class);
    }

    /**
     * Set the process for this request via a label path
     *
     * @param lp the label path for the process to remove the status from
     */
    public void setProcessLabelPath(LabelPath lp) {
        setParameter(PROCESS_LP_PARM_NAME, lp);
        if (lp==null) {
            return;
        }
        setProcessId(null);
    }

    /**
     * Get the process for this request via a label path
     *
     * @return the label path for the process from which to remove this status
     */
    public LabelPath getProcessLabelPath() {
        return (LabelPath)getParameter(PROCESS_LP_PARM_NAME, LabelPath.class);
    }

    /**
     * Set the status for this request via an ID
     *
     * @param statId the status ID
     */
    public void setStatusId(ReactorObjectId statId) {
        setParameter(STATUS_ID_PARM_NAME, statId);
        if (statId==null) {
            return;
        }
        setStatusLabelPath(null);
    }

    /**
     * Get the status for this request via an ID
     *
     * @return the status ID for this request
     */
    public ReactorObjectId getStatusId() {
        return (ReactorObjectId)getParameter(STATUS_ID_PARM_NAME,
                                             ReactorObjectId.class);
    }

    /**
     * Set the status for this request via a label path
     *
     * @param lp the label path for the status to remove
     */
    public void setStatusLabelPath(LabelPath lp) {
        setParameter(STATUS_LP_PARM_NAME, lp);
        if (lp==null) {
            return;
        }
        setStatusId(null);
    }

    /**
     * Get the status for this request via a label path
     *
     * @return the label path for the status to remove
     */
    public LabelPath getStatusLabelPath() {
        return (LabelPath)getParameter(STATUS_LP_PARM_NAME, LabelPath.class);
    }

    protected void parseParameters(Element params,
            LabelPathToIdMapper l2iMapper)
        throws FailedRequestException
    {
        if (params == null) {
            throw new FailedRequestException(Responses.CODE400_BAD_REQUEST,
                "parameters are missing");
        }

        Element procElem = params.getChild("process");
        if (procElem==null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
                "process tag was missing from request parameters"); 
        }
        ReactorObjectId procId = getObjectId(procElem);
        LabelPath lp = null;
        // The id is used whenever one is present; the label path is read only if there is no id.
        if (procId==null) {
            lp = getLabelPath(procElem);
            if (lp==null) {
                throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
                        "The request did not include a properly formatted " +
                        "label path or id for the process from which to " +
                        "remove a status.");
            }
        }

        Element statusElem = params.getChild("status");
        if (statusElem==null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
                "status tag was missing from request parameters"); 
        }
        ReactorObjectId statusId = getObjectId(statusElem);
        LabelPath slp = null;
        if (statusId==null) {
            slp = getLabelPath(statusElem);
            if (slp==null) {
                throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,
                        "The request did not include a properly formatted " +
                        "label path or id for the status to remove.");
            }
        }

        // The order matters: setting one form to null does not clear the other, so exactly the
        // parsed form stays set.
        setProcessId(procId);
        setProcessLabelPath(lp);
        setStatusId(statusId);
        setStatusLabelPath(slp);
    }   // end of parseParameters()

    protected List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();

        ReactorObjectId processId = getProcessId();
        LabelPath processLabelPath = getProcessLabelPath();
        if (processId==null && processLabelPath==null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, 
                 "no process specified");
        }
        // makeReferenceElement cannot see both forms set here as long as the setters above are
        // used, since each clears the other.
        Element processRef = makeReferenceElement(processId, processLabelPath);
        Element processEl = new Element("process");
        if (processRef!=null) {
            processEl.addContent(processRef);
        }
        params.add(processEl);

        ReactorObjectId statusId = getStatusId();
        LabelPath statusLabelPath = getStatusLabelPath();
        if (statusId==null && statusLabelPath==null) {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, 
                 "no status specified");
        }
        Element statusRef = makeReferenceElement(statusId, statusLabelPath);
        Element statusEl = new Element("status");
        if (statusRef!=null) {
            statusEl.addContent(statusRef);
        }
        params.add(statusEl);

        return params;
    }   // end of paramsToXML()
    /**
     * Nothing needs to be returned.
     */
    protected ReactorResponse parseReturnValues(Element returnValues)
        throws FailedRequestException
    {
        // The return values are ignored; only the result code and debug info set by parseResponse
        // carry any meaning.
        return new RemoveStatusResponse();
    }
}
