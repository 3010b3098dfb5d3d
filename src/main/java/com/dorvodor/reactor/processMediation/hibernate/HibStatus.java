package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents a Reactor status and its attributes.
 */
public class HibStatus extends HibMediationObject implements Serializable {
	/**
	 * Constructs a new empty instance.
	 */
	public HibStatus() {
	}
	
	public HibStatus(String label) {
		super(label);
	}
	
	/** The status's parent process. */
	private HibProcess process;
	
	public HibProcess getProcess() {
		return this.process;
	}
	
	public void setProcess(HibProcess p) {
		this.process = p;
	}
	
	/** Flag indicating that this status is the root of the process tree to
	 * which it is directly attached. */
	private boolean isRoot = false;
	
	/**
	 * Gets the current root status.
	 * 
	 * @return <code>true</code> if this status is the root status,
	 *         <code>false</code> otherwise.
	 */
	public boolean getIsRoot() {
		return isRoot;
	}
	
	/**
	 * Sets the specified root status.
	 *
	 * @param isRoot If <code>true</code> this status will be set as the root status
   *        in the process tree of the process it's attached to.
	 */
	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	
	/** Status's textual description. */
	private String description;
	
	/**
	 * Gets the description.
	 * @return A string containing the description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the description.
   *
	 * @param description A string containing the new description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

  /** Optional ACL accompanying the status. */
  private Set acl = new HashSet();

  /**
   * Gets the ACL associated with the status.
   *
   * @return A <code>java.util.Set</code> containing <code>HibStatusACE</code>
   *         objects.
   */
  public Set getACL() {
    return this.acl;
  }
	
  /**
   * Associates the specified ACE with the status.
   *
   * @param newACE The ACE to add.
   */
	public void addACE(HibStatusACE newACE) {
		newACE.setAssignee(this);
		this.acl.add(newACE);
	}
	
  /**
   * Removes the specified ACE from the status' ACL.
   *
   * @param oldACE The ACE to be removed.
   */
	public void removeACE(HibStatusACE oldACE) {
		this.acl.remove(oldACE);
	}
	
  /**
   * Associates the specified ACEs with this status, replacing the existing
   * ACEs attached to it, if any.
   *
   * @param acl A <code>java.util.Set</code> containing <code>HibStatusACE</code>
   *        objects.
   */
	public void setACL(Set acl) {
		this.acl = acl;
	}

	/** Processes on which this status has been set, if any. */
	private Set processesSetOn = new HashSet();
	
	/**
	 * Gets the processes on which this status has been set, if any.
   *
	 * @return A <code>java.util.Set</code> containing the
	 * <code>HibProcess</code> objects this status is set on.
	 */
	public Set getProcessesSetOn() {
		return this.processesSetOn;
	}
	
	/**
	 * Adds the specified process to the set of processes on which the status is
   * set.
   *
	 * @param p <code>HibProcess</code> to add.
	 */
	public void addProcessSetOn(HibProcess p) {
		// Keeps both sides of the link in step. The contains() check on the process side ends the
		// recursion with HibProcess.addCurrentStatus().
		this.processesSetOn.add(p);
		if (!p.getCurrentStatuses().contains(this))
			p.addCurrentStatus(this);
	}
	
  /**
   * Associates the specified processes with this status.  Note that you
   * usually should be using <code>addProcessSetOn()</code> to assign processes.
   *
   * @param processesSetOn A <code>java.util.Set</code> containing the
   *        <code>HibProcess</code> objects.
   */
	public void setProcessesSetOn(Set processesSetOn) {
		// Replaces the set without updating each process's current statuses, so the two sides can
		// disagree afterwards.
		this.processesSetOn = processesSetOn;
	}
	
	/**
	 * Removes the specified process from the set of processes on which the status is
   * set.
   *
	 * @param p <code>HibProcess</code> to remove.
	 */
	public void removeProcessSetOn(HibProcess p) {
		// The mirror of addProcessSetOn(); the contains() check ends the mutual calls with
		// HibProcess.removeCurrentStatus().
		this.processesSetOn.remove(p);
		if (p.getCurrentStatuses().contains(this))
			p.removeCurrentStatus(this);
	}
  
  /** Scope flag. */
  private boolean availableToEntireSubtree;
  
  /**
   * Returns the availableToEntireSubtree flag; true means the status is available to the entire
   * subtree.
   */
  public boolean getScope() {
    return availableToEntireSubtree;
  }
  
  public void setScope(boolean availableToEntireSubtree) {
    this.availableToEntireSubtree = availableToEntireSubtree;
  }
  
  /** Metadata key-value pairs. */
  private Map metadata = new HashMap();
  
  public Map getMetadata() {
  	return this.metadata;
  }
  
  public void addMetadata(String name, String value) {
  	this.metadata.put(name, value);
  }
  
  public void removeMetadata(String name) {
  	this.metadata.remove(name);
  }
  
  public void setMetadata(Map metadata) {
  	this.metadata = metadata;
  }
  
	/** Attribute key-value pairs. */
	private Map attributes = new HashMap();
	
	public Map getAttributes() {
		return this.attributes;
	}
	
	public void addAttribute(String name, String value) {
		this.attributes.put(name, value);
	}
	
	public void removeAttribute(String name) {
		this.attributes.remove(name);
	}
	
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}
  
  public String toString() {
    // A null or empty label falls back to the reactor object ID, so an unlabelled status can still
    // be told apart from others.
    if (getLabel() != null && !getLabel().equals(""))
      return "Status: " + getLabel();
    else
      return "Status (no label): " + getReactorObjectId();
  }

  /**
   * Shallow copy: the ACL, the set of processes, the metadata and the attributes are shared with
   * the original, and the original's process sets do not include the copy.
   */
  public HibStatus duplicate() {
  	HibStatus t = new HibStatus();
		t.setReactorObjectId(this.getReactorObjectId());
		t.setLabel(getLabel());
  	t.setProcess(this.process);
  	t.setIsRoot(this.isRoot);
  	t.setDescription(this.description);
  	t.setACL(this.acl);
  	t.setProcessesSetOn(this.processesSetOn);
  	t.setScope(this.availableToEntireSubtree);
  	t.setMetadata(this.metadata);
  	t.setAttributes(this.attributes);
  	return t;
  }
}
