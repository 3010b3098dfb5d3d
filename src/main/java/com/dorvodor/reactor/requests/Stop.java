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
 * Represents a stop request of a process object to the Reactor API.
 * <br/><br/>
 * To use, create a new Stop object and set either the processId or the labelPath
 * of the process to stop.
 */
public class Stop extends ReactorRequest {
    /**
     * The name of this request as expected by the Reactor API.
     */
    static public final String REQUEST_TYPE = "process_command_stop";
    static public final String ID_PARM_NAME = "id";
    static public final String LABEL_PATH_PARM_NAME = "labelPath";

    /**
     * Every constructor sets the request type so the request is always tagged for the stop
     * command.
     */
    public Stop() {
        super();
        this.setRequestType( REQUEST_TYPE );
    }

    public Stop( String authToken ) {
        super();
        this.setRequestType( REQUEST_TYPE );
        this.setAuthToken( authToken );
    }

    /**
     * Set the reference ID of the process to stop.
     *
     * @param id may be null to reverse a previous call
     */
    public void setProcessId( ReactorObjectId id ) {
        // Storing the id first and then clearing the label path keeps at most one of the two set;
        // a null id returns early so it never clears a label path.
        setParameter( ID_PARM_NAME, id );
        if( id == null )
            return;
        this.setProcessLabelPath( null );
    }

    /**
     * Return the reference ID of the process to stop, if previously passed in, otherwise
     * it returns null.
     *
     * @return may be null if using label paths
     */
    public ReactorObjectId getProcessId() {
        return (ReactorObjectId) getParameter( ID_PARM_NAME, ReactorObjectId.class );
    }

    /**
     * Set the process label path to stop.
     * Upon successful completion, there will be no returned response parameters.
     *
     * @param lp setting to null clears the parameter
     */
    public void setProcessLabelPath( LabelPath lp ) {
        // The two setters call each other only with null, and null returns before recursing, so
        // the mutual calls always stop after one step.
        setParameter( LABEL_PATH_PARM_NAME, lp );
        if( lp == null )
            return;
        this.setProcessId( null );
    }

    /**
     * Return the process label path to stop.
     *
     * @return may be null if using IDs
     */
    public LabelPath getProcessLabelPath() {
        return (LabelPath) getParameter( LABEL_PATH_PARM_NAME, LabelPath.class );
    }

    protected void parseParameters( Element params, LabelPathToIdMapper mapper ) throws FailedRequestException {
        if( params == null )
            throw new FailedRequestException( Responses.CODE400_BAD_REQUEST, "parameters are missing" );

        // An id in the parameters wins; the label path is only read when no id was found.
        ReactorObjectId procId = getObjectId( params );
        LabelPath lp = null;
        if( procId == null ) {
            lp = getLabelPath( params );
            if( lp == null )
                throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "The request did not include a" +
                        " properly formatted label path" +
                        " or id" +
                        " for the process to stop." );
        }
        // Exactly one of procId and lp is non-null here, so calling both setters leaves just that
        // one stored whichever order runs.
        this.setProcessId( procId );
        this.setProcessLabelPath( lp );
    }

    protected List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();
        ReactorObjectId processId = this.getProcessId();
        LabelPath processLabelPath = this.getProcessLabelPath();
        // Either reference is enough, but a request with neither cannot name a process and is
        // rejected before any XML is built.
        if( processId == null && processLabelPath == null )
            throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "no process specified" );

        params.add( makeReferenceElement( processId, processLabelPath ) );
        return params;
    }

    /**
     * A successful stop returns no values, so the element is ignored and a plain 200 response is
     * returned.
     */
    protected ReactorResponse parseReturnValues( Element returnValues ) throws FailedRequestException {
        return new StopResponse();
    }
}
