package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ProcessMediationException;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Encapsulates queries for all Processes which satisfy the given
 * parameters.
 */
public class QueryProcesses extends QueryRequest {

    /**
     * The String value passed for the type parameter on all
     * QueryProcesses requests.
     */
    public static final String PROCESSES="processes";

    /**
     * The name of the parameter passed in QueryProcesses requests,
     * which indicates that Process data is to be searched.  The
     * parameter's value is the String PROCESSES.
     */
    public static final String TYPE_PARM_NAME="type";

    /**
     * The name of the parameter passed in QueryProcesses requests,
     * which holds the ACE profile being searched for.
     */
    public static final String ACE_PROFILE_PARM_NAME="aceProfile";


    /**
     * The name of the boolean parameter passed in QueryProcesses
     * requests, which indicates that only Process Definitions are to
     * be searched.
     * @see QueryProcesses#INSTANCE_PARM_NAME
     */
    public static final String DEFINITION_PARM_NAME
            =            "mustBeDefinition";

    /**
     * The name of the boolean parameter passed in QueryProcesses
     * requests, which indicates that only ProcessInstances are to
     * be searched.
     * @see QueryProcesses#DEFINITION_PARM_NAME
     */
    public static final String INSTANCE_PARM_NAME
            =            "mustBeInstance";

    /**
     * The name of the boolean parameter passed in QueryProcesses
     * requests, which indicates that only started ProcessInstances
     * are to be searched.
     * @see QueryProcesses#DEFINITION_PARM_NAME
     */
    public static final String STARTED_PARM_NAME
            =            "mustBeStarted";

    /**
     * The name of the parameter passed in QueryProcesses requests,
     * which indicates that if any matches are found, only
     * ObjectReference (pointers) to them will be returned rather than
     * the entries.
     */
    public static final String REFERENCES_PARM_NAME
            =            "returnRefs";

    /**
     * The String used to represent QueryProcesses requests.
     */
    public static final String REQUEST_TYPE="process_object_query";

    /**
     * Creates a default QueryProcesses Request.
     */
    public QueryProcesses() {
        // Defaults leave the search unrestricted: no definition, instance or started filter, and
        // full entries rather than references.
        setRequestType(REQUEST_TYPE);
        setParameter(TYPE_PARM_NAME, PROCESSES);
        setMustBeDefinition(false);
        setMustBeInstance(false);
        setMustBeStarted(false);
        setReturnRefs(false);
    }

    /**
     * Creates a default QueryProcesses request which includes the
     * User's authToken.  Use this Constructor if you already have an
     * authToken.
     * @param authToken The token representing the
     * session login to the Reactor server, when logging in was
     * successful.
     */
    public QueryProcesses(String authToken) {
        setRequestType(REQUEST_TYPE);
        setParameter(TYPE_PARM_NAME, PROCESSES);
        setMustBeDefinition(false);
        setMustBeInstance(false);
        setMustBeStarted(false);
        setReturnRefs(false);
        setAuthToken(authToken);
    }


    /**
     * Sets the optional ACE profile to search for, which is currently
     * either an undefined value, a type, a name and/or a role.
     * @param profile The ACE profile, or null, if the user isn't
     * searching for ACEs.
     */
    public void setACE(ACE profile) {
        setParameter(ACE_PROFILE_PARM_NAME, profile);
    }

    /**
     * Get the optional ACE profile to search for, which is currently
     * either an undefined value, a type, a name and/or a role.
     * @return The ACE profile, or null, if the user isn't searching
     * for ACEs.
     */
    public ACE getACE() {
        return (ACE) getParameter(ACE_PROFILE_PARM_NAME, ACE.class);
    }

    /**
     * Sets the boolean used to indicate that Process definitions are
     * being searched for.
     * @param mustBeDefinition If True, only Process definitions are
     * searched, and the instance and started restrictions are cleared.
     * @see QueryProcesses#DEFINITION_PARM_NAME
     * @see QueryProcesses#setMustBeInstance(boolean)
     */
    public void setMustBeDefinition(boolean mustBeDefinition) {
        // Requiring a definition clears the instance and started flags, since a definition can be
        // neither. Passing false leaves the other flags unchanged.
        setParameter(DEFINITION_PARM_NAME, new Boolean(mustBeDefinition));
        if (mustBeDefinition) {
            setParameter(INSTANCE_PARM_NAME, Boolean.FALSE);
            setParameter(STARTED_PARM_NAME, Boolean.FALSE);
        }
        return;
    }

    /**
     * Gets whether the objects being searched for
     * are definitions.
     */
    public boolean getMustBeDefinition() {
        Boolean mustBeDefinition = (Boolean) getParameter(DEFINITION_PARM_NAME, Boolean.class);
        return (mustBeDefinition == null) ? false : mustBeDefinition.booleanValue();
    }


    /**
     * Sets the boolean used to indicate that Process instance entries
     * are the only objects being searched for.
     * @param mustBeInstance If True, only process instances are
     * searched, and the definition restriction is cleared.
     * @see #setMustBeStarted(boolean)
     * @see #setMustBeDefinition(boolean)
     * @see #INSTANCE_PARM_NAME
     */
    public void setMustBeInstance(boolean mustBeInstance) {
        // Requiring an instance clears only the definition flag; the started flag stays as it was.
        setParameter(INSTANCE_PARM_NAME, new Boolean(mustBeInstance));
        if (mustBeInstance) {
            setParameter(DEFINITION_PARM_NAME, Boolean.FALSE);
        }
        return;
    }

    /**
     * Gets whether the objects being searched for
     * are instances (rather than definitions).
     */
    public boolean getMustBeInstance() {
        Boolean mustBeInstance = (Boolean) getParameter(INSTANCE_PARM_NAME, Boolean.class);
        return (mustBeInstance == null) ? false : mustBeInstance.booleanValue();
    }

    /**
     * Sets the boolean used to indicate that started Process
     * instances are the only objects being searched for.
     * @param mustBeStarted If True, only started instances are
     * searched, and the definition restriction is cleared.
     * @see #setMustBeInstance(boolean)
     * @see #STARTED_PARM_NAME
     */
    public void setMustBeStarted(boolean mustBeStarted) {
        // A started process is always an instance, so the definition flag is cleared. The instance
        // flag is not set automatically.
        setParameter(STARTED_PARM_NAME, new Boolean(mustBeStarted));
        if (mustBeStarted) {
            setParameter(DEFINITION_PARM_NAME, Boolean.FALSE);
        }
        return;
    }

    /**
     * Gets whether the objects being searched for
     * are started instances.
     */
    public boolean getMustBeStarted() {
        Boolean mustBeStarted = (Boolean) getParameter(STARTED_PARM_NAME, Boolean.class);
        return (mustBeStarted == null) ? false : mustBeStarted.booleanValue();
    }

    /**
     * Set whether the response should provide only Object References
     * pointing to any Objects found in the search.
     * @see #REFERENCES_PARM_NAME
     */
    public void setReturnRefs(boolean returnRefs) {
        setParameter(REFERENCES_PARM_NAME, new Boolean(returnRefs));
    }

    /**
     * Gets whether the response should provide only Object References
     * pointing to any Objects found in the search.
     * @see #REFERENCES_PARM_NAME
     **/
    public boolean getReturnRefs() {
        Boolean returnRefs = (Boolean) getParameter(REFERENCES_PARM_NAME, Boolean.class);
        return (returnRefs == null) ? false : returnRefs.booleanValue();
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
        setUseLabelPaths(params.getChild("use_id_object_references") == null);
        Element query  = params.getChild("query");
        if (query == null) {
            throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                    "query is missing");
        }
        Element queryDetails = query.getChild(PROCESSES);
        if (queryDetails == null) {
            throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS,
                    PROCESSES + "Element is missing");
        }

        ACE aceProfile = null;
        try {
            // ACE parse errors are wrapped as 404 failures, with the cause attached and no user
            // message.
            aceProfile = parseACEProfile(queryDetails);
        } catch (ProcessMediationException e) {
            throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS, null, e);
        }

        boolean mustBeDefinition = queryDetails.getChild("definitions") != null;
        boolean mustBeInstance = queryDetails.getChild("instances") != null;
        boolean mustBeStarted = queryDetails.getChild("started_instances") != null;
        boolean returnRefs = queryDetails.getChild("references_only") != null;
        // Contradictory flag combinations are rejected here, before any setter runs, so a failed
        // parse leaves the earlier state untouched.
        if (mustBeDefinition && mustBeInstance) {
            throw new FailedRequestException (
                    Responses.CODE404_BAD_PARAMETERS,
                    "invalid query: a Process can not be both a definition"
                            +" and an instance");
        }
        if (mustBeDefinition && mustBeStarted) {
            throw new FailedRequestException (
                    Responses.CODE404_BAD_PARAMETERS,
                    "invalid query: a Process definition can not be started.");
        }

        setACE(aceProfile);
        // Order matters: each setter may clear flags set by an earlier one. The combinations
        // rejected above are the ones that would clash, so the flags parsed here are kept as
        // given.
        setMustBeDefinition(mustBeDefinition);
        setMustBeInstance(mustBeInstance);
        setMustBeStarted(mustBeStarted);
        setReturnRefs(returnRefs);
    }

    // parses the ace_pattern element
    private ACE parseACEProfile(Element queryDetails)
            throws ProcessMediationException {
        Element aceElem = queryDetails.getChild("ace_pattern");
        if (aceElem == null) {
            return null;
        }
        String pType = aceElem.getChildTextTrim("principal_type");
        // An empty child element is treated the same as an absent one.
        if ("".equals(pType)) {
            pType = null;
        }
        String principal = aceElem.getChildTextTrim("principal");
        if ("".equals(principal)) {
            principal = null;
        }
        String role  = aceElem.getChildTextTrim("role");
        if ("".equals(role)) {
            role = null;
        }
        // ACE type codes: 2 undefined, 3 user, 4 title, 5 group
        int pTypeInt;
        // A missing principal type maps to 2 (undefined). Matching is case-insensitive, and any
        // other text is an error.
        if (pType == null) {
            pTypeInt = ACE.UNSPECIFIED_TYPE;
        } else if (pType.equalsIgnoreCase("user")) {
            pTypeInt = ACE.USER_TYPE;
        } else if (pType.equalsIgnoreCase("group")) {
            pTypeInt = ACE.GROUP_TYPE;
        } else if (pType.equalsIgnoreCase("title")) {
            pTypeInt = ACE.TITLE_TYPE;
        } else {
            throw new ProcessMediationException("Invalid type of ACE: "+pType);
        }
        return new ACE(pTypeInt, principal, role);
    }

    // creates a JDOM Element based on the specified ACE.
    // Returns null if the ACE is null.
    protected Element aceProfileElement(ACE ace) throws FailedRequestException {
        if (ace == null) {
            return null;
        }
        String type = null;
        // This reverses the mapping in parseACEProfile: 2 writes no principal_type element, and
        // any unknown code fails with 404.
        switch (ace.getType()) {
            case ACE.UNSPECIFIED_TYPE:
                break;
            case ACE.USER_TYPE:
                type = "user";
                break;
            case ACE.GROUP_TYPE:
                type = "group";
                break;
            case ACE.TITLE_TYPE:
                type = "title";
                break;
            default:
                throw new FailedRequestException (Responses.CODE404_BAD_PARAMETERS, "unknown ACE type: "+ace.getType());
        }
        String name = ace.getName();
        String role = ace.getRole();
        Element profile = new Element("ace_pattern");
        // Only non-null fields are written, so an undefined ACE with no name or role gives an
        // empty ace_pattern element.
        if (type != null) {
            Element e = new Element("principal_type");
            e.addContent(type);
            profile.addContent(e);
        }
        if (name != null) {
            Element e = new Element("principal");
            e.addContent(name);
            profile.addContent(e);
        }
        if (role != null) {
            Element e = new Element("role");
            e.addContent(role);
            profile.addContent(e);
        }
        return profile;
    }

    /**
     * Write this QueryProcesses as a JDOM representation
     * of the query parameters.
     */
    public List paramsToXML() throws FailedRequestException {
        List params = new ArrayList();
        if (!getUseLabelPaths()) {
            params.add(new Element("use_id_object_references"));
        }
        Element q  = new Element("query");
        Element procEl = new Element(PROCESSES);
        q.addContent(procEl);

        // aceProfileElement returns null when no ACE is set, and in that case no ace_pattern
        // element is added.
        Element aceProfile = aceProfileElement(getACE());
        if (aceProfile != null) {
            procEl.addContent(aceProfile);
        }

        if (getMustBeDefinition()) {
            procEl.addContent(new Element("definitions"));
        }

        if (getMustBeInstance()) {
            procEl.addContent(new Element("instances"));
        }

        if (getMustBeStarted()) {
            procEl.addContent(new Element("started_instances"));
        }

        if (getReturnRefs()) {
            procEl.addContent(new Element("references_only"));
        }

        params.add(q);
        return params;
    }
}
