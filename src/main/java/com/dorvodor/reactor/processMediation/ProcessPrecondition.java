/*
 * Pairs a ProcessCondition with a resulting ProcessStateChange to STATE_STARTED, set by both
 * constructors. copy builds a new precondition from a copy of the condition.
 */
package com.dorvodor.reactor.processMediation;

import java.io.Serializable;

public class ProcessPrecondition extends ProcessConditionalChange implements Serializable {

/**
 * Creates a precondition whose resulting change starts the process
 */
public ProcessPrecondition() {
	super();
	resultingChange = new ProcessStateChange(Process.STATE_STARTED);
}


public ProcessPrecondition(ProcessCondition precondition) {
	super();
	resultingChange = new ProcessStateChange(Process.STATE_STARTED);
	this.precondition = precondition;
}

public void setPrecondition(ProcessCondition precondition)
{
	this.precondition = precondition;
}

public ProcessPrecondition copy()
{
	return new ProcessPrecondition(((ProcessCondition)precondition).copy());
}
	
	
	/**
	 * Equal only for exactly the same class, with the conditions compared through
	 * ProcessCondition.sameAs; two null conditions match, and the resulting change is not
	 * compared.
	 */
	public boolean sameAs(Object o)
	{
		if (o == null) return false;
		if (!o.getClass().equals(this.getClass())) return false;
		ProcessPrecondition that = (ProcessPrecondition)o;
		
		if (this.precondition != null)
		{
			if (!((ProcessCondition)this.precondition).sameAs(that.precondition)) return false;
		}
		else if (that.precondition != null)
			return false;
			
		return true;
	}	
	

}
