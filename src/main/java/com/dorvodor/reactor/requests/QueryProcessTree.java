package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.Responses;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Encapsulates Queries for the structure of top-level Definitions and
 * Instances of Reactor Processes.  The root of the queried tree may be
 * a definition or an instance object.
 */
public class QueryProcessTree extends QueryRequest {

    /**
     * The String value passed for the type parameter on all
     * QueryProcessTree requests.
     */
    public static final String PROCESS_TREE="process_tree";

    /**
     * The name of the type parameter passed in QueryProcessTree
     * requests.  The parameter's value is the String "process_tree".
     */
    public static final String TYPE_PARM_NAME="type";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which identifies the root of the Reactor Process Tree being
     * searched.
     */
    public static final String ID_PARM_NAME="id";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which identifies the root of the Reactor Process Tree being
     * searched.
     */
    public static final String LABEL_PATH_PARM_NAME="labelPath";

    /**
     * The name of the boolean parameter passed in QueryProcessTree
     * requests, which indicates that only the Process Tree definition
     * is to be searched.
     */
    public static final String DEF_ONLY_PARM_NAME
            =            "getDefinitionTreeOnly";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which indicates the maximum depth in the Process Tree to be
     * searched.
     */
    public static final String DEPTH_PARM_NAME="depth";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which indicates whether to return the superprocess.  The
     * parameter's value is a Boolean.
     */
    public static final String GET_SUPERPROCESS_PARM_NAME
            =            "getSuperprocess";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which indicates whether to return the Operands.  The
     * parameter's value is a Boolean.
     */
    public static final String GET_OPERANDS_PARM_NAME
            =            "getOperands";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which indicates whether to return Statuses.  The
     * parameter's value is a Boolean.
     */
    public static final String GET_STATUSES_PARM_NAME
            =            "getStatuses";

    /**
     * The name of the parameter passed in QueryProcessTree requests,
     * which indicates whether to return Policies.  The
     * parameter's value is a Boolean.
     */
    public static final String GET_POLICIES_PARM_NAME
            =            "getPolicies";

    /**
     * The String used to represent QueryProcessTree requests.
     */
    public static final String REQUEST_TYPE="process_object_query";

    /**
     * Creates a default QueryProcessTree Request.
     */
    public QueryProcessTree() {
        // All query types share the "process_object_query" token, so TYPE_PARM_NAME is what marks
        // this one as a process-tree query. The defaults are definition tree only, depth 0, and no
        // optional sections.
        setRequestType(REQUEST_TYPE);
        setParameter(TYPE_PARM_NAME, PROCESS_TREE);
        setParameter(DEF_ONLY_PARM_NAME, Boolean.TRUE);
        setDepth(0);
        setIncludeSuperprocess(false);
        setIncludeOperands(false);
        setIncludeStatuses(false);
        setIncludePolicies(false);
    }

    /**
     * Creates a default QueryProcessTree request which includes the
     * User's authToken.  Use this Constructor if you already have an
     * authToken.
     * @param authToken The token representing the
     * session login to the Reactor server, when logging in was
     * successful.
     */
    public QueryProcessTree(String authToken) {
        setRequestType(REQUEST_TYPE);
        setParameter(TYPE_PARM_NAME, PROCESS_TREE);
        setParameter(DEF_ONLY_PARM_NAME, Boolean.TRUE);
        setDepth(0);
        setIncludeSuperprocess(false);
        setIncludeOperands(false);
        setIncludeStatuses(false);
        setIncludePolicies(false);
        setAuthToken(authToken);
    }

    /**
     * Sets the id parameter representing the object which is the
     * root of the process tree subsumed in this query.
     * @param id The ReactorObjectId which identifies the root.
     */
    public void setId(ReactorObjectId id) {
        // The id is stored as its String form, which is why getId rebuilds it with new
        // ReactorObjectId. A null id clears only the id and leaves any LabelPath in place.
        if (id == null) {
            setParameter(ID_PARM_NAME, null);
            return;
        }
        setParameter( ID_PARM_NAME, id.toString());
        // Removes the LabelPath parameter if one was set (we can't use
        // both IDs and LabelPaths).
        setLabelPath(null);
    }


    /**
     * Get the id of the Process Tree's root, or null if none is set.
     * ReactorObjectIds are unique within a Reactor.
     */
    public ReactorObjectId getId() {
        // The parameter holds a String, not a ReactorObjectId, so a fresh object is built on every
        // call.
        String idString = (String) getParameter(ID_PARM_NAME, String.class);
        return (idString == null) ? null : new ReactorObjectId(idString);
    }

    /**
     * Set the labelPath of the Process Tree's root.  LabelPaths are
     * not necessarily unique, as the path identifies a sequence of
     * Labels.
     * @param labelPath The LabelPath of the root of the tree whose
     * metadata is to be searched.
     */
    public void setLabelPath(LabelPath labelPath) {
        // Store first, then return on null; only a non-null LabelPath clears the id, which keeps
        // setId and setLabelPath from recursing.
        setParameter(LABEL_PATH_PARM_NAME, labelPath);
        if (labelPath == null) {
            return;
        }
        // See comment for setId above
        setId(null);
    }

    /**
     * Get the labelPath of the Process Tree's root.  LabelPaths are
     * not necessarily unique, as the path identifies a sequence of
     * Labels.
     */
    public LabelPath getLabelPath() {
        return (LabelPath)getParameter(LABEL_PATH_PARM_NAME, LabelPath.class);
    }

    /**
     * Sets the boolean used to identify the tree being searched.
     *
     * @param gdto If True, only the Process Definition tree is
     * searched.
     */
    public void setDefinitionTreeOnly(boolean gdto) {
        setParameter(DEF_ONLY_PARM_NAME, new Boolean(gdto));
    }

    /**
     * Gets the boolean used to identify the tree being searched.
     */
    public boolean getDefinitionTreeOnly() {
        Boolean gdto = (Boolean) getParameter(DEF_ONLY_PARM_NAME, Boolean.class);
        // An unset flag reads as false, although both constructors set it to TRUE.
        return (gdto == null) ? false : gdto.booleanValue();
    }

    /**
     * Sets the depth of the search.
     * @param depth The depth of the tree to which the Reactor is to
     * search.
     */
    public void setDepth(Integer depth) {
        setParameter(DEPTH_PARM_NAME, depth);
    }

    /**
     * Sets the depth of the search.
     * @param depth The integral value of the depth the metadata is to
     * be searched
     */
    public void setDepth(int depth) {
        setParameter(DEPTH_PARM_NAME, new Integer(depth));
    }

    /**
     * Gets The query's search depth.
     *
     */
    public Integer getDepth() {
        return (Integer)getParameter(DEPTH_PARM_NAME, Integer.class);
    }

    /**
     * Set whether the response XML should include the Element's
     * superprocess if it has one.
     */
    public void setIncludeSuperprocess(boolean getSuperprocess) {
        setParameter( GET_SUPERPROCESS_PARM_NAME, new Boolean( getSuperprocess));
    }

    /**
     * Gets whether the response XML should include the Element's
     * superprocess if it has one.
     */
    public boolean getIncludeSuperprocess() {
        Boolean getSuperprocess = (Boolean) getParameter(GET_SUPERPROCESS_PARM_NAME, Boolean.class);
        return (getSuperprocess == null) ? false : getSuperprocess.booleanValue();
    }

    /**
     * Set whether the response XML should include the Operands.
     */
    public void setIncludeOperands(boolean getOperands) {
        setParameter( GET_OPERANDS_PARM_NAME, new Boolean( getOperands));
    }

    /**
     * Gets whether the response XML should include the Operands.
     */
    public boolean getIncludeOperands() {
        Boolean getOperands = (Boolean) getParameter(GET_OPERANDS_PARM_NAME, Boolean.class);
        return (getOperands == null) ? false : getOperands.booleanValue();
    }

    /**
     * Set whether the response XML should include Statuses.
     */
    public void setIncludeStatuses(boolean getStatuses) {
        setParameter( GET_STATUSES_PARM_NAME, new Boolean( getStatuses));
    }

    /**
     * Gets whether the response XML should include Statuses.
     */
    public boolean getIncludeStatuses() {
        Boolean getStatuses = (Boolean) getParameter(GET_STATUSES_PARM_NAME, Boolean.class);
        return (getStatuses == null) ? false : getStatuses.booleanValue();
    }

    /**
     * Set whether the response XML should include Policies.
     */
    public void setIncludePolicies(boolean getPolicies) {
        setParameter( GET_POLICIES_PARM_NAME, new Boolean( getPolicies));
    }

    /**
     * Gets whether the response XML should include Policies.
     */
    public boolean getIncludePolicies() {
        Boolean getPolicies = (Boolean) getParameter(GET_POLICIES_PARM_NAME, Boolean.class);
        return (getPolicies == null) ? false : getPolicies.booleanValue();
    }

    /**
     * Extract the options for this request from the XML representing
     * the request parameters.
     * @param params The XML representation of the query parameters.
     * @param mapper An alternative to useIds, which gives the Labels
     * for all the objects in the request (which the client may be
     * familiar from having constructed the original Process Tree.
     * @throws FailedRequestException If anything goes wrong with the
     * parsing.
     */
    protected void parseParameters(Element params,
            LabelPathToIdMapper mapper)
        throws FailedRequestException {
        if (params == null) {
            throw new FailedRequestException (Responses.CODE400_BAD_REQUEST,
                    "parameters are missing");
        }
        Element query  = params.getChild("query");
        if (query == null) {
            throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                    "query is missing");
        }
        Element queryDetails = query.getChild(PROCESS_TREE);
        if (queryDetails == null) {
            throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                    PROCESS_TREE + "Element is missing");
        }

        // Depth is optional; when absent, the value from the constructor (0) is kept. Non-numeric
        // text is rejected with 404, not 400.
        String depthString = queryDetails.getChildTextTrim(DEPTH_PARM_NAME);
        if (depthString != null) {
            int depth = 0;
            try {
                depth = Integer.parseInt(depthString);
            } catch (NumberFormatException e) {
                throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                        "Couldn't parse depth parameter '"
                        + depthString
                        + "' in query XML.");
            }
            setDepth(depth);
        }

        LabelPath lp = null;
        // The id takes precedence over the LabelPath; a query needs one or the other, or it fails.
        ReactorObjectId id = getObjectId(queryDetails);
        if (id == null) {
            lp = getLabelPath(queryDetails);
            if (lp == null) {
                throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                        "GetProcessTree Query didn't "
                        +"contain a properly formatted object_reference.");
            }
        }
        setId(id);
        setLabelPath(lp);

        // These options are flags marked by presence alone: an element that is present means true,
        // whatever its content.
        boolean getSuperprocess = queryDetails.getChild(GET_SUPERPROCESS_PARM_NAME) != null;
        boolean getOperands = queryDetails.getChild(GET_OPERANDS_PARM_NAME) != null;
        boolean getStatuses = queryDetails.getChild(GET_STATUSES_PARM_NAME) != null;
        boolean getPolicies = queryDetails.getChild(GET_POLICIES_PARM_NAME) != null;

        setDefinitionTreeOnly(queryDetails.getChild(DEF_ONLY_PARM_NAME) != null);
        setIncludeSuperprocess(getSuperprocess);
        setIncludeOperands(getOperands);
        setIncludeStatuses(getStatuses);
        setIncludePolicies(getPolicies);
    }

    /**
     * Write this QueryProcessTree as a JDOM representation
     * of the query parameters.
     */
    public List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();
        if (!getUseLabelPaths()) {
            params.add(new Element("use_id_object_references"));
        }

        Element q  = new Element("query");
        Element processTree = new Element(PROCESS_TREE);
        q.addContent(processTree);

        Integer depthObj = getDepth();
        // A null depth (possible after setDepth((Integer) null)) is written as 0, so the depth
        // element is always emitted.
        int depth = (depthObj == null) ? 0 : depthObj.intValue();
        Element depthEl = new Element(DEPTH_PARM_NAME);
        depthEl.addContent(Integer.toString(depth));
        processTree.addContent(depthEl);

        ReactorObjectId processId = getId();
        LabelPath processLabelPath = getLabelPath();

        // The root must be known before writing. Without this check, a request with neither
        // reference would be sent to the server.
        if ((processId == null) && (processLabelPath == null)) {
            throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS, "no process specified");
        }
        processTree.addContent(makeReferenceElement(processId, processLabelPath));

        if (getDefinitionTreeOnly()) {
            processTree.addContent(new Element(DEF_ONLY_PARM_NAME));
        }

        if (getIncludeSuperprocess()) {
            processTree.addContent(new Element(GET_SUPERPROCESS_PARM_NAME));
        }

        if (getIncludeOperands()) {
            processTree.addContent(new Element(GET_OPERANDS_PARM_NAME));
        }

        if (getIncludeStatuses()) {
            processTree.addContent(new Element(GET_STATUSES_PARM_NAME));
        }

        if (getIncludePolicies()) {
            processTree.addContent(new Element(GET_POLICIES_PARM_NAME));
        }

        params.add(q);
        return params;
    }
}
