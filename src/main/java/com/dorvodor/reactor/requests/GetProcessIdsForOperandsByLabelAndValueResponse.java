package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.HashSet;
import java.util.Set;

/** The return value contains a Set of process id strings to which the search terms apply.
 */
public class GetProcessIdsForOperandsByLabelAndValueResponse extends ReactorResponse {
public GetProcessIdsForOperandsByLabelAndValueResponse() {
	super(Responses.CODE200_OK);
	}
public GetProcessIdsForOperandsByLabelAndValueResponse(int resultCode, String userMessage, Throwable err) {
	super(resultCode, userMessage, err);
	}
public GetProcessIdsForOperandsByLabelAndValueResponse(int resultCode, String debugInfo) {
	super(resultCode, debugInfo);
	}
/** Set process ids returned from the past request.
	@param set    Set of the return values from the past request
 */
public void setObjects(Set set) {
    setReturnValue(RESULTS_PARM, set);
    }
/** Add a process id to the Set of process ids.
	@param ival    Process id object to add to this response object
*/
public void addObject(Object ival) {
    // getObjects may return a new unstored set, so the set is written back after the add to keep
    // the id.
    Set set = getObjects();
    set.add (ival);
    setObjects (set);
    }
/** Get Set of process ids from this response object.
	@return	Set object of process ids, empty if none were set
*/
public Set getObjects() {
    Set set = (Set)getReturnValue(RESULTS_PARM, Set.class);
    // An empty set is returned, not stored, when no ids are held.
    if (set == null) set = new HashSet();
    return set;
    }

/**
 * Same key as the operand id response uses for its result set.
 */
public static final String RESULTS_PARM = "resultSet";

}
