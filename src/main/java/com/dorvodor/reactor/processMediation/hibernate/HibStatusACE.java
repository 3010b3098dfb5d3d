package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;

/**
 * Represents a Reactor status ACE (access control entry).
 */
public class HibStatusACE extends HibACE implements Serializable {
  /**
   * Constructs a new empty instance.
   */
  private HibStatusACE() {
  }
  
  public HibStatusACE(int type, String name, String role) {
  	super(type, name, role);
  }
	
	/**
	 * Holds the back pointer set by HibStatus.addACE(); removeACE() there leaves it unchanged.
	 */
	public HibStatus getAssignee() {
		return this.assignee;
	}

	public void setAssignee(HibStatus p) {
		this.assignee = p;
	}

	/** Assignee status. */
  private HibStatus assignee = null;

  /**
   * The assignee is shown by its reactor object ID, so printing an ACE does not print the status.
   */
  public String toString() {
    return super.toString() + "' assigned to " + (assignee == null ? "null" : assignee.getReactorObjectId());
  }
}
