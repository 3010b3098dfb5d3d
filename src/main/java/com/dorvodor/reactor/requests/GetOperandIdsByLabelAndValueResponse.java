package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.HashSet;
import java.util.Set;

/**<p>Response of the GetOperandIdsByLabelAndValue request.  The return value contains a Set of 
	operand IDs for operands that contain a given label and value.</p>
*/
public class GetOperandIdsByLabelAndValueResponse extends ReactorResponse {
public GetOperandIdsByLabelAndValueResponse() {
	super(Responses.CODE200_OK);
	}
public GetOperandIdsByLabelAndValueResponse(int resultCode, String userMessage, Throwable err) {
	super(resultCode, userMessage, err);
	}
public GetOperandIdsByLabelAndValueResponse(int resultCode, String debugInfo) {
	super(resultCode, debugInfo);
	}
/** Set operand ids returned from the past request.
	@param set    Set of the return values from the past request
 */
public void setObjects(Set set) {
    setReturnValue(RESULTS_PARM, set);
    }
/** Add an operand id to the Set of operand ids.
	@param ival    Operand id object to add to this response object
*/
public void addObject(Object ival) {
    // getObjects hands back a fresh set when none is stored, so the set is stored again after the
    // add; without this the first added id would be lost.
    Set set = getObjects();
    set.add (ival);
    setObjects (set);
    }
/** Get Set of operand ids from this response object.
	@return	Set object of operand ids, empty if none were set
*/
public Set getObjects() {
    Set set = (Set)getReturnValue(RESULTS_PARM, Set.class);
    // Callers never see null here; with no stored set an empty one is returned but not stored.
    if (set == null) set = new HashSet();
    return set;
    }

/**
 * Key under which the id set is kept among the response's return values.
 */
public static final String RESULTS_PARM = "resultSet";

}
