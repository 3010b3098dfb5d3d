/*
 * Tests whether one process, named by its id, is in a given state, and predicts whether a
 * ProcessStateChange would flip that test. isTrue resolves the id to a Process, through objectMap
 * when one was given, and compares its state. isMadeTrueBy and isMadeFalseBy both call isTrue
 * first. They then accept only a ProcessStateChange aimed at the same process, whether the changee
 * is passed as a Process, an id string or a ReactorObjectId.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.CanNotEvaluateConditionException;
import com.dorvodor.mediation.Change;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.util.ObjectDereferencingException;

import java.io.Serializable;
import java.util.Map;

/**
 * class: ProcessStateEqualsCondition
 * Represents a condition that a Process is in a given state
 */
public class ProcessStateEqualsCondition extends AbstractProcessCondition implements Cloneable, Serializable {

        // ------------------------------------------------------------
        // INSTANCE FIELDS
        // ------------------------------------------------------------
ReactorObjectId processId;
/**
 * Compared against Process.getState() with ==; any int is accepted.
 */
int state;

        // ------------------------------------------------------------
        // CONSTRUCTORS
        // ------------------------------------------------------------

public ProcessStateEqualsCondition(String processId, int state) {
	super();
	this.processId = new ReactorObjectId(processId);
	this.state = state;
}

public ProcessStateEqualsCondition(ReactorObjectId processId, int state) {
	super();
	this.processId = processId;
	this.state = state;
}


/**
 * Like the String constructor, but also sets objectMap, which isTrue then passes to dereference.
 */
public ProcessStateEqualsCondition(String processId, int state, Map objectMap) {
	super();
	this.processId = new ReactorObjectId(processId);
	this.state = state;
	this.objectMap = objectMap;
}

public ProcessStateEqualsCondition(ReactorObjectId processId, int state, Map objectMap) {
	super();
	this.processId = processId;
	this.state = state;
	this.objectMap = objectMap;
}


	
        // ------------------------------------------------------------
        // PUBLIC INSTANCE METHODS
        // ------------------------------------------------------------


    public boolean isTrue() throws CanNotEvaluateConditionException
    {

        if (this.processId == null) throw new CanNotEvaluateConditionException("Can't check the state of a null process.");

		Process p = null;
		try
		{
			// With no objectMap the id is resolved by dereference alone; otherwise the map and a
			// true flag are passed too. An ObjectDereferencingException is rethrown as
			// CanNotEvaluateConditionException.
			if (objectMap == null)
			{
				p = (Process)processId.dereference(Process.class);
			}
			else
			{
				p = (Process)processId.dereference(Process.class, objectMap, true);
			}
		}
		catch (ObjectDereferencingException e)
		{
			throw new CanNotEvaluateConditionException(	"Attempt to evaluate ProcessStateEqualsCondition failed- Object Dereferencing failed for id: " +
								this.processId +
								".  The id was probably not the id of an existing process."
							);
		}
			
        return p.getState() == this.state;
    }


    /**
     * Returns true only when three things hold: the condition is false now, the change is a
     * ProcessStateChange to this state, and the changee names this process. Example: a condition
     * for process P and STATE_FINISHED, with P started, is made true by
     * ProcessStateChange(STATE_FINISHED) on P's id. The same change on another process, or a
     * change to STATE_ABORTED, gives false. Since isTrue runs first, an id that cannot be resolved
     * throws even for unrelated changes.
     */
    public boolean isMadeTrueBy(Change change, Object changee) throws CanNotEvaluateConditionException
    {
        if (this.processId == null) throw new CanNotEvaluateConditionException("Can't check the state of a null process.");

        // if the condition is already true, it can not be made true again
        if (this.isTrue()) return false;
        if (change == null) return false;
        if (!(change instanceof ProcessStateChange)) return false;
        ProcessStateChange psc = (ProcessStateChange)change;
        if (psc.getNewState() != this.state) return false;
        // Process ids and strings are wrapped in ReactorObjectId and compared with equals; any
        // other changee type gives false.
        if (changee instanceof Process)
        {
            return this.processId.equals(new ReactorObjectId(((Process)changee).getId()));
        }
        else if (changee instanceof String)
        {
            return this.processId.equals(new ReactorObjectId((String)changee));
        }
        else if (changee instanceof ReactorObjectId)
        {
            return this.processId.equals(changee);
        }
        else
            return false;
    }

    /**
     * Mirrors isMadeTrueBy: the condition must be true now, and the change must move this process
     * to any other state. Example: P is started and the condition wants STATE_STARTED.
     * ProcessStateChange(STATE_FINISHED) on P returns true, while
     * ProcessStateChange(STATE_STARTED) on P returns false.
     */
    public boolean isMadeFalseBy(Change change,  Object changee) throws CanNotEvaluateConditionException
    {
        if (this.processId == null) throw new CanNotEvaluateConditionException("Can't check the state of a null process.");

        // if the condition is already false, it can not be made false again
        if (!this.isTrue()) return false;
        if (change == null) return false;
        if (!(change instanceof ProcessStateChange)) return false;
        ProcessStateChange psc = (ProcessStateChange)change;
        if (psc.getNewState() == this.state) return false;
        if (changee instanceof Process)
        {
            return this.processId.equals(new ReactorObjectId(((Process)changee).getId()));
        }
        else if (changee instanceof String)
        {
            return this.processId.equals(new ReactorObjectId((String)changee));
        }
        else if (changee instanceof ReactorObjectId)
        {
            return this.processId.equals(changee);
        }
        else
            return false;
    }

        // ------------------------------------------------------------
        // ACCESSOR METHODS
        // ------------------------------------------------------------
	public ReactorObjectId getProcessId()
	{
		return this.processId;
	}	
	
	public void setProcessId(ReactorObjectId processId)
	{
		this.processId = processId;
	}		
	
	public int getState()
	{
		return this.state;
	}	
	
	public void setState(int state)
	{
		this.state = state;
	}		
	
	/**
	 * Equal when the class is exactly the same and both the process ids (null matching null) and
	 * the states agree; objectMap is not compared.
	 */
	public boolean sameAs(Object o)
	{
		if (o == null) return false;
		if (!o.getClass().equals(this.getClass()))  return false;
		
		if (this.processId != null)
		{
			if (!this.processId.equals(((ProcessStateEqualsCondition)o).processId)) return false;
		}
		else if (((ProcessStateEqualsCondition)o).processId != null)  return false;
		
		if (this.state != ((ProcessStateEqualsCondition)o).state)  return false;
		
		return true;
	}
	
	public ProcessCondition copy()
	{
		return (ProcessCondition)clone();
	}
	
	public Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		}
		catch (CloneNotSupportedException e)
		{

		}
		
		return o;
	}
	
	
}
