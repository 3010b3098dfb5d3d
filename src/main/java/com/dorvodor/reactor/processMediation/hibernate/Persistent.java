package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;

/**
 * Base class for all mapped objects.
 */
public abstract class Persistent implements Serializable, Cloneable {

	/**
	 * The real ID of this object, as stored by the persister.
	 */
	private Long realId;
	
	public Long getRealId() {
		return realId;
	}
	
	/**
	 * Private: the ID is set only by the persister or by clone(), never by callers.
	 */
	private void setRealId(Long realId) {
		this.realId = realId;
	}
	
	public Object clone() throws CloneNotSupportedException {
		Persistent newObject = (Persistent)super.clone();
		// The copy starts without a stored ID, so it is saved as a new row rather than overwriting
		// the original.
		newObject.realId = null;
		return newObject;
	}

}
