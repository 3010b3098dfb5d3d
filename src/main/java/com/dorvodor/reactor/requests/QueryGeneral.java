/*
 * Holds the filters of a general process object query, converts them to and from XML, and converts
 * query results in both directions. Setters store each filter in the inherited parameter map under
 * a fixed key; object ids are kept as strings and rebuilt on read. parseParameters fills that map
 * from an incoming general_query element, and paramsToXML writes it back as a query element
 * followed by a population-spec element. On the result side, parseReturnValues turns each child of
 * an objects element into a process mediation object, a ReactorObjectId or a LabelPath, and
 * createRtnValXML writes a result set back out. Setting the process id clears the process label
 * path, and setting the path clears the id.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.xml.ACEConstructionException;
import com.dorvodor.reactor.processMediation.xml.ACLBuilder;
import com.dorvodor.reactor.processMediation.xml.ACLConstructionException;
import com.dorvodor.reactor.processMediation.xml.ACLOutputter;
import com.dorvodor.reactor.processMediation.xml.CombinedOutputter;
import com.dorvodor.reactor.processMediation.xml.OperandBuilder;
import com.dorvodor.reactor.processMediation.xml.PolicyBuilder;
import com.dorvodor.reactor.processMediation.xml.ProcessMediationObjectConstructionException;
import com.dorvodor.reactor.processMediation.xml.ReactorObjectIdConstructionException;
import com.dorvodor.reactor.processMediation.xml.StatusBuilder;
import com.dorvodor.util.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Request whose parameters are the query filters; most state lives in the inherited parameter map,
 * and the fields below hold only the label-path switch and the builders reused while parsing
 * results.
 */
public class QueryGeneral extends ReactorRequest
{
    /**
     * Not stored in the parameter map, so parseParameters never changes it; paramsToXML reads it
     * to decide whether to emit use_id_object_references.
     */
    protected boolean              useLabelPaths = false;
    /**
     * Created on first use by addProcess and then reused for every later process element parsed by
     * this request object.
     */
    protected com.dorvodor.reactor.processMediation.xml.ProcessBuilder processBuilder;
    /**
     * Created on first use by addOperand and reused afterwards, like the other builder fields.
     */
    protected OperandBuilder       operandBuilder;
    /**
     * Created on first use by addStatus and reused afterwards.
     */
    protected StatusBuilder        statusBuilder;
    /**
     * Created on first use by addPolicy and reused afterwards.
     */
    protected PolicyBuilder        policyBuilder;

    // Constants for parameter names
    public static final String TYPE_PARM_NAME = "type";
    /**
     * Stored under TYPE_PARM_NAME by both constructors, and also the name of the child element
     * that parseParameters requires and paramsToXML writes inside query.
     */
    public static final String GENERAL_QUERY = "general_query";
    /**
     * These names are keys in the parameter map only; the XML element names used in parsing and
     * output are separate literals, for example maxItems is stored under "maxItems" but
     * hasStatusId appears in XML as has_status_id.
     */
    public static final String PROCESS_ID_PARM_NAME                         = "processId";
    public static final String PROCESS_LP_PARM_NAME                         = "processLabelPath";
    public static final String ACE_PARM_NAME                                = "ace";
    public static final String ACL_PARM_NAME                                = "acl";
    public static final String EXPAND_USER_PARM_NAME                        = "expandUser";
    public static final String MUST_BE_DEFINITION_PARM_NAME                 = "mustBeDefinition";
    public static final String MUST_BE_INSTANCE_PARM_NAME                   = "mustBeInstance";
    public static final String STATE_EQUALS_PARM_NAME                       = "stateEquals";
    public static final String HAS_STATUS_ID_PARM_NAME                      = "hasStatusId";
    public static final String HAS_STATUS_LABEL_PARM_NAME                   = "hasStatusLabel";
    public static final String HAS_ASSOCIATED_OPERAND_ID_PARM_NAME          = "hasAssociatedOperandId";
    public static final String HAS_ASSOCIATED_OPERAND_LABEL_PARM_NAME       = "hasAssociatedOperandLabel";
    public static final String HAS_ASSOCIATED_OPERAND_VALUE_PARM_NAME       = "hasAssociatedOperandValue";
    public static final String HAS_ASSOCIATED_STATUS_ID_PARM_NAME           = "hasAssociatedStatusId";
    public static final String HAS_ASSOCIATED_STATUS_LABEL_PARM_NAME        = "hasAssociatedStatusLabel";
    public static final String HAS_ASSOCIATED_POLICY_ID_PARM_NAME           = "hasAssociatedPolicyId";
    public static final String HAS_ASSOCIATED_POLICY_LABEL_PARM_NAME        = "hasAssociatedPolicyLabel";
    public static final String HAS_ASSOCIATED_SUBPROCESS_ID_PARM_NAME       = "hasAssociatedSubprocessId";
    public static final String HAS_ASSOCIATED_SUBPROCESS_LABEL_PARM_NAME    = "hasAssociatedSubprocessLabel";
    public static final String HAS_PARENT_ID_PARM_NAME                      = "hasParentId";
    public static final String HAS_DEFINITION_ID_PARM_NAME                  = "hasDefinitionId";
    public static final String HAS_DEFINITION_LABEL_PARM_NAME				= "hasDefinitionLabel";
    public static final String HAS_PARENT_LABEL_PARM_NAME                   = "hasParentLabel";
    public static final String MUST_BE_ROOT_PARM_NAME                       = "mustBeRoot";
    public static final String DEPTH_PARM_NAME                              = "depth";
    public static final String INCLUDE_OPERANDS_PARM_NAME                   = "includeOperands";
    public static final String INCLUDE_STATUSES_PARM_NAME                   = "includeStatuses";
    public static final String INCLUDE_POLICIES_PARM_NAME                   = "includePolicies";
    public static final String INCLUDE_PARENT_PARM_NAME                     = "includeParent";
    public static final String GET_THIN_PROCESSES_PARM_NAME                 = "getThinProcesses";
    public static final String MAX_ITEMS_PARM_NAME                          = "maxItems";
    public static final String FIRST_ITEM_PARM_NAME                         = "firstItem";
    public static final String SORT_ORDER_PARM_NAME                         = "sortOrder";
    /**
     * setSortOrder and parseSortOrder store any non-empty string as given; nothing in this class
     * checks a sort order against these values.
     */
    public static final String	ORDER_START_DATE = "OrderByStartDate";
    public static final String	ORDER_END_DATE = "OrderByEndDate";
    public static final String	ORDER_PROCESS_TITLE = "OrderByProcessTitle";
    public static final String 	ORDER_ID = "OrderByProcessId";
    public static final String	ORDER_DEF_LABEL = "OrderByDefinitionLabel";
    public static final String	ORDER_ACTIVITY_LABEL = "OrderByActivityLabel";
    public static final String SORT_DIRECTION_PARM_NAME                     = "sortDirection";
    /**
     * setSortDirection accepts only values equal to this field or SORT_DESCENDING, and paramsToXML
     * writes "ascending" only for a value equal to this field.
     */
    public static int			SORT_ASCENDING							= 1;
    public static int			SORT_DESCENDING							= 2;
    
    /**
     * Request type set by both constructors; the query kind itself is carried separately by the
     * type parameter.
     */
    public static final String REQUEST_TYPE = "process_object_query";

    /**
     * Every instance starts with the request type and the general_query type parameter set, so
     * callers only add filters.
     */
    public QueryGeneral()
    {
        this.setRequestType( REQUEST_TYPE );
        this.setParameter( TYPE_PARM_NAME, GENERAL_QUERY );
    }
    
    /**
     * Same setup as the no-argument constructor, plus the auth token handed to the inherited
     * setter.
     */
    public QueryGeneral(String authToken)
    {
    	this.setRequestType( REQUEST_TYPE );
        this.setParameter( TYPE_PARM_NAME, GENERAL_QUERY );
        setAuthToken( authToken );
    }
    
    /**
     * Only affects output: when false, paramsToXML prepends a use_id_object_references element to
     * the parameter list.
     */
    public void setUseLabelPaths(boolean value)
    {
    	this.useLabelPaths = value;
    }
    
    /**
     * Defaults to false, so a new request emits use_id_object_references unless this is switched
     * on.
     */
    public boolean getUseLabelPaths()
    {
    	return this.useLabelPaths;
    }
    
    /**
     * Stores the id as its string form; a null id removes the parameter but leaves any label path
     * in place.
     */
    public void setProcessId( ReactorObjectId processId )
    {
        if (processId == null)
        {
            this.setParameter( PROCESS_ID_PARM_NAME, null );
            return;
        }
        // The string form is what getProcessId parses back into a new ReactorObjectId.
        this.setParameter( PROCESS_ID_PARM_NAME, processId.toString() );
        // Clearing the label path keeps the two process references exclusive;
        // setProcessLabelPath(null) returns before touching the id, so this call does not undo the
        // line above.
        this.setProcessLabelPath(null);
    }

    /**
     * Each call builds a new ReactorObjectId from the stored string, so callers get a fresh
     * object, not the one passed to the setter.
     */
    public ReactorObjectId getProcessId()
    {
        String id = (String) this.getParameter( PROCESS_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }
    
    /**
     * A null path removes the parameter and returns at once, leaving the process id untouched.
     */
    public void setProcessLabelPath(LabelPath processLabelPath)
    {
    	if (processLabelPath == null)
        {
            this.setParameter( PROCESS_LP_PARM_NAME, null );
            return;
        }
        // Unlike the id, the LabelPath object itself is stored rather than a string.
        this.setParameter( PROCESS_LP_PARM_NAME, processLabelPath );
        // setProcessId(null) only removes the id parameter and returns, so this cannot recurse
        // back into setProcessLabelPath.
        this.setProcessId(null);
    }
    
    /**
     * Returns null when no path was set or when the id setter cleared it.
     */
    public LabelPath getProcessLabelPath()
    {
    	return (LabelPath) this.getParameter( PROCESS_LP_PARM_NAME, LabelPath.class );
    }
    
    /**
     * Stored as given; paramsToXML turns it into an ace_pattern element through aceProfileElement.
     */
    public void setACE( ACE ace )
    {
        this.setParameter( ACE_PARM_NAME, ace );
    }

    /**
     * Stored as given; paramsToXML writes it with ACLOutputter, and parseACLProfile sets it from a
     * namespaced acl element.
     */
    public void setACL( ACL acl )
    {
        this.setParameter( ACL_PARM_NAME, acl );
    }

    /**
     * Null when no ACE pattern was set or parsed.
     */
    public ACE getACE()
    {
        return (ACE) this.getParameter( ACE_PARM_NAME, ACE.class );
    }

    public ACL getACL()
    {
        return (ACL) this.getParameter( ACL_PARM_NAME, ACL.class );
    }

    /**
     * Stores the shared Boolean constants; parseParameters sets this from whether an expand_user
     * child exists.
     */
    public void setExpandUser ( boolean flag )
    {
        this.setParameter(EXPAND_USER_PARM_NAME, flag ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * An absent parameter reads as false, so "never set" and "set to false" produce the same XML
     * output.
     */
    public boolean getExpandUser()
    {
        Boolean b = (Boolean) this.getParameter( EXPAND_USER_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }
    
    /**
     * parseParameters always calls this, with true only when a must_be_definition child exists, so
     * after parsing the flag is present either way.
     */
    public void setMustBeDefinition(boolean mustBeDefinition)
    {
        this.setParameter( MUST_BE_DEFINITION_PARM_NAME, new Boolean(mustBeDefinition) );
    }
    
    /**
     * Returns false when the parameter is absent.
     */
    public boolean getMustBeDefinition()
    {
        Boolean b = (Boolean) this.getParameter( MUST_BE_DEFINITION_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }

    
    /**
     * Independent of setMustBeDefinition; both flags can be set at once and both are then written
     * out.
     */
    public void setMustBeInstance(boolean mustBeInstance)
    {
        this.setParameter( MUST_BE_INSTANCE_PARM_NAME, new Boolean(mustBeInstance) );
    }

    public boolean getMustBeInstance()
    {
        Boolean b = (Boolean) this.getParameter( MUST_BE_INSTANCE_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }

    /**
     * Zero means "no state filter": it removes the parameter instead of storing 0, which is how
     * parseStateEquals clears the filter for a missing or unknown state name.
     */
    public void setStateEquals(int stateEquals)
    {
        if (stateEquals == 0)
        {
            this.setParameter( STATE_EQUALS_PARM_NAME, null );
            return;
        }
        // Any other value is stored, but paramsToXML only writes a state_equals element for the
        // four Process state constants it recognises.
        this.setParameter( STATE_EQUALS_PARM_NAME, new Integer(stateEquals) );
    }
    
    /**
     * Null when no state filter is stored, including after setStateEquals(0).
     */
    public Integer getStateEquals()
    {
        return (Integer) this.getParameter( STATE_EQUALS_PARM_NAME, Integer.class );
    }

    /**
     * A null id removes the parameter; otherwise the id is kept as its string form.
     */
    public void setHasStatusId( ReactorObjectId hasStatusId )
    {
        if (hasStatusId == null)
        {
            this.setParameter( HAS_STATUS_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_STATUS_ID_PARM_NAME, hasStatusId.toString() );
    }
    
    /**
     * Rebuilds a new ReactorObjectId from the stored string on each call; null when absent.
     */
    public ReactorObjectId getHasStatusId()
    {
        String id = (String) this.getParameter( HAS_STATUS_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }

    /**
     * Stored as given, including null, which removes the filter, and an empty string, which is
     * kept as a value.
     */
    public void setHasStatusLabel( String hasStatusLabel )
    {
        this.setParameter( HAS_STATUS_LABEL_PARM_NAME, hasStatusLabel );
    }
    
    public String getHasStatusLabel()
    {
        return (String) this.getParameter( HAS_STATUS_LABEL_PARM_NAME, String.class );
    }

    /**
     * Same scheme as the other id filters: null removes the parameter, otherwise the string form
     * is stored.
     */
    public void setHasAssociatedOperandId( ReactorObjectId hasAssociatedOperandId )
    {
        if (hasAssociatedOperandId == null)
        {
            this.setParameter( HAS_ASSOCIATED_OPERAND_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_ASSOCIATED_OPERAND_ID_PARM_NAME, hasAssociatedOperandId.toString() );
    }
    
    /**
     * Returns a new ReactorObjectId built from the stored string, or null when none is stored.
     */
    public ReactorObjectId getHasAssociatedOperandId()
    {
        String id = (String) this.getParameter( HAS_ASSOCIATED_OPERAND_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }
    
    /**
     * Stored as given; parseHasAssociatedOperand passes the trimmed child text, which is null when
     * the child is missing.
     */
    public void setHasAssociatedOperandLabel( String hasAssociatedOperandLabel )
    {
        this.setParameter( HAS_ASSOCIATED_OPERAND_LABEL_PARM_NAME, hasAssociatedOperandLabel );
    }
    
    public String getHasAssociatedOperandLabel()
    {
        return (String) this.getParameter( HAS_ASSOCIATED_OPERAND_LABEL_PARM_NAME, String.class );
    }

    /**
     * Independent of the operand id and label filters; paramsToXML writes each one that is
     * present.
     */
    public void setHasAssociatedOperandValue( String hasAssociatedOperandValue )
    {
        this.setParameter( HAS_ASSOCIATED_OPERAND_VALUE_PARM_NAME, hasAssociatedOperandValue );
    }
    
    public String getHasAssociatedOperandValue()
    {
        return (String) this.getParameter( HAS_ASSOCIATED_OPERAND_VALUE_PARM_NAME, String.class );
    }

    /**
     * Null removes the parameter; otherwise the id's string form is stored.
     */
    public void setHasAssociatedStatusId( ReactorObjectId hasAssociatedStatusId )
    {
        if (hasAssociatedStatusId == null)
        {
            this.setParameter( HAS_ASSOCIATED_STATUS_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_ASSOCIATED_STATUS_ID_PARM_NAME, hasAssociatedStatusId.toString() );
    }
    
    /**
     * Rebuilds the id from its stored string, or returns null.
     */
    public ReactorObjectId getHasAssociatedStatusId()
    {
        String id = (String) this.getParameter( HAS_ASSOCIATED_STATUS_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }
    
    /**
     * Stored as given; null removes the filter.
     */
    public void setHasAssociatedStatusLabel( String hasAssociatedStatusLabel )
    {
        this.setParameter( HAS_ASSOCIATED_STATUS_LABEL_PARM_NAME, hasAssociatedStatusLabel );
    }
    
    public String getHasAssociatedStatusLabel()
    {
        return (String) this.getParameter( HAS_ASSOCIATED_STATUS_LABEL_PARM_NAME, String.class );
    }

    /**
     * Null removes the parameter; otherwise the id's string form is stored.
     */
    public void setHasAssociatedPolicyId( ReactorObjectId hasAssociatedPolicyId )
    {
        if (hasAssociatedPolicyId == null)
        {
            this.setParameter( HAS_ASSOCIATED_POLICY_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_ASSOCIATED_POLICY_ID_PARM_NAME, hasAssociatedPolicyId.toString() );
    }
    
    /**
     * Rebuilds the id from its stored string, or returns null.
     */
    public ReactorObjectId getHasAssociatedPolicyId()
    {
        String id = (String) this.getParameter( HAS_ASSOCIATED_POLICY_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }

    /**
     * Stored as given; null removes the filter.
     */
    public void setHasAssociatedPolicyLabel( String hasAssociatedPolicyLabel )
    {
        this.setParameter( HAS_ASSOCIATED_POLICY_LABEL_PARM_NAME, hasAssociatedPolicyLabel );
    }
    
    public String getHasAssociatedPolicyLabel()
    {
        return (String) this.getParameter( HAS_ASSOCIATED_POLICY_LABEL_PARM_NAME, String.class );
    }

    /**
     * Null removes the parameter; otherwise the id's string form is stored.
     */
    public void setHasAssociatedSubprocessId( ReactorObjectId hasAssociatedSubprocessId )
    {
        if (hasAssociatedSubprocessId == null)
        {
            this.setParameter( HAS_ASSOCIATED_SUBPROCESS_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_ASSOCIATED_SUBPROCESS_ID_PARM_NAME, hasAssociatedSubprocessId.toString() );
    }
    
    /**
     * Rebuilds the id from its stored string, or returns null.
     */
    public ReactorObjectId getHasAssociatedSubprocessId()
    {
        String id = (String) this.getParameter( HAS_ASSOCIATED_SUBPROCESS_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }

    /**
     * Stored as given; null removes the filter.
     */
    public void setHasAssociatedSubprocessLabel( String hasAssociatedSubprocessLabel )
    {
        this.setParameter( HAS_ASSOCIATED_SUBPROCESS_LABEL_PARM_NAME, hasAssociatedSubprocessLabel );
    }
    
    public String getHasAssociatedSubprocessLabel()
    {
        return (String) this.getParameter( HAS_ASSOCIATED_SUBPROCESS_LABEL_PARM_NAME, String.class );
    }

    
    /**
     * Null removes the parameter; otherwise the id's string form is stored.
     */
    public void setHasParentId( ReactorObjectId hasParentId )
    {
        if (hasParentId == null)
        {
            this.setParameter( HAS_PARENT_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_PARENT_ID_PARM_NAME, hasParentId.toString() );
    }
    
    /**
     * Rebuilds the id from its stored string, or returns null.
     */
    public ReactorObjectId getHasParentId()
    {
        String id = (String) this.getParameter( HAS_PARENT_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }
    
    /**
     * Stored as given; null removes the filter.
     */
    public void setHasParentLabel( String hasParentLabel )
    {
        this.setParameter( HAS_PARENT_LABEL_PARM_NAME, hasParentLabel );
    }
    
    public String getHasParentLabel()
    {
        return (String) this.getParameter( HAS_PARENT_LABEL_PARM_NAME, String.class );
    }

    
    /**
     * parseParameters always calls this, with true only when a must_be_root child exists.
     */
    public void setMustBeRoot(boolean mustBeRoot)
    {
        this.setParameter( MUST_BE_ROOT_PARM_NAME, new Boolean(mustBeRoot) );
    }
    
    /**
     * Returns false when the parameter is absent.
     */
    public boolean getMustBeRoot()
    {
        Boolean b = (Boolean) this.getParameter( MUST_BE_ROOT_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }
    
    /**
     * Any int is stored, zero and negatives included; there is no "unset" value, so once called
     * the depth element is always written.
     */
    public void setDepth(int depth)
    {
        this.setParameter( DEPTH_PARM_NAME, new Integer(depth) );
    }
    
    /**
     * Null only when setDepth was never called, which is how paramsToXML decides whether to emit
     * depth.
     */
    public Integer getDepth()
    {
        return (Integer) this.getParameter( DEPTH_PARM_NAME, Integer.class );
    }
    
    /**
     * parseParameters always calls this, with true only when an include_operands child exists.
     */
    public void setIncludeOperands(boolean includeOperands)
    {
        this.setParameter( INCLUDE_OPERANDS_PARM_NAME, new Boolean(includeOperands) );
    }
    
    public boolean getIncludeOperands()
    {
        Boolean b = (Boolean) this.getParameter( INCLUDE_OPERANDS_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }

    /**
     * parseParameters always calls this, with true only when an include_statuses child exists.
     */
    public void setIncludeStatuses(boolean includeStatuses)
    {
        this.setParameter( INCLUDE_STATUSES_PARM_NAME, new Boolean(includeStatuses) );
    }
    
    public boolean getIncludeStatuses()
    {
        Boolean b = (Boolean) this.getParameter( INCLUDE_STATUSES_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }
 
    /**
     * parseParameters always calls this, with true only when an include_policies child exists.
     */
    public void setIncludePolicies(boolean includePolicies)
    {
        this.setParameter( INCLUDE_POLICIES_PARM_NAME, new Boolean(includePolicies) );
    }
    
    public boolean getIncludePolicies()
    {
        Boolean b = (Boolean) this.getParameter( INCLUDE_POLICIES_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }

    
    /**
     * parseParameters always calls this, with true only when an include_parent child exists.
     */
    public void setIncludeParent(boolean includeParent)
    {
        this.setParameter( INCLUDE_PARENT_PARM_NAME, new Boolean(includeParent) );
    }
    
    public boolean getIncludeParent()
    {
        Boolean b = (Boolean) this.getParameter( INCLUDE_PARENT_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }
    
    /**
     * parseParameters always calls this, with true only when a get_thin_processes child exists.
     */
    public void setGetThinProcesses(boolean getThinProcesses)
    {
        this.setParameter( GET_THIN_PROCESSES_PARM_NAME, new Boolean(getThinProcesses) );
    }
    
    public boolean getGetThinProcesses()
    {
        Boolean b = (Boolean) this.getParameter( GET_THIN_PROCESSES_PARM_NAME, Boolean.class );
        return (b == null) ? false : b.booleanValue();
    }
    
    /**
     * Null removes the parameter; otherwise the id's string form is stored.
     */
    public void setHasDefinitionId( ReactorObjectId hasDefId )
    {
        if (hasDefId == null)
        {
            this.setParameter( HAS_DEFINITION_ID_PARM_NAME, null );
            return;
        }
        this.setParameter( HAS_DEFINITION_ID_PARM_NAME, hasDefId.toString() );
    }
    
    /**
     * Rebuilds the id from its stored string, or returns null.
     */
    public ReactorObjectId getHasDefinitionId()
    {
        String id = (String) this.getParameter( HAS_DEFINITION_ID_PARM_NAME, String.class );
        if (id == null)
            return null;
        return new ReactorObjectId( id );
    }
    
    /**
     * Both branches pass the label straight to setParameter, so null removes the parameter and any
     * other string is stored unchanged.
     */
    public void setHasDefinitionLabel( String label )
    {
        if(label == null)
        {
        	this.setParameter( HAS_DEFINITION_LABEL_PARM_NAME, null);
        }
        else
        {
        	this.setParameter( HAS_DEFINITION_LABEL_PARM_NAME, label); 
        }
    }
    
    /**
     * Null when no definition label is stored.
     */
    public String getHasDefinitionLabel()
    {
    	return (String) this.getParameter(HAS_DEFINITION_LABEL_PARM_NAME, String.class);
    }
    
    /**
     * Stored without range checks, so zero or negative values are written out as given.
     */
    public void setMaxItems(int maxItems)
    {
        this.setParameter( MAX_ITEMS_PARM_NAME, new Integer(maxItems) );
    }
    
    /**
     * Null when setMaxItems was never called; paramsToXML then writes no maxItems element.
     */
    public Integer getMaxItems()
    {
        return (Integer) this.getParameter( MAX_ITEMS_PARM_NAME, Integer.class );
    }
    
    /**
     * Stored without range checks; parseFirstItem supplies whatever integer the XML holds.
     */
    public void setFirstItem(int firstItem)
    {
        this.setParameter( FIRST_ITEM_PARM_NAME, new Integer(firstItem) );
    }
    
    public Integer getFirstItem()
    {
        return (Integer) this.getParameter( FIRST_ITEM_PARM_NAME, Integer.class );
    }
    
    /**
     * Any string is stored; parseSortOrder calls this only for non-empty text.
     */
    public void setSortOrder(String sortOrder)
    {
        this.setParameter( SORT_ORDER_PARM_NAME, sortOrder );
    }
    
    public String getSortOrder()
    {
        return (String) this.getParameter( SORT_ORDER_PARM_NAME, String.class );
    }
    
    /**
     * Rejects anything except the two direction constants with IllegalArgumentException, so for
     * example setSortDirection(3) throws and leaves the stored direction unchanged.
     */
    public void setSortDirection(int dir)
    {
        if (dir != SORT_ASCENDING && dir != SORT_DESCENDING)
            throw new IllegalArgumentException("Invalid Sort Direction:" +dir);
        this.setParameter( SORT_DIRECTION_PARM_NAME, new Integer(dir) );
    }
    
    /**
     * Null when no direction was set; paramsToXML reads it only when a sort order is present.
     */
    public Integer getSortDirection()
    {
        return (Integer) this.getParameter( SORT_DIRECTION_PARM_NAME, Integer.class );
    }
    
    
    // XML conversion methods
    
    @Override
    protected void parseParameters( Element params, LabelPathToIdMapper mapper ) throws FailedRequestException
    {
        // Fills the parameters from a parameters element holding a query/general_query subtree
        // plus an optional population-spec; the mapper argument is not used in this body. A null
        // params element is a bad request, while a missing query or general_query is reported as
        // bad parameters.
        if (params == null)
        {
            throw new FailedRequestException(Responses.CODE400_BAD_REQUEST, "parameters are missing");
        }
        // Children are looked up without a namespace here, so they must be in no namespace, unlike
        // the acl element read by parseACLProfile.
        Element query = params.getChild("query");
        if (query == null)
        {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "query is missing");
        }
        // All filters below are read from this one element; their order does not matter, since
        // each writes its own parameter.
        Element queryDetails = query.getChild( GENERAL_QUERY );
        if (queryDetails == null)
        {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "general_queryElement is missing");
        }
        
        // Runs before the ACL and ACE parsing and can already throw FailedRequestException for a
        // process element that has neither an id nor a label path.
        parseProcess(queryDetails);
        
        /**
         * ACL profile
         */
        try
        {
            // Builder failures from either the ACL or its entries are turned into bad-parameter
            // failures with the original exception as cause.
            parseACLProfile(queryDetails);
        }
        catch( ACLConstructionException e )
        {
            // No message is given; the underlying construction exception is attached as the cause.
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, null, e);
        }
        catch( ACEConstructionException e )
        {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, null, e);
        }
        
        /**
         * ACE profile
         */
        try
        {
            // An unknown principal_type raises ProcessMediationException inside parseACEProfile
            // and surfaces here as a bad-parameter failure.
            parseACEProfile(queryDetails);
        }
        catch( ProcessMediationException e )
        {
            throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, null, e);
        }

        /**
         * expand user
         */
        this.setExpandUser( queryDetails.getChild("expand_user") != null );
        
        /**
         * must be definition
         */
        this.setMustBeDefinition( queryDetails.getChild("must_be_definition") != null );

        /**
         * must be instance
         */
        this.setMustBeInstance( queryDetails.getChild("must_be_instance") != null );
    
        /**
         * stateEquals
         */
        parseStateEquals(queryDetails);
        
        /**
         * hasStatus
         */
        parseHasStatus(queryDetails);
        
        /**
         * hasAssociatedOperand
         */
        parseHasAssociatedOperand(queryDetails);
        
        /**
         * hasAssociatedStatus
         */
        parseHasAssociatedStatus(queryDetails);
        
        /**
         * hasAssociatedPolicy
         */
        parseHasAssociatedPolicy(queryDetails);
        
        /**
         * hasAssociatedSubprocess
         */
        parseHasAssociatedSubprocess(queryDetails);
        
        /**
         * hasParent
         */
        parseHasParent(queryDetails);
        
        /**
         * hasDefinition
         */
        parseHasDefinition(queryDetails);
        
        /**
         * must be root
         */
        this.setMustBeRoot( queryDetails.getChild("must_be_root") != null );
        
        /**
         * depth
         */
        parseDepth(queryDetails);
        
        /**
         * maxItems
         */
        parseMaxItems(queryDetails);

        /**
         * firstItem
         */
        parseFirstItem(queryDetails);
        
        /**
         * sortOrder
         */
        parseSortOrder(queryDetails);

        /**
         * sortDirection
         */
        parseSortDirection(queryDetails);
                
        /**
         * include operands
         */
        this.setIncludeOperands( queryDetails.getChild("include_operands") != null );

        /**
         * include statuses
         */
        this.setIncludeStatuses( queryDetails.getChild("include_statuses") != null );
        
        /**
         * include policies
         */
        this.setIncludePolicies( queryDetails.getChild("include_policies") != null );

        /**
         * include parent
         */
        this.setIncludeParent( queryDetails.getChild("include_parent") != null );
        
        /**
         * get thin processes
         */
        this.setGetThinProcesses( queryDetails.getChild("get_thin_processes") != null );
        
        
	    	
	    	/**
	    	 * population spec
	    	 */
	    	Element populationSpecEl = params.getChild( "population-spec" );
	    	// The population-spec element is a sibling of query under params, not a child of
	    	// general_query.
	    	String populationSpecString = populationSpecEl == null ? null : populationSpecEl.getTextTrim();
	    	// Integer.valueOf parses the trimmed text as a decimal integer; a missing element
	    	// gives null, which also throws NumberFormatException and so takes the fallback
	    	// branch.
	    	try {
	    	    this.setPopulationSpec(Integer.valueOf(populationSpecString));
	    	}
	    	catch(NumberFormatException e) {
	    	    // A missing <population-spec> or text that does not parse as a decimal integer,
	    	    // including empty text, falls back to 0x0FFF and is not rejected.
	    	    this.setPopulationSpec(PopulateConstants.POPULATE_ALL);
	    	}
	    	
    }

    /**
     * Builds the parameter list in a fixed order: the optional use_id_object_references marker,
     * then the query element with one child per stored filter, then population-spec. Filters that
     * are absent or false produce no element, so the output parses back into the same settings
     * through parseParameters.
     */
    @Override
    public List paramsToXML() throws FailedRequestException
    {
        // The list holds JDOM Elements; callers receive them in insertion order.
        List params = new ArrayList();

        // The marker is emitted when label paths are off, which is the default.
        if (!this.getUseLabelPaths())
        {
        	params.add( new Element("use_id_object_references"));
        }
        
        /** Root is a query element */
        Element q = new Element("query");
        /** We add a general_query element */
        Element queryDetails = new Element( GENERAL_QUERY );
        // queryDetails is attached before being filled; JDOM keeps the reference, so children
        // added later still end up under query.
        q.addContent(queryDetails);

        Element ele = null;

        /**
         * reference to the process
         */
        ReactorObjectId processId = this.getProcessId();
        LabelPath processLabelPath = this.getProcessLabelPath();
        // At most one of the two is stored, because each setter clears the other, so the process
        // element references exactly one of them.
        if (processId != null || processLabelPath != null)
        {
            ele = new Element("process");
            // makeReferenceElement receives both values, one of which is null.
            ele.addContent(makeReferenceElement(processId, processLabelPath));
            queryDetails.addContent(ele);
        }

        /**
         * ACE profile
         */
        ACE ace = this.getACE();
        // Null means no ACE filter, and then no ace_pattern element is written.
        if (ace != null)
        {
            ele = aceProfileElement(ace);
            queryDetails.addContent(ele);
        }

        /**
         * Expand user flag
         */
        if (this.getExpandUser())
            queryDetails.addContent( new Element("expand_user") );

        /**
         * ACL
         */
        ACL acl = this.getACL();
        // Note that the acl element is written after expand_user, while parseParameters reads
        // these children by name, so their order does not affect parsing.
        if (acl != null)
        {
            // A new outputter is made for each call; nothing from it is kept on the request.
            ACLOutputter aclOut = new ACLOutputter();
            ele = aclOut.outputElement(acl);
            queryDetails.addContent(ele);
        }

        /**
         * must be definition
         */
        if (this.getMustBeDefinition())
            queryDetails.addContent( new Element("must_be_definition") );

        /**
         * must be instance
         */
        if (this.getMustBeInstance())
            queryDetails.addContent( new Element("must_be_instance") );

        /**
         * stateEquals
         */
        Integer stateEqualsObj = this.getStateEquals();
        // Absent means no state filter; zero is never stored because setStateEquals removes the
        // parameter for it.
        if (stateEqualsObj != null)
        {
            int stateEquals = stateEqualsObj.intValue();
            ele = new Element("state_equals");
            // Only the four known states are written; any other stored value leaves ele
            // unattached, so no state_equals element appears. For example, STATE_STARTED becomes
            // state_name="started", which parseStateEquals maps back to STATE_STARTED.
            if (stateEquals == Process.STATE_UNSTARTED)
            {
                ele.setAttribute("state_name","unstarted");
                queryDetails.addContent(ele);
            }
            else if (stateEquals == Process.STATE_STARTED)
            {
                ele.setAttribute("state_name","started");
                queryDetails.addContent(ele);
            }
            else if (stateEquals == Process.STATE_FINISHED)
            {
                ele.setAttribute("state_name","finished");
                queryDetails.addContent(ele);
            }
            else if (stateEquals == Process.STATE_ABORTED)
            {
                ele.setAttribute("state_name","aborted");
                queryDetails.addContent(ele);
            }
        }
        
        /**
         * hasStatusId
         */
        ReactorObjectId hasStatusId = this.getHasStatusId();
        // Each id filter becomes an element whose text is the id's string form, which the matching
        // parse method trims and turns back into a ReactorObjectId.
        if (hasStatusId != null)
        {
            ele = new Element("has_status_id");
            ele.addContent(hasStatusId.toString());
            queryDetails.addContent(ele);
        }
        
        /**
         * hasStatusLabel
         */
        String hasStatusLabel = this.getHasStatusLabel();
        // Label filters are written even when empty; parsing then reads the empty text back as an
        // empty label.
        if (hasStatusLabel != null)
        {
            ele = new Element("has_status_label");
            ele.addContent(hasStatusLabel);
            queryDetails.addContent(ele);
        }
        
        /**
         * hasAssociatedOperandId
         */
        ReactorObjectId hasAssociatedOperandId = this.getHasAssociatedOperandId();
        if (hasAssociatedOperandId != null)
        {
            ele = new Element("has_associated_operand_id");
            ele.addContent(hasAssociatedOperandId.toString());
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedOperandLabel
         */
        String hasAssociatedOperandLabel = this.getHasAssociatedOperandLabel();
        if (hasAssociatedOperandLabel != null)
        {
            ele = new Element("has_associated_operand_label");
            ele.addContent(hasAssociatedOperandLabel);
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedOperandValue
         */
        String hasAssociatedOperandValue = this.getHasAssociatedOperandValue();
        if (hasAssociatedOperandValue != null)
        {
            ele = new Element("has_associated_operand_value");
            ele.addContent(hasAssociatedOperandValue);
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedStatusId
         */
        ReactorObjectId hasAssociatedStatusId = this.getHasAssociatedStatusId();
        if (hasAssociatedStatusId != null)
        {
            ele = new Element("has_associated_status_id");
            ele.addContent(hasAssociatedStatusId.toString());
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedStatusLabel
         */
        String hasAssociatedStatusLabel = this.getHasAssociatedStatusLabel();
        if (hasAssociatedStatusLabel != null)
        {
            ele = new Element("has_associated_status_label");
            ele.addContent(hasAssociatedStatusLabel);
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedPolicyId
         */
        ReactorObjectId hasAssociatedPolicyId = this.getHasAssociatedPolicyId();
        if (hasAssociatedPolicyId != null)
        {
            ele = new Element("has_associated_policy_id");
            ele.addContent(hasAssociatedPolicyId.toString());
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedPolicyLabel
         */
        String hasAssociatedPolicyLabel = this.getHasAssociatedPolicyLabel();
        if (hasAssociatedPolicyLabel != null)
        {
            ele = new Element("has_associated_policy_label");
            ele.addContent(hasAssociatedPolicyLabel);
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedSubprocessId
         */
        ReactorObjectId hasAssociatedSubprocessId = this.getHasAssociatedSubprocessId();
        if (hasAssociatedSubprocessId != null)
        {
            ele = new Element("has_associated_subprocess_id");
            ele.addContent(hasAssociatedSubprocessId.toString());
            queryDetails.addContent(ele);
        }

        /**
         * hasAssociatedSubprocessLabel
         */
        String hasAssociatedSubprocessLabel = this.getHasAssociatedSubprocessLabel();
        if (hasAssociatedSubprocessLabel != null)
        {
            ele = new Element("has_associated_subprocess_label");
            ele.addContent(hasAssociatedSubprocessLabel);
            queryDetails.addContent(ele);
        }

        /**
         * hasDefinitionId
         */
        ReactorObjectId hasDefinitionId = this.getHasDefinitionId();
        if (hasDefinitionId != null)
        {
            ele = new Element("has_definition_id");
            ele.addContent(hasDefinitionId.toString());
            queryDetails.addContent(ele);
        }
        
        /**
         * hasDefinitionLabel
         */
        String hasDefLabel = this.getHasDefinitionLabel();
        if(hasDefLabel != null)
        {
        	ele = new Element("has_definition_label");
        	ele.addContent(hasDefLabel);
        	queryDetails.addContent(ele);
        }
        
        /**
         * hasParentId
         */
        ReactorObjectId hasParentId = this.getHasParentId();
        if (hasParentId != null)
        {
            ele = new Element("has_parent_id");
            ele.addContent(hasParentId.toString());
            queryDetails.addContent(ele);
        }

        /**
         * hasParentLabel
         */
        String hasParentLabel = this.getHasParentLabel();
        if (hasParentLabel != null)
        {
            ele = new Element("has_parent_label");
            ele.addContent(hasParentLabel);
            queryDetails.addContent(ele);
        }

        /**
         * must_be_root
         */
        if (this.getMustBeRoot())
            queryDetails.addContent( new Element("must_be_root") );

        
        /**
         * depth
         */
        Integer depthObj = this.getDepth();
        // Depth is written whenever setDepth was called, including a value of 0.
        if (depthObj != null)
        {
            int depth = depthObj.intValue();
            ele = new Element("depth");
            ele.addContent(Integer.toString(depth));
            queryDetails.addContent(ele);
        }

        /**
         * maxItems
         */
        Integer maxItemsObj = this.getMaxItems();
        if (maxItemsObj != null)
        {
            int maxItems = maxItemsObj.intValue();
            ele = new Element("maxItems");
            ele.addContent(Integer.toString(maxItems));
            queryDetails.addContent(ele);
        }

        /**
         * firstItem
         */
        Integer firstItemObj = this.getFirstItem();
        if (firstItemObj != null)
        {
            int firstItem = firstItemObj.intValue();
            ele = new Element("firstItem");
            ele.addContent(Integer.toString(firstItem));
            queryDetails.addContent(ele);
        }

        /**
         * sortOrder
         */
        String order = this.getSortOrder();
        // Sort direction is nested under this check, so a direction without a sort order is never
        // written.
        if (order != null)
        {
            Element sortOrderElem = new Element( "sortOrder" );
            sortOrderElem.addContent( order );
            queryDetails.addContent(sortOrderElem);

            // Written after sortOrder; parseSortDirection reads it independently by element name.
            Integer sortDirection = this.getSortDirection();
            if (sortDirection != null)
            {
                Element sortDirElem = new Element( "sortDirection" );
                // Any stored value other than SORT_ASCENDING is written as "descending";
                // setSortDirection only allows the two constants anyway.
                if (sortDirection.intValue() == SORT_ASCENDING)
                    sortDirElem.addContent("ascending");
                else
                    sortDirElem.addContent("descending");
                queryDetails.addContent(sortDirElem);
            }
        }

        /**
         * include_operands
         */
        if (this.getIncludeOperands())
            queryDetails.addContent( new Element("include_operands") );

        /**
         * include_statuses
         */
        if (this.getIncludeStatuses())
            queryDetails.addContent( new Element("include_statuses") );
        
        /**
         * include_policies
         */
        if (this.getIncludePolicies())
            queryDetails.addContent( new Element("include_policies") );

        /**
         * include_parent
         */
        if (this.getIncludeParent())
            queryDetails.addContent( new Element("include_parent") );
        
        /**
         * get_thin_processes
         */
        if (this.getGetThinProcesses())
            queryDetails.addContent( new Element("get_thin_processes") );

        // now add the query to the params
        params.add(q);
        
        /** population spec */
        Element populationSpecEl = new Element("population-spec");
        // The stored population spec is written as its decimal string, which parseParameters reads
        // back with Integer.valueOf.
        populationSpecEl.addContent(this.getPopulationSpec().toString());
        params.add(populationSpecEl);
        
        // The list holds one or two entries before the query element and population-spec:
        // use_id_object_references only when label paths are off.
        return params;
    }

    /**
     * Reads an optional process reference. A process element must carry either an id or a label
     * path, or parsing fails; without a process element, neither parameter is changed.
     */
    protected void parseProcess(Element queryDetails) throws FailedRequestException
    {
        /**
         * get the process reference
         */
        Element processEle = queryDetails.getChild("process");
        // With no process child the stored process reference is left as it was.
        if (processEle != null)
        {
            // The id takes priority; a label path is looked for only when no id could be read.
            ReactorObjectId id = getObjectId(processEle);
            LabelPath lp = null;
            // lp stays null when an id was found, so the call below clears any stored label path.
            if (id == null)
            {
                // try label paths
                lp = getLabelPath(processEle);
        	    if (lp == null)
        		    throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "GetProcessTree Query didn't contain a properly formatted object_reference.");
            }
            // Order matters: setting the id first and the path second leaves exactly the one that
            // was found. With an id, setProcessLabelPath(null) clears the path; with a path,
            // setProcessLabelPath(lp) clears the id again.
            this.setProcessId(id);
            this.setProcessLabelPath(lp);
        }

    }
    
    /**
     * Reads an optional acl element and replaces the stored ACL with what ACLBuilder builds;
     * construction errors are left for parseParameters to wrap.
     */
    protected void parseACLProfile(Element queryDetails) throws ACLConstructionException, ACEConstructionException
    {
        // Unlike the other query children, this one is looked up in the REACTOR_COMMON namespace,
        // so an acl element without that namespace is ignored.
        Element aclElem = queryDetails.getChild( "acl", ReactorNamespaces.REACTOR_COMMON );
        if (aclElem == null)
        {
            return;
        }
        ACLBuilder builder = new ACLBuilder();
        // Builder exceptions propagate, so a bad ACL leaves any previously stored ACL in place.
        ACL acl = builder.build( aclElem );
        setACL( acl );
    }
    
    /**
     * Reads an optional ace_pattern element into an ACE. Each of principal_type, principal and
     * role may be missing or empty, and both cases count as not given.
     */
    protected void parseACEProfile(Element queryDetails) throws ProcessMediationException
    {
        Element aceElem = queryDetails.getChild("ace_pattern");
        if (aceElem == null)
        {
            return;
        }
        // getChildTextTrim gives null for a missing child and "" for an empty one; the next line
        // folds "" into null so the two cases act the same.
        String pType = aceElem.getChildTextTrim("principal_type");
        if ("".equals(pType)) pType=null;
        String principal = aceElem.getChildTextTrim("principal");
        if ("".equals(principal)) principal=null;
        String role = aceElem.getChildTextTrim("role");
        if ("".equals(role)) role=null;
        int pTypeInt;
        // The type match ignores case, so "User", "GROUP" and "title" are accepted; a missing type
        // becomes UNSPECIFIED_TYPE, which aceProfileElement writes back as no principal_type
        // element.
        if (pType == null)
        {
            pTypeInt = ACE.UNSPECIFIED_TYPE;
        }
        else if (pType.equalsIgnoreCase("user"))
        {
            pTypeInt = ACE.USER_TYPE;
        }
        else if (pType.equalsIgnoreCase( "group"))
        {
            pTypeInt = ACE.GROUP_TYPE;
        }
        else if (pType.equalsIgnoreCase("title"))
        {
            pTypeInt = ACE.TITLE_TYPE;
        }
        else
        {
            // Any other type text, for example "role", aborts parsing and no ACE is stored.
            throw new ProcessMediationException("Invalid type of ACE: "+pType);
        }
        // The principal and role may still be null here; they are passed to the ACE as they are.
        setACE(new ACE(pTypeInt, principal, role));
    }
        

	/**
	 * Maps the state_name attribute of an optional state_equals element to a Process state
	 * constant; case matters, so "Started" is not recognised.
	 */
	protected void parseStateEquals( Element queryDetails )
		   throws FailedRequestException
	{
		Element e = queryDetails.getChild("state_equals");
		// Zero is the "no filter" value: a missing element, a missing attribute or an unknown name
		// all leave it at 0, and setStateEquals(0) then removes the parameter.
		int stateEquals = 0;
		if (e != null)
		{
		    // The state is read from an attribute, not from element text, matching what
		    // paramsToXML writes.
		    String stateName = e.getAttributeValue("state_name");
		    if (stateName != null)
		    {
		        if (stateName.equals("unstarted"))
		            stateEquals = Process.STATE_UNSTARTED;
		        else if (stateName.equals("started"))
		            stateEquals = Process.STATE_STARTED;
		        else if (stateName.equals("finished"))
		            stateEquals = Process.STATE_FINISHED;
		        else if (stateName.equals("aborted"))
		            stateEquals = Process.STATE_ABORTED;
		    }
		}
		// Always called, so any previously stored state filter is replaced or cleared by this
		// parse.
		this.setStateEquals(stateEquals);
	}
	
	/**
	 * Reads the status id and label filters. A missing or empty id leaves the stored id untouched,
	 * while the label is always overwritten, with null when its child is missing.
	 */
	protected void parseHasStatus( Element queryDetails )
		   throws FailedRequestException
	{
	    // The trimmed text of a whitespace-only element is empty, so "   " counts as not present.
	    String id = queryDetails.getChildTextTrim("has_status_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasStatusId(new ReactorObjectId(id));
	    }
	    
		// An empty has_status_label element stores an empty string, unlike the id, which treats
		// empty as absent.
		this.setHasStatusLabel( queryDetails.getChildTextTrim("has_status_label") );
	}

	/**
	 * Same pattern as parseHasStatus for the operand id, plus separate label and value filters.
	 */
	protected void parseHasAssociatedOperand( Element queryDetails )
		   throws FailedRequestException
	{
	    String id = queryDetails.getChildTextTrim("has_associated_operand_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasAssociatedOperandId(new ReactorObjectId(id));
	    }

		// Both label and value are always overwritten: null for a missing child, the trimmed text
		// otherwise.
		this.setHasAssociatedOperandLabel( queryDetails.getChildTextTrim("has_associated_operand_label") );
		this.setHasAssociatedOperandValue( queryDetails.getChildTextTrim("has_associated_operand_value") );
	}

	/**
	 * Same pattern as parseHasStatus: a non-empty id replaces the stored one, and the label is
	 * always overwritten.
	 */
	protected void parseHasAssociatedStatus( Element queryDetails )
	   throws FailedRequestException
	{
	    String id = queryDetails.getChildTextTrim("has_associated_status_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasAssociatedStatusId(new ReactorObjectId(id));
	    }
	
	    this.setHasAssociatedStatusLabel( queryDetails.getChildTextTrim("has_associated_status_label") );
	}
	
	/**
	 * Same pattern as parseHasStatus, for the associated policy id and label.
	 */
	protected void parseHasAssociatedPolicy( Element queryDetails )
	   throws FailedRequestException
	{
	    String id = queryDetails.getChildTextTrim("has_associated_policy_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasAssociatedPolicyId(new ReactorObjectId(id));
	    }
	
	    this.setHasAssociatedPolicyLabel( queryDetails.getChildTextTrim("has_associated_policy_label") );
	}
	
	/**
	 * Same pattern as parseHasStatus, for the associated subprocess id and label.
	 */
	protected void parseHasAssociatedSubprocess( Element queryDetails )
	   throws FailedRequestException
	{
	    String id = queryDetails.getChildTextTrim("has_associated_subprocess_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasAssociatedSubprocessId(new ReactorObjectId(id));
	    }
	
	    this.setHasAssociatedSubprocessLabel( queryDetails.getChildTextTrim("has_associated_subprocess_label") );
	}
	
	/**
	 * Same pattern as parseHasStatus, for the parent id and label.
	 */
	protected void parseHasParent( Element queryDetails )
	   throws FailedRequestException
	{
	    String id = queryDetails.getChildTextTrim("has_parent_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasParentId(new ReactorObjectId(id));
	    }
	    
		this.setHasParentLabel( queryDetails.getChildTextTrim("has_parent_label") );
	}
	
	/**
	 * Same pattern for the definition id and label; setHasDefinitionLabel stores whatever text or
	 * null it receives.
	 */
	protected void parseHasDefinition( Element queryDetails )
	   throws FailedRequestException
	{
	    String id = queryDetails.getChildTextTrim("has_definition_id");
	    if (id != null && id.length() > 0)
	    {
	        // we accept an empty string as meaning 'this is not present'
	        this.setHasDefinitionId(new ReactorObjectId(id));
	    }
	    
		// setHasDefinitionLabel is called even when has_definition_label is missing, so a stored
		// label is cleared in that case.
		this.setHasDefinitionLabel( queryDetails.getChildTextTrim("has_definition_label") );
	}
	
	/**
	 * Reads an optional maxItems count. A missing element leaves the stored value alone, while a
	 * present element must hold a decimal int after trimming.
	 */
	protected void parseMaxItems(Element queryDetails)
		   throws FailedRequestException
	{
		String maxString = queryDetails.getChildTextTrim("maxItems");
		// An empty maxItems element is not skipped: parseInt("") throws, so it is rejected like
		// any other non-numeric text.
		if (maxString != null)
		{
		    int maxItems = 0;
		    try
		    {
		        // Trimmed text " 25 " parses to 25; "abc", "2.5" or a value beyond int range all
		        // throw and become bad-parameter failures.
		        maxItems = Integer.parseInt(maxString);
		    }
		    catch (NumberFormatException e)
		    {
		        throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "Couldn't parse maxItems parameter '"+maxString+"' in query XML.");
		    }
		    
		    this.setMaxItems(maxItems);
		}
	}

	/**
	 * Stores a non-empty trimmed sortOrder text as given; a missing or empty element leaves the
	 * stored order unchanged.
	 */
	protected void parseSortOrder(Element queryDetails)
		   throws FailedRequestException
	{
		String sortOrder = queryDetails.getChildTextTrim("sortOrder");
		// No check against the ORDER_ constants is made here, so any non-empty text is accepted.
		if (sortOrder != null && sortOrder.length() > 0)
		{
		    this.setSortOrder(sortOrder);
		}
	}
	
	/**
	 * Reads the direction text; only the exact, case-sensitive word "ascending" selects ascending
	 * order.
	 */
	protected void parseSortDirection(Element queryDetails)
		   throws FailedRequestException
	{
		String sortDir = queryDetails.getChildTextTrim("sortDirection");
		if (sortDir != null && sortDir.length() > 0)
		{
		    // Any other non-empty text, for example "Ascending" or "up", becomes SORT_DESCENDING,
		    // so setSortDirection never throws from this method.
		    if (sortDir.equals("ascending"))
		        this.setSortDirection(SORT_ASCENDING);
		    else
		        this.setSortDirection(SORT_DESCENDING);
		}
	}
	
	/**
	 * Same rules as parseMaxItems: a missing element is skipped, and empty or non-numeric text is
	 * rejected as bad parameters.
	 */
	protected void parseFirstItem(Element queryDetails)
		   throws FailedRequestException
	{
		String firstString = queryDetails.getChildTextTrim("firstItem");
		if (firstString != null)
		{
		    int firstItem = 0;
		    try
		    {
		        firstItem = Integer.parseInt(firstString);
		    }
		    catch (NumberFormatException e)
		    {
		        throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "Couldn't parse firstItem parameter '"+firstString+"' in query XML.");
		    }
		    
		    this.setFirstItem(firstItem);
		}
	}
	
	/**
	 * Same rules as parseMaxItems for depth: missing is skipped, and empty or non-numeric text is
	 * rejected.
	 */
	protected void parseDepth(Element queryDetails)
		   throws FailedRequestException
	{
		String depthString = queryDetails.getChildTextTrim("depth");
		if (depthString != null)
		{
		    int depth = 0;
		    try
		    {
		        depth = Integer.parseInt(depthString);
		    }
		    catch (NumberFormatException e)
		    {
		        throw new FailedRequestException( Responses.CODE404_BAD_PARAMETERS, "Couldn't parse depth parameter '"+depthString+"' in query XML.");
		    }
		    
		    this.setDepth(depth);
		}
	}
	
    /**
     * Writes an ACE as an ace_pattern element, the inverse of parseACEProfile. A null ACE gives
     * null, although paramsToXML only calls this with a non-null one.
     */
    protected Element aceProfileElement( ACE ace ) throws FailedRequestException
    {
        if (ace == null)
            return null;
        String type = null;
        // The principal type decides the principal_type text; an unrecognised type value fails the
        // whole request.
        switch (ace.getType())
        {
            case ACE.USER_TYPE:
            {
                type = "user";
                break;
            }
            case ACE.TITLE_TYPE:
            {
                type = "title";
                break;
            }
            case ACE.GROUP_TYPE:
            {
                type = "group";
                break;
            }
            // Leaving type null means no principal_type child is written, which parseACEProfile
            // reads back as UNSPECIFIED_TYPE.
            case ACE.UNSPECIFIED_TYPE:
            {
                // no principal type
                break;
            }
            default:
            {
                throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS, "unknown ACE type: "+ace.getType());
            }
        }
        String name = ace.getName();
        String role = ace.getRole();
        // Each child is added only when its value is non-null, so an ACE with no name, role or
        // type becomes an empty ace_pattern element.
        Element profile = new Element("ace_pattern");
        if (type != null)
        {
            Element e = new Element("principal_type");
            e.addContent(type);
            profile.addContent(e);
        }
        if (name != null)
        {
            Element e = new Element("principal");
            e.addContent(name);
            profile.addContent(e);
        }
        if (role != null)
        {
            Element e = new Element("role");
            e.addContent(role);
            profile.addContent(e);
        }
        return profile;
    }
    
    // this overrides a protected method in ReactorRequest that takes in a return value element
    // and returns a ReactorResponse
    @Override
    protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException
    {
    	/** This method is different because we add the objects themselves to the response instead of references */
    	QueryResponse response = new QueryResponse();
	    // A missing return-values element, a missing objects child or a null child list all give
	    // an empty response, not a failure.
	    if (returnValues == null) {
	        return response;
	    }
	    
	    // Only direct children of objects are examined; anything else under return_values is
	    // ignored.
	    Element parent = returnValues.getChild( "objects" );
	    if (parent == null)
		    return response;
	    
	    // Children are handled in document order, so the response keeps the server's ordering.
	    List children = parent.getChildren();
	    if (children == null)
		    return response;
	    
	    // A single unrecognised or malformed child aborts the whole parse, with a
	    // FailedRequestException from addObject.
	    Iterator i = children.iterator();
	    while( i.hasNext() )
	    {
		    this.addObject( response, (Element)i.next() );
	    }
	    
	    return response;
    }
    
    /**
     * Dispatches one result element by its local name to the matching builder; the namespace of
     * the element is not checked here.
     */
    protected void addObject( QueryResponse response, Element e ) throws FailedRequestException {
        // getName returns the local name without prefix, so for example a prefixed
        // reactor_common:object_reference still matches "object_reference".
        String type = e.getName();
        try {
            if ( type.equals("process") ) {
                this.addProcess(response,e);
            } else if ( type.equals("operand") ) {
                this.addOperand(response,e);
            } else if ( type.equals("status") ) {
                this.addStatus(response,e);
            } else if ( type.equals("policy") ) {
                this.addPolicy(response,e);
            } else if ( type.equals("object_reference") ) {
                this.addReference(response,e);
            } else {
                // Any other element name is reported as a bad response instead of being skipped.
                throw new FailedRequestException( Responses.CODE408_BAD_RESPONSE, "Got unexpected element: " + type );
            }
        } catch ( ProcessMediationObjectConstructionException err ) {
            // Builder failures are converted to bad-response failures; only the message is kept,
            // not the cause.
            throw new FailedRequestException( Responses.CODE408_BAD_RESPONSE, "Could not construct object: " + err.getMessage() );
        }
    }
    
    /**
     * Builds a process from the element with the builder cached on this request and adds it to the
     * response.
     */
    protected void addProcess( QueryResponse response, Element e )
	throws ProcessMediationObjectConstructionException
    {
    	// Lazy creation means a request that never sees a process element never allocates this
    	// builder.
    	if (this.processBuilder == null) {
            this.processBuilder = new com.dorvodor.reactor.processMediation.xml.ProcessBuilder();
    	}
        response.addObject(this.processBuilder.build(e));
    }
    
    /**
     * Same lazy builder scheme as addProcess, for operand elements.
     */
    protected void addOperand( QueryResponse response, Element e )
	throws ProcessMediationObjectConstructionException
    {
    	if (this.operandBuilder == null)
            this.operandBuilder = new OperandBuilder();
        response.addObject(this.operandBuilder.build(e));
    }
    
    protected void addStatus( QueryResponse response, Element e )
	throws ProcessMediationObjectConstructionException
    {
    	if (this.statusBuilder == null)
            this.statusBuilder = new StatusBuilder();
        response.addObject(this.statusBuilder.build(e));
    }
    
    protected void addPolicy( QueryResponse response, Element e )
	throws ProcessMediationObjectConstructionException
    {
    	if (this.policyBuilder == null)
            this.policyBuilder = new PolicyBuilder();
        response.addObject(this.policyBuilder.build(e));
    }
    
    /**
     * Adds a ReactorObjectId when the reference has an id child, otherwise a LabelPath. It fails
     * when neither child is present or the id text is empty.
     */
    protected void addReference( QueryResponse response, Element e )
	throws ProcessMediationObjectConstructionException
    {
        // The id child is checked first, so a reference carrying both an id and a label_path
        // yields only the id.
        Element idEl = e.getChild( "id", ReactorNamespaces.REACTOR_COMMON );
        if (idEl != null) {
            String idStr = idEl.getTextTrim();
            // Whitespace-only id text trims to empty and is rejected rather than producing an
            // empty id.
            if (idStr == null || idStr.length() == 0) {
                throw new ProcessMediationObjectConstructionException("object reference had empty ID");
            }
            response.addObject(new ReactorObjectId(idStr));
            return;
        }
        
        // Delegates to getLabelPathFromReference, which checks the label_path element again and
        // can raise its own construction errors.
        Element lpEl = e.getChild( "label_path", ReactorNamespaces.REACTOR_COMMON );
        if (lpEl != null) {
        	response.addObject(this.getLabelPathFromReference(e));
            return;
        }
    
        // Reached only when the reference has neither a namespaced id nor a namespaced label_path
        // child.
        throw new ProcessMediationObjectConstructionException("could not find ID or label path in object reference");

    }
    
    /**
     * Builds a LabelPath from an object_reference element. The reference must contain a namespaced
     * label_path holding at least one label, and may give an optional root id.
     */
    protected LabelPath getLabelPathFromReference(Element refEl) throws ReactorObjectIdConstructionException
    {
	    if (refEl == null)
		    throw new ReactorObjectIdConstructionException("got null element");
	    
	    // Only the local name is compared, so the namespace of the reference element itself is not
	    // enforced.
	    if (!refEl.getName().equals("object_reference"))
		    throw new ReactorObjectIdConstructionException("got '"+refEl.getName()+"' instead of reactor_common:object_reference element");
	    
	    Element e = refEl.getChild( "label_path", ReactorNamespaces.REACTOR_COMMON );
	    if (e == null)
		    throw new ReactorObjectIdConstructionException( "object_reference had no reactor_common:label_path element");
	    
	    LabelPath labelPath = new LabelPath();
	    
	    // The root is optional; when missing or empty, the LabelPath's default root is left as the
	    // LabelPath constructor set it.
	    Element rootIdEl = e.getChild( "root", ReactorNamespaces.REACTOR_COMMON );
	    if (rootIdEl != null)
	    {
	    	String rootIdStr = rootIdEl.getTextTrim();
	    	// Whitespace-only root text trims to empty and is ignored, not turned into an id.
	    	if (rootIdStr != null && rootIdStr.length() > 0)
	    	{
	    		labelPath.setDefaultRoot(new ReactorObjectId(rootIdStr));
	    	}
	    }
	    
	    int size = 0;
	    // Only label children in the REACTOR_COMMON namespace count; labels without the namespace
	    // are ignored and can leave the count at zero.
	    List list = e.getChildren( "label", ReactorNamespaces.REACTOR_COMMON );
	    if (list != null)
	    {
		    size = list.size();
	    }
	    // A label_path with a root but no labels is rejected, so every returned path has at least
	    // one label.
	    if (size == 0)
	    {
	    	throw new ReactorObjectIdConstructionException( "missing reactor_common:label elements" );
	    }
	    
	    Iterator i = list.iterator();
	    while( i.hasNext() )
	    {
		    // Labels are appended in document order with their text trimmed, so labels "a" then
		    // "b" produce the path a followed by b; an empty label element appends an empty
		    // string.
		    labelPath.append(((Element)i.next()).getTextTrim());
	    }
    	
    	return labelPath;
    }
    
    /** Builds the return values XML. When an IdToLabelPathMapper is given, reactor object ids
     * in the result set are written as label paths.
     */
    @Override
    protected Element createRtnValXML(ReactorResponse res, IdToLabelPathMapper mapper) throws FailedRequestException
    {
    	/** The result set holds either process mediation objects or only ReactorObjectIds;
    	 * the first element decides which. Output has the form:
    	 * <return_values>
    	 * 		<objects>
    	 */
	    Element values = new Element("return_values");
	    Element objects = new Element("objects");
	    values.addContent(objects);
	    // The result set is read from the response's return values under "resultSet"; absent is
	    // handled the same as empty.
	    List resultSet = (List) res.getReturnValue( "resultSet", List.class );

        int size = 0;
        if (resultSet != null)
        {
            size = resultSet.size();
        }
        // For an empty or missing result set, the first-element check below is never reached.
        if (size <= 0)
        {
        	// nothing to add to the return values
        	return values;
        }
        
        // Only the first element is inspected: if it is a ReactorObjectId, every element is cast
        // to ReactorObjectId, otherwise every element is cast to ProcessMediationObject.
        boolean isIdSet = resultSet.iterator().next() instanceof ReactorObjectId;
        if (!isIdSet)
        {	
	        // The constructor flag is true exactly when no mapper is given; with a mapper, the
	        // outputter also receives it for writing references as label paths.
	        CombinedOutputter outputter = new CombinedOutputter(mapper == null);
	        if (mapper != null)
	        {
	        	outputter.setMapper(mapper);
	        }
	        
	        Iterator i = resultSet.iterator();
        	while( i.hasNext() )
        	{
                objects.addContent(outputter.outputElement((ProcessMediationObject)i.next()));
        	}
        }
        else
        {
        	// Bare ids are written as object_reference elements holding a label path when a mapper
        	// is present, or holding the id element otherwise.
        	if (mapper != null)
        	{
	        	/** If we've been given a mapper we process the return values to get label paths */
	        	Iterator i = resultSet.iterator();
	        	while( i.hasNext() )
	        	{
        			ReactorObjectId id = (ReactorObjectId) i.next();
        			LabelPath lp = null;
        			try {
        				// A mapping failure and a null result are each passed to Assert.fail with
        				// a message naming the cause or the id.
        				lp = mapper.getLabelPath(id);
        			} catch (IdentifierMappingException e) {
        				Assert.fail("query returned id of object that couldn't be mapped to label path: " + e.toString());
        			}
        			if (lp == null) {
        				Assert.fail("query returned id of non-existent object: " + id);
        			}
        			Element objRefElem = new Element( "object_reference",
        					ReactorNamespaces.REACTOR_COMMON );
        			// The label path's own element becomes the single child of the reference, the
        			// shape getLabelPathFromReference reads back.
        			objRefElem.addContent(lp.toElement());
	    		    objects.addContent(objRefElem);
	        	}
        	}
        	else
        	{
    			// Without a mapper, each id is written in result order as an object_reference
    			// wrapping the id's own element.
    			Iterator i = resultSet.iterator();
    			while( i.hasNext() )
    			{
    				ReactorObjectId id = (ReactorObjectId) i.next();
    				Element objRefElem = new Element( "object_reference",
    						ReactorNamespaces.REACTOR_COMMON );
    				// The id's element is the child that addReference looks for in the
    				// REACTOR_COMMON namespace when reading results back.
    				objRefElem.addContent(id.toElement());
    		        objects.addContent(objRefElem);
    			}
        	}
        }
        
        return values;
    }

}
