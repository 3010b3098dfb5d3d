package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Represents a request to make a new process instance from a process
 * definition. Name the definition by its id or its label path, as for Start;
 * the clone label is optional. The id of the new instance comes back as a
 * String (see CloneInstanceResponse).
 */
public class CloneInstance extends ReactorRequest {
    /**
     * The name of this request as expected by the Reactor API.
     */
    static public final String REQUEST_TYPE = "process_command_clone_instance";
    static public final String ID_PARM_NAME = "id";
    static public final String LABEL_PATH_PARM_NAME = "labelPath";
    static public final String CLONE_LABEL_PARM_NAME = "cloneLabel";

    public CloneInstance() {
        super();
        this.setRequestType( REQUEST_TYPE );
    }

    public CloneInstance( String authToken ) {
        this();
        this.setAuthToken( authToken );
    }

    /**
     * Set the reference ID of the process to clone; clears the label path.
     */
    public void setProcessId( ReactorObjectId id ) {
        setParameter( ID_PARM_NAME, id );
        if( id != null )
            this.setProcessLabelPath( null );
    }

    public ReactorObjectId getProcessId() {
        return (ReactorObjectId) getParameter( ID_PARM_NAME, ReactorObjectId.class );
    }

    /**
     * Set the label path of the process to clone; clears the ID.
     */
    public void setProcessLabelPath( LabelPath lp ) {
        setParameter( LABEL_PATH_PARM_NAME, lp );
        if( lp != null )
            this.setProcessId( null );
    }

    public LabelPath getProcessLabelPath() {
        return (LabelPath) getParameter( LABEL_PATH_PARM_NAME, LabelPath.class );
    }

    /**
     * Set the label of the new instance; null for none.
     */
    public void setCloneLabel( String label ) {
        setParameter( CLONE_LABEL_PARM_NAME, label );
    }

    public String getCloneLabel() {
        return (String) getParameter( CLONE_LABEL_PARM_NAME, String.class );
    }

    protected void parseParameters( Element params, LabelPathToIdMapper mapper ) throws FailedRequestException {
        if( params == null )
            throw new FailedRequestException( Responses.CODE400_BAD_REQUEST, "parameters are missing" );

        // Unlike AddStatus, the id and label path are read from the parameters element itself, not
        // from a child element.
        ReactorObjectId procId = getObjectId( params );
        LabelPath lp = null;
        if( procId == null ) {
            lp = getLabelPath( params );
            if( lp == null )
                throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "The request did not include a" +
                        " properly formatted label path or id for the process to clone." );
        }
        // Only one of procId and lp is non-null here, so whichever is set survives the other call.
        this.setProcessId( procId );
        this.setProcessLabelPath( lp );
        // getChildText gives null when there is no clone_label element, which leaves the label
        // unset; an empty element gives "".
        this.setCloneLabel( params.getChildText( "clone_label" ) );
    }

    protected List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();
        ReactorObjectId processId = this.getProcessId();
        LabelPath processLabelPath = this.getProcessLabelPath();
        if( processId == null && processLabelPath == null )
            throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "no process specified" );

        // The reference element goes directly into the parameters, with no wrapper element around
        // it.
        params.add( makeReferenceElement( processId, processLabelPath ) );
        String cloneLabel = getCloneLabel();
        // A null label writes no clone_label element, and parseParameters reads that back as null.
        if( cloneLabel != null ) {
            Element labelEl = new Element( "clone_label" );
            labelEl.addContent( cloneLabel );
            params.add( labelEl );
        }
        return params;
    }

    /**
     * Writes the new instance id, as Login writes its token.
     */
    protected Element createRtnValXML( ReactorResponse res, IdToLabelPathMapper mapper ) {
        String id = (String) res.getReturnValue( CloneInstanceResponse.INSTANCE_ID_PARM, String.class );
        // A response without an id is written as an empty instance_id element.
        return createReturnValuesElem( new String[][] {
            { CloneInstanceResponse.INSTANCE_ID_PARM, ( id == null ? "" : id ) } } );
    }

    protected ReactorResponse parseReturnValues( Element returnValues ) throws FailedRequestException {
        CloneInstanceResponse response = new CloneInstanceResponse();
        // Without return values the response still has code 200, but no instance id.
        if( returnValues == null )
            return response;
        // A missing element leaves the id unset. An empty element sets it to "", because the text
        // is trimmed.
        String id = returnValues.getChildTextTrim( CloneInstanceResponse.INSTANCE_ID_PARM );
        if( id != null )
            response.setInstanceId( id );
        return response;
    }
}
