package com.dorvodor.reactor.client;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;

/**
 *	Contains search criteria for a Reactor query
 */

public class QueryCriteria {
    /*
     * Constants for specifying how query results should be sorted
     */
    public static final String ORDER_START_DATE 	 	= "OrderByStartDate";
    /**
     * Each ORDER_ value is also the string stored in sortOrder, so setSortOrder accepts exactly
     * these six names, or null for any order, and nothing else.
     */
    public static final String ORDER_END_DATE	 	 	= "OrderByEndDate";
    public static final String ORDER_PROCESS_TITLE	 	= "OrderByProcessTitle";
    public static final String ORDER_ID			 	 	= "OrderByProcessId";
    public static final String ORDER_DEF_LABEL	 	 	= "OrderByDefinitionLabel";
    public static final String ORDER_ACTIVITY_LABEL		= "OrderByActivityLabel";
    /**
     * SORT_ASCENDING and SORT_DESCENDING are the only values setSortDirection accepts; any other
     * int, including 0, throws.
     */
    public static final int SORT_ASCENDING			 	= 1;
    public static final int SORT_DESCENDING		 	 	= 2;
    
    // search criteria instance variables;
    // null variables and zero-valued scalars are ignored
    protected ReactorObjectId processId;
    protected LabelPath processLabelPath;
    
    /**
     * The ACE and ACL are carried as criteria only; this class does not check them against each
     * other.
     */
    protected ACE ace;
    protected ACL acl;
    /**
     * Starts as true, unlike the other boolean criteria, which all start as false.
     */
    protected boolean expandUser = true;
    
    /**
     * mustBeDefinition and mustBeInstance are independent flags; nothing here stops both being set
     * at once.
     */
    protected boolean mustBeDefinition 			= false;
    protected boolean mustBeInstance 			= false;
    /**
     * Zero, the default, means no state filter is applied, so zero cannot be used to ask for a
     * state whose value is zero.
     */
    protected int stateEquals;
    
    /**
     * Each criterion has an id field and a label field; both start null, and null means that
     * criterion is ignored.
     */
    protected ReactorObjectId hasStatusId; 
    protected String hasStatusLabel;
    
    protected ReactorObjectId hasAssociatedOperandId;
    protected String hasAssociatedOperandLabel;
    /**
     * The operand value is only matched together with hasAssociatedOperandLabel, as the setter's
     * comment notes.
     */
    protected String hasAssociatedOperandValue;
    
    protected ReactorObjectId hasAssociatedStatusId;
    protected String hasAssociatedStatusLabel;
    
    protected ReactorObjectId hasAssociatedPolicyId;
    protected String hasAssociatedPolicyLabel;
    
    protected ReactorObjectId hasAssociatedSubprocessId;
    protected String hasAssociatedSubprocessLabel;
    
    protected ReactorObjectId hasParentId;
    protected String hasParentLabel;
    protected ReactorObjectId hasDefinitionId;
    protected String hasDefinitionLabel;
    /**
     * When false, root and non-root processes are both eligible.
     */
    protected boolean mustBeRoot = false;

    /**
     * Zero is the default depth and, like other zero scalars here, counts as not set.
     */
    protected int depth 					= 0;
    /**
     * The include flags control what is returned with each result, not which results match.
     */
    protected boolean includeOperands 		= false;
    protected boolean includeStatuses 		= false;
    protected boolean includePolicies 		= false;
    protected boolean includeParent 		= false;
    
    /**
     * Results come in pages: firstItem is the offset and maxItems the page size. With maxItems 10
     * and firstItem 20, the third page of ten is returned.
     */
    protected int maxItems 					= 10;
    protected int firstItem 				= 0;
    /**
     * Null until setSortOrder sets an order, and again after setSortOrder(null); while null,
     * sortDirection has no effect.
     */
    protected String sortOrder;
    /**
     * Defaults to ascending, so a caller that only sets an order gets ascending results.
     */
    protected int sortDirection 			= SORT_ASCENDING;
    
    /**
     * Kept as a plain flag; this class does not define what a thin process leaves out.
     */
    protected boolean getThinProcesses		= false;

    /**
     * Set the unique identifier for the ReactorObject that should be returned.
     */
    public void setProcessId(ReactorObjectId processId) {
        this.processId = processId;
    }

    /**
     * Get the unique identifier for the ReactorObject that should be returned.
     */

    public ReactorObjectId getProcessId() {
        return processId;
    }

    /**
     * Set the LabelPath for the ReactorObject that should be returned.
     */

    public void setProcessLabelPath(LabelPath processLabelPath) {
        this.processLabelPath = processLabelPath;
    }

    /**
     * Get the LabelPath for the ReactorObject that should be returned.
     */

    public LabelPath getProcessLabelPath() {
        return processLabelPath;
    }

    public void setACE(ACE ace) {
        this.ace = ace;
    }

    public void setACL(ACL acl) {
        this.acl = acl;
    }

    public ACE getACE() {
        return ace;
    }

    public ACL getACL() {
        return acl;
    }

    public void setExpandUser(boolean flag) {
        expandUser = flag;
    }

    public boolean getExpandUser() {
        return expandUser;
    }
    //---------------------------------------------------------------------------------
    // setters and getters for each search criteria begin here
    //---------------------------------------------------------------------------------

    /**
     * Set the flag indicating that only definitions should be returned.
     * @param mustBeDefinition
     */

    public void setMustBeDefinition(boolean mustBeDefinition) {
        this.mustBeDefinition = mustBeDefinition;
    }

    public boolean getMustBeDefinition() {
        return mustBeDefinition;
    }

    /**
     * Set the flag indicating that only instances should be returned.
     * @param mustBeInstance
     */

    public void setMustBeInstance(boolean mustBeInstance) {
        this.mustBeInstance = mustBeInstance;
    }

    public boolean getMustBeInstance() {
        return mustBeInstance;
    }

    /**
     * Set the exact state enum where all results must have this state.  
     * Leave this zero to ignore this criteria
     * @param stateEquals State enum value.
     */
    public void setStateEquals(int stateEquals) {
        // The value is stored without any range check; only zero has a meaning of its own here.
        this.stateEquals = stateEquals;
    }

    public int getStateEquals() {
        return stateEquals;
    }

    /**
     * Set the id for an associated status.  If this is set, all matching processes
     * must have this status associated.
     * @param hasStatusId
     */
    public void setHasStatusId(ReactorObjectId hasStatusId) {
        this.hasStatusId = hasStatusId;
    }

    public ReactorObjectId getHasStatusId() {
        return hasStatusId;
    }

    public void setHasStatusLabel(String hasStatusLabel) {
        this.hasStatusLabel = hasStatusLabel;
    }

    public String getHasStatusLabel() {
        return hasStatusLabel;
    }

    public void setHasAssociatedOperandId(ReactorObjectId hasAssociatedOperandId) {
        this.hasAssociatedOperandId = hasAssociatedOperandId;
    }
    public ReactorObjectId getHasAssociatedOperandId() {
        return hasAssociatedOperandId;
    }

    public void setHasAssociatedOperandLabel(String hasAssociatedOperandLabel) {
        this.hasAssociatedOperandLabel = hasAssociatedOperandLabel;
    }

    public String getHasAssociatedOperandLabel() {
        return hasAssociatedOperandLabel;
    }

    /**
     * Note that you must also set the hasAssociatedOperandLabel to peform value matching
     * @param hasAssociatedOperandValue
     */
    public void setHasAssociatedOperandValue(String hasAssociatedOperandValue) {
        this.hasAssociatedOperandValue = hasAssociatedOperandValue;
    }

    public String getHasAssociatedOperandValue() {
        return hasAssociatedOperandValue;
    }

    public void setHasAssociatedStatusId(ReactorObjectId hasAssociatedStatusId) {
        this.hasAssociatedStatusId = hasAssociatedStatusId;
    }

    public ReactorObjectId getHasAssociatedStatusId() {
        return hasAssociatedStatusId;
    }

    public void setHasAssociatedStatusLabel(String hasAssociatedStatusLabel) {
        this.hasAssociatedStatusLabel = hasAssociatedStatusLabel;
    }

    public String getHasAssociatedStatusLabel() {
        return hasAssociatedStatusLabel;
    }

    public void setHasAssociatedPolicyId(ReactorObjectId hasAssociatedPolicyId) {
        this.hasAssociatedPolicyId = hasAssociatedPolicyId;
    }

    public ReactorObjectId getHasAssociatedPolicyId() {
        return hasAssociatedPolicyId;
    }

    public void setHasAssociatedPolicyLabel(String hasAssociatedPolicyLabel) {
        this.hasAssociatedPolicyLabel = hasAssociatedPolicyLabel;
    }
    public String getHasAssociatedPolicyLabel() {
        return hasAssociatedPolicyLabel;
    }

    public void setHasAssociatedSubprocessId(ReactorObjectId hasAssociatedSubprocessId) {
        this.hasAssociatedSubprocessId = hasAssociatedSubprocessId;
    }

    public ReactorObjectId getHasAssociatedSubprocessId() {
        return hasAssociatedSubprocessId;
    }

    public void setHasAssociatedSubprocessLabel(String hasAssociatedSubprocessLabel) {
        this.hasAssociatedSubprocessLabel = hasAssociatedSubprocessLabel;
    }
    public String getHasAssociatedSubprocessLabel() {
        return hasAssociatedSubprocessLabel;
    }

    public void setHasParentId(ReactorObjectId hasParentId) {
        this.hasParentId = hasParentId;
    }

    public ReactorObjectId getHasParentId() {
        return hasParentId;
    }

    public void setHasParentLabel(String hasParentLabel) {
        this.hasParentLabel = hasParentLabel;
    }

    public String getHasParentLabel() {
        return hasParentLabel;
    }

    public void setMustBeRoot(boolean mustBeRoot) {
        this.mustBeRoot = mustBeRoot;
    }

    public boolean getMustBeRoot() {
        return mustBeRoot;
    }

    public void setDepth(int depth) {
        // Stored as given; negative values are not rejected here.
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public void setIncludeOperands (boolean includeOperands) {
        this.includeOperands = includeOperands;
    }

    public boolean getIncludeOperands() {
        return includeOperands;
    }


    public void setIncludeStatuses(boolean includeStatuses) {
        this.includeStatuses = includeStatuses;
    }

    public boolean getIncludeStatuses() {
        return includeStatuses;
    }

    public void setIncludePolicies(boolean includePolicies) {
        this.includePolicies = includePolicies;
    }

    public boolean getIncludePolicies() {
        return includePolicies;
    }

    public void setIncludeParent(boolean includeParent) {
        this.includeParent = includeParent;
    }

    public boolean getIncludeParent() {
        return includeParent;
    }
    
    public void setGetThinProcesses(boolean getThinProcesses) {
        this.getThinProcesses = getThinProcesses;
    }

    public boolean getGetThinProcesses() {
        return getThinProcesses;
    }
	
	/**
	 * Get the id of the process definition
	 * that this instance was cloned from.
	 */
	
	public ReactorObjectId getHasDefinitionId() {
		return hasDefinitionId;
	}
	
	/**
	 * Set the id of the process definition
	 * that this instance was cloned from.
	 */
	
	public void setHasDefinitionId(ReactorObjectId id) {
		hasDefinitionId = id;
	}
	
	/**
	 * Get the label of the process definition
	 * that this instance was cloned from.
	 */
	
	public String getHasDefinitionLabel() {
		return hasDefinitionLabel;
	}
	
	/**
	 * Set the label of the process definition
	 * that this instance was cloned from.
	 */
	
	public void setHasDefinitionLabel(String label) {
		hasDefinitionLabel = label;
	}
	
	/**
	 * Get the ordinal position of the first item to be returned.
	 * Used to batch large query result sets.  Defaults to first item.
	 */
	
	public int getFirstItem() {
		return firstItem;
	}
	
	/**
	 * Set the ordinal position of the first item to be returned.
	 * Used to batch large query result sets.  Defaults to first item.
	 */
	
	public void setFirstItem(int firstItem) {
		// Stored unchecked, so a negative offset reaches the query as it is.
		this.firstItem = firstItem;	
	}
	
	/**
	 * Get the max number of items to be returned.
	 * Used to batch large query result sets.  Defaults to 10.
	 */
	public int getMaxItems() {
		return maxItems;
	}
	
	/**
	 * Set the max number of items to be returned.
	 * Used to batch large query result sets.  Defaults to 10.
	 */
	
	public void setMaxItems(int maxItems) {
		// Stored unchecked; zero or negative values are passed on as they are.
		this.maxItems = maxItems;
	}
	
   /**
	* Set the order that query results should be returned (optional).  
	* Should be one of the following values.  If null, returns in any order.
	* <P>
	* <TABLE BORDER=1 CELLSPACING=0 CELLPADDING=4>
	* <TR>
	* <TD><CODE>QueryCriteria.ORDER_START_DATE</CODE></TD>
	*	<TD>Order by start date</TD>
	* </TR>
	* <TR>
	* <TD><CODE>QueryCriteria.ORDER_END_DATE</CODE></TD>
	*	<TD>Order by end date</TD>
	* </TR>
	* <TR>
	* <TD><CODE>QueryCriteria.ORDER_PROCESS_TITLE</CODE></TD>
	*	<TD>Order by process title</TD>
	* </TR>
	* <TR>
	* <TD><CODE>QueryCriteria.ORDER_ID</CODE></TD>
	*	<TD>Order by process ID</TD>
	* </TR>
	* <TR>
	* <TD><CODE>QueryCriteria.ORDER_DEF_LABEL</CODE></TD>
	*	<TD>Order by definition label</TD>
	* </TR>
	* <TR>
	* <TD><CODE>QueryCriteria.ORDER_ACTIVITY_LABEL</CODE></TD>
	*	<TD>Order by activity label</TD>
	* </TR>
	* </TABLE>
	*
	* @param order The field for ordering the query.
	* @see #setSortDirection(int)
	*/

	public void setSortOrder(String order)
	{
		// Null (any order) and the six ORDER_ constants are stored; any other string throws
		// IllegalArgumentException and leaves the previous sortOrder unchanged.
		if(order == null)
			sortOrder = null;
		else if(order.equals(ORDER_ACTIVITY_LABEL))
			sortOrder = order;
		else if(order.equals(ORDER_DEF_LABEL))
			sortOrder = order;
		else if(order.equals(ORDER_END_DATE))
			sortOrder = order;
		else if(order.equals(ORDER_ID))
			sortOrder = order;
		else if(order.equals(ORDER_PROCESS_TITLE))
			sortOrder = order;
		else if(order.equals(ORDER_START_DATE))
			sortOrder = order;
		else
			throw new IllegalArgumentException("Invalid Sort Order:"+order);
	}

	/**
	 * Get the field for ordering the querying
	 */
	public String getSortOrder() {
		return this.sortOrder;
	}

   /**
	* Set the sort direction for query results (optional).
	* Direction should be one of the following values.  
	* <P>
	* <TABLE BORDER=0 CELLSPACING=0 CELLPADDING=4>
	* <TR>
	* <TD><CODE>QueryCriteria.SORT_ASCENDING</CODE></TD>
	*	<TD>Sort ascending</TD>
	* </TR>
	* <TR>
	* <TD><CODE>QueryCriteria.SORT_DESCENDING</CODE></TD>
	*	<TD>Sort descending</TD>
	* </TR>
	* </TABLE>
	*
	* @param dir The direction for ordering the query.
    * This value is ignored if 'sortOrder' is null.
	* @see #setSortOrder(String)
	*/
	public void setSortDirection(int dir)
	{
		// An invalid direction throws before the field is assigned, so the old direction is kept.
		switch(dir)
		{
			case SORT_ASCENDING:
			case SORT_DESCENDING:
				// Both constants fall through to the same assignment.
				this.sortDirection = dir;
				break;
			default:
				throw new IllegalArgumentException("Invalid Sort Direction:"+dir);
		}
	}
	
	/**
	 * Get the sort direction used if a sort order is specified
	 */
	public int getSortDirection()
	{
		return this.sortDirection;
	}
}
