package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPathToIdMapper;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Calls to the Reactor server to query for all ReactorObjects, or
 * across all of Reactor's data space.
 */
public class QueryAllObjects extends QueryRequest {

    /**
     * The String value passed for the type parameter on all
     * QueryAllObjects requests.
     */
    public static final String ALL_OBJECTS="all_objects";

    /**
     * The name of the parameter passed in QueryAllObjects requests,
     * which indicates that all data space is to be searched.  The
     * parameter's value is the String ALL_OBJECTS.
     */
    public static final String TYPE_PARM_NAME="type";

    /**
     * The String used to represent QueryAllObjects requests in the
     * WebDAV interface.
     */
    public static final String REQUEST_TYPE="process_object_query";

    /**
     * Creates a default QueryAllObjects Request.
     */
    public QueryAllObjects() {
        setRequestType(REQUEST_TYPE);
        // The type parameter is what distinguishes this query from the other requests sharing the
        // same request type token.
        setParameter(TYPE_PARM_NAME, ALL_OBJECTS);
    }


    /**
     * Creates a default QueryAllObjects request which includes the
     * User's authToken.  Use this Constructor if you already have an
     * authToken.
     * @param authToken The token representing the
     * session login to the Reactor server, when logging in was
     * successful.
     */
    public QueryAllObjects(String authToken) {
        setRequestType(REQUEST_TYPE);
        setParameter(TYPE_PARM_NAME, ALL_OBJECTS);
        setAuthToken(authToken);
    }

    /**
     * This class always has an empty set of parameters.
     */
    protected void parseParameters(Element params,
            LabelPathToIdMapper mapper)
        throws FailedRequestException {

    }

    /**
     * Generates the query subelement.  Also checks to see if the
     * request uses LabelPaths rather than ObjectReferences.
     * @throws FailedRequestException Thrown if an error occurs
     * retrieving needed information from the tree
     */

    public List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();
        // The marker element tells the server to use id references whenever LabelPaths are not in
        // use.
        if (!getUseLabelPaths()) {
            params.add(new Element("use_id_object_references"));
        }
        Element q = new Element("query");
        // The query element always holds a single empty all_objects child, so the output does not
        // vary with any parameters.
        q.addContent(new Element(ALL_OBJECTS));
        params.add(q);
        return params;
    }
}
