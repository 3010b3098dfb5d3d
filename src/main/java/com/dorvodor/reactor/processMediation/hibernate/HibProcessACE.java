/*
 * Access control entry bound to one process: HibProcess.addACE stores that process here as
 * assignee, and removeACE leaves the link set.
 */
package com.dorvodor.reactor.processMediation.hibernate;

import com.dorvodor.reactor.processMediation.ACE;

import java.io.Serializable;

/**
 * Represents a Reactor process ACE (access control entry).
 */
public class HibProcessACE extends HibACE implements Serializable {
  /**
   * Constructs a new empty instance.
   */
  private HibProcessACE() {
  }
  
  public HibProcessACE(int type, String name, String role) {
  	super(type, name, role);
  }
  
  public HibProcessACE(ACE reactorACE) {
  	super(reactorACE);
  }
  
	/** Assignee process. */
  private HibProcess assignee = null;

	public HibProcess getAssignee() {
		return this.assignee;
	}

	/**
	 * Sets only this link; the process's ACL set is unchanged.
	 */
	public void setAssignee(HibProcess p) {
		this.assignee = p;
	}

  public String toString() {
    // Shows the assignee's reactor object id, or null before one is assigned.
    return super.toString() + "' assigned to " + (assignee == null ? "null" : assignee.getReactorObjectId());
  }
}
