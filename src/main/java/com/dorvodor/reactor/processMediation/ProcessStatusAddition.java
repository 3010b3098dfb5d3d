/*
 * Adds one status id to a Process's current statuses through Process.addCurrentStatus. applyTo
 * rejects null and non-Process targets with ChangeNotApplicableException.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.ChangeNotApplicableException;
import com.dorvodor.reactor.ReactorObjectId;

import java.io.Serializable;

/**
 *
 * class: ProcessStatusAddition
 * Represents an addition of a new status to a Process
 */
public class ProcessStatusAddition implements ProcessChange, Serializable {

        // ------------------------------------------------------------
        // INSTANCE FIELDS
        // ------------------------------------------------------------
private ReactorObjectId newStatusId;

        // ------------------------------------------------------------
        // CONSTRUCTORS
        // ------------------------------------------------------------
private ProcessStatusAddition() { super(); }

public ProcessStatusAddition(ReactorObjectId newStatusId) {
	super();
	this.newStatusId = newStatusId;
}

        // ------------------------------------------------------------
        // PUBLIC INSTANCE METHODS
        // ------------------------------------------------------------

public void applyTo(Object o) throws ChangeNotApplicableException
{
	// Only the target is checked; the status id itself, null included, is passed on to
	// addCurrentStatus as it is.
	if (o == null) throw new ChangeNotApplicableException("can't apply a ProcessStatusAddition to a null object");
	if (!(o instanceof Process)) throw new ChangeNotApplicableException("ProcessStatusAddition can only be applied to Process objects");
	((Process)o).addCurrentStatus(newStatusId);
}


public final ReactorObjectId getNewStatusId()
{
	return newStatusId;
}

public String toString()
{
	return "ProcessStatusAddition[statusId=" + newStatusId + "]";
}

/**
 * Two additions match when they have exactly the same class and equal status ids, with two null
 * ids also counting as a match. For example, additions of the same id S are the same, while an
 * addition and a removal of S are not, since their classes differ.
 */
public boolean sameAs(Object o)
{
	if (o == null) return false;
	if (!o.getClass().equals(this.getClass()))  return false;
	
	if (this.newStatusId != null)
	{
		if (!this.newStatusId.equals(((ProcessStatusAddition)o).newStatusId)) return false;
	}
	else if (((ProcessStatusAddition)o).newStatusId != null)  return false;
	
	return true;
}	

}
