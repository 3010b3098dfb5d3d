/*
 * Removes one status id from a Process's current statuses through Process.removeCurrentStatus.
 * applyTo rejects null and non-Process targets with ChangeNotApplicableException.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.ChangeNotApplicableException;
import com.dorvodor.reactor.ReactorObjectId;

import java.io.Serializable;

/**
 *
 * class: ProcessStatusRemoval
 * Represents a removal of a status from a Process
 */
public class ProcessStatusRemoval implements ProcessChange, Serializable {

        // ------------------------------------------------------------
        // INSTANCE FIELDS
        // ------------------------------------------------------------
private ReactorObjectId oldStatusId;

        // ------------------------------------------------------------
        // CONSTRUCTORS
        // ------------------------------------------------------------
private ProcessStatusRemoval() { super(); }

public ProcessStatusRemoval(ReactorObjectId oldStatusId) {
	super();
	this.oldStatusId = oldStatusId;
}

        // ------------------------------------------------------------
        // PUBLIC INSTANCE METHODS
        // ------------------------------------------------------------
public void applyTo(Object o) throws ChangeNotApplicableException
{
	// Only the target is checked; the status id itself, null included, is passed on to
	// removeCurrentStatus as it is.
	if (o == null) throw new ChangeNotApplicableException("can't apply a ProcessStatusRemoval to a null object");
	if (!(o instanceof Process)) throw new ChangeNotApplicableException("ProcessStatusRemoval can only be applied to Process objects");
	((Process)o).removeCurrentStatus(oldStatusId);
}


public final ReactorObjectId getOldStatusId()
{
	return oldStatusId;
}

public String toString()
{
	return "ProcessStatusRemoval[statusId=" + oldStatusId + "]";
}

/**
 * Two removals match when they have exactly the same class and equal status ids, with two null ids
 * also counting as a match. For example, removals of the same id S are the same, while a removal
 * and an addition of S are not, since their classes differ.
 */
public boolean sameAs(Object o)
{
	if (o == null) return false;
	if (!o.getClass().equals(this.getClass()))  return false;
	
	if (this.oldStatusId != null)
	{
		if (!this.oldStatusId.equals(((ProcessStatusRemoval)o).oldStatusId)) return false;
	}
	else if (((ProcessStatusRemoval)o).oldStatusId != null)  return false;
	
	return true;
}	

}
