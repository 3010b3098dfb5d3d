package com.dorvodor.reactor.processMediation.hibernate;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a process and its properties in Hibernate.
 */
public class HibProcess extends HibMediationObject implements Serializable {
	/**
	 * Constructs a new empty instance.
	 */
	public HibProcess() {
	}
	
	public HibProcess(String label) {
		super(label);
	}
	
	/**
	 * Delegates to Persistent.clone(), so the copy has a null real ID and is treated as a new
	 * persisted object, while every collection and reference field still points at the same
	 * instances as this one.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/** Flag indicating if this object still exists or has been deleted. */
	private boolean isDeleted;
	
	/**
	 * Deletion is only a flag on the object; the process stays in its parent's subprocess set and
	 * in every status's set of processes until removed there.
	 */
	public boolean getIsDeleted() {
		return this.isDeleted;
	}
	
	public void setIsDeleted(boolean b) {
		this.isDeleted = b;
	}
	
	/**
	 * Basic process states.
	 */
	public static final int STATE_UNSTARTED = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_ABORTED = 4;


	/** State. */
	private int state = STATE_UNSTARTED;
	
	/**
	 * Gets the current state.
	 * 
	 * @return An integral value representing the current state.
	 */
	public int getState() {
		// Holds one of the STATE_ constants; setState() accepts any int, so values outside 1 to 4
		// are stored unchanged.
		return state;
	}
	
	/**
	 * Sets the state of this process.
	 * 
	 * @param newState An integral value representing the process's new state.
	 */
	public void setState(int newState) {
		this.state = newState;
	}

	/** A pointer to our parent process. */
	private HibProcess parent = null;
	
	/**
	 * Gets the process (if any) that this process is a subprocess of.
	 * 
	 * @return This process's parent.
	 */
	public HibProcess getParent() {
		return parent;
	}
	
	/**
	 * Sets the process that this process is a subprocess of.
	 * 
	 * @param parent The new parent process.
	 */
	public void setParent(HibProcess parent) {
		this.parent = parent;
	}

	/** A pointer to the corresponding process definition. */
	private HibProcess processDefinition = null;
	
	/**
	 * Gets a pointer to the corresponding process definition.
	 */
	public HibProcess getProcessDefinition() {
		return processDefinition;
	}
	
	/**
	 * Sets the corresponding process definition.
	 * @param def The corresponding process definition.
	 */
	public void setProcessDefinition(HibProcess def) {
		this.processDefinition = def;
	}

	/** A pointer to the root process. */
	private HibProcess rootProcess = null;
	
	/**
	 * Gets the root process which is the top of this process's trunk.
	 * 
	 * @return This process's root process.
	 */
	public HibProcess getRootProcess() {
		return rootProcess;
	}
	
	/**
	 * Sets the root process to be associated with this process.
	 * 
	 * @param root The root process to be associated with this process.
	 */
	public void setRootProcess(HibProcess root) {
		this.rootProcess = root;
	}

	/** Flag indicating that this process is the root of the process tree. */
	private boolean isRoot = false;
	
	/**
	 * Gets the current root status.
	 * 
	 * @return <code>true</code> if this process is the root process,
	 *        <code>false</code> otherwise.
	 */
	public boolean getIsRoot() {
		return isRoot;
	}
	
	public void setIsRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	
	/**
	 * Same value as getIsRoot(); a boolean field with two accessors, one in getter/setter form and
	 * one in "is" form.
	 */
	public boolean isRoot() {
		return getIsRoot();
	}

	/** Textual description. */
	private String description;

	/**
	 * Gets the description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Sets the description.
	 * @param newDescription The new description.
	 */
	public void setDescription(String newDescription) {
		this.description = newDescription;
	}

	/** Definition flag. */
	private boolean isDefinition = true;
	
	/**
	 * Returns whether this process is a definition.
	 * 
	 * @return <code>true</code> if this process in fact is a definition,
	 * <code>false</code> if it's actually an instance.
	 */
	public boolean getIsDefinition() {
		return this.isDefinition;
	}
	
	/**
	 * Sets the definition status.
	 * @param newIsDefinition A boolean indicating whether this process is a definition.
	 */
	public void setIsDefinition(boolean newIsDefinition) {
		this.isDefinition = newIsDefinition;
	}

	/**
	 * Same value as getIsDefinition(); a new process is a definition until setIsDefinition(false)
	 * marks it as an instance.
	 */
	public boolean isDefinition() {
		return isDefinition;
	}
	
	/** Process start date, if any. */
	private String startDate;
	
	/**
	 * Gets the process start date.
	 * @return A string containing the start date. 
	 */
	public String getStartDate() {
		return this.startDate;
	}
	
	/**
	 * Sets the start date.
	 * @param newStartDate A string containing the new start date.
	 */
	public void setStartDate(String newStartDate) {
		this.startDate = newStartDate;
	}

	/** Process end date */
	private String endDate;
	
	/**
	 * Gets the process end date.
	 * @return A string containing the end date.
	 */
	public String getEndDate() {
		return this.endDate;
	}
	
	/**
	 * Sets the end date.
	 * @param newEndDate A string containing the new end date.
	 */
	public void setEndDate(String newEndDate) {
		this.endDate = newEndDate;
	}

  /** Subprocesses. */
  private Set subprocesses = new HashSet();

	/**
	 * Gets the subprocesses.
	 * 
	 * @return A <code>java.util.Set</code> containing all <code>HibProcess</code>
	 * objects that are subprocesses of this process.
	 */
	public Set getSubprocesses() {
	  // Returns the live set, so changes made through it bypass addSubprocess() and leave the
	  // child's parent and root pointers unset.
	  return this.subprocesses;
	}

  /**
   * Gets the subprocess IDs associated with this process.
   * 
   * @return A <code>java.util.Set</code> containing the MO ID of this process'
   * subprocesses.
   */
  public Set getSubprocessIds() {
    // Builds a new set on each call; two subprocesses with the same reactor object ID collapse
    // into one entry.
    Set s = this.getSubprocesses();
    Set ids = new HashSet();
    Iterator i = s.iterator();
    while (i.hasNext()) {
      HibProcess proc = (HibProcess)i.next();
      ids.add(proc.getReactorObjectId());
    }
    return ids;
  }
	
	/**
	 * Adds a subprocess to this process and asks it to set its parent accordingly
	 * as well.
	 * 
	 * @param child The process which will be a subprocess of this one.
	 */
	public void addSubprocess(HibProcess child) {
		// The child takes this process's root pointer as it is now; if this process's root is
		// changed later, children already added keep the old value.
		child.setParent(this);
		child.setRootProcess(this.getRootProcess());
		this.subprocesses.add(child);
	}

	/**
	 * Sets the subprocesses associated with this process. Does not notify the
	 * subprocesses about this fact.  As a general rule you should use
	 * <code>addSubprocess()</code> instead when possible.
	 * 
	 * @param subprocesses A <code>java.util.Set</code> containing <code>HibProcess</code>
	 * objects that are to be associated with the process as subprocesses.
	 */
	public void setSubprocesses(Set subprocesses) {
	  // Replaces the set reference itself; any other object holding the same set, such as a
	  // duplicate(), sees later additions too.
	  this.subprocesses = subprocesses;
	}

  /** The process's statuses. */
  private Set statuses = new HashSet();
  
	/**
	 * Retrieves the statuses associated with the process.
	 * 
	 * @return A <code>java.util.Set</code> containing all
	 * <code>HibStatus</code> objects that are part of the process.
	 */
	public Set getStatuses() {
	  return this.statuses;
	}
	
	/**
	 * Associates a status with the process and also sets the process as the
	 * former's parent.
	 * 
	 * @param newStatus The status.
	 */
	public void addStatus(HibStatus newStatus) {
		newStatus.setProcess(this);
		this.statuses.add(newStatus);
	}

	/**
	 * Associates the specified statuses with the process.
	 * 
	 * @param statuses A <code>java.util.Set</code> containing
	 * <code>HibStatus</code> objects.
	 */
	public void setStatuses(Set statuses) {
	  this.statuses = statuses;
	}

  /** The process's operands. */
  private Set operands = new HashSet();
  
	/**
	 * Retrieves the operands associated with the process.
	 * 
	 * @return A <code>java.util.Set</code> containing all
	 * <code>HibOperand</code> objects that are part of the process.
	 */
	public Set getOperands() {
	  return this.operands;
	}

	/**
	 * Associates an operand with this process and sets the process as the
	 * operand's parent.
	 * 
	 * @param newOperand The new operand.
	 */
	public void addOperand(HibOperand newOperand) {
		newOperand.setProcess(this);
		this.operands.add(newOperand);
	}

	/**
	 * Associates the specified operands with the process.  Doesn't set the
	 * operands' process pointer.
	 * 
	 * @param operands A <code>java.util.Set</code> containing
	 * <code>HibOperand</code> objects.
	 */
	public void setOperands(Set operands) {
	  this.operands = operands;
	}
  
	/** The process's policies. */
	private Set policies = new HashSet();

	/**
	 * Retrieves the policies associated with the process.
	 * 
	 * @return A <code>java.util.Set</code> containing all
	 * <code>HibPolicy</code> objects that are part of the process.
	 */
	public Set getPolicies() {
		return this.policies;
	}

	/**
	 * Associates a policy with the process and also sets the process as the
   * former's parent.
	 * 
	 * @param newPolicy The policy.
	 */
	public void addPolicy(HibPolicy newPolicy) {
		newPolicy.setProcess(this);
		this.policies.add(newPolicy);
	}
	
	/**
	 * Associates the specified policies with the process.  Does not set the
   * policies' process pointer.
	 * 
	 * @param policies A <code>java.util.Set</code> containing
	 * <code>HibPolicy</code> objects.
	 */
	public void setPolicies(Set policies) {
		this.policies = policies;
	}
	
  /** The process's ACL. */
  private Set acl = new HashSet();
  
	public Set getACL() {
	  return this.acl;
	}
	
	/**
	 * Sets the back pointer before adding, so the ACE already knows its process when it enters the
	 * set.
	 */
	public void addACE(HibProcessACE newACE) {
		newACE.setAssignee(this);
		this.acl.add(newACE);
	}

	/**
	 * Only removes the ACE from the set; the ACE's assignee pointer still refers to this process.
	 */
	public void removeACE(HibProcessACE oldACE) {
		this.acl.remove(oldACE);
	}
	
	public void setACL(Set acl) {
	  this.acl = acl;
	}
	
	/** Statuses currently set on the process. */
	private Set currentStatuses = new HashSet();
	
	/**
	 * Gets the set of statuses that are currently set on this process.
	 * 
	 * @return A <code>java.util.Set</code> of <code>HibStatus</code> objects.
	 */
	public Set getCurrentStatuses() {
		return this.currentStatuses;
	}
	
  /**
   * Gets the set of status IDs that are currently set on this process.
   * 
   * @return A <code>java.util.Set</code> containing the MO ID of the statuses
   * applied to this process.
   */
  public Set getCurrentStatusIds() {
    Set s = this.getCurrentStatuses();
    Set ids = new HashSet();
    Iterator i = s.iterator();
    while (i.hasNext()) {
      HibStatus stat = (HibStatus)i.next();
      ids.add(stat.getReactorObjectId());
    }
    return ids;
  }
  
	/**
	 * Sets the specified status as being set on this process.
	 * @param newCurrentStatus The new current status.
	 */
	public void addCurrentStatus(HibStatus newCurrentStatus) {
		// Updates both sides of the link. The contains() check stops the two objects from calling
		// each other forever, because addProcessSetOn() calls back into this method.
		this.currentStatuses.add(newCurrentStatus);
		if (!newCurrentStatus.getProcessesSetOn().contains(this))
			newCurrentStatus.addProcessSetOn(this);
	}
	
	/**
	 * The reverse of addCurrentStatus(): the contains() check ends the mutual calls with
	 * removeProcessSetOn() after one round trip.
	 */
	public void removeCurrentStatus(HibStatus toRemove) {
		this.currentStatuses.remove(toRemove);
		if (toRemove.getProcessesSetOn().contains(this))
			toRemove.removeProcessSetOn(this);
	}
	
	public void setCurrentStatuses(Set currentStatuses) {
	  this.currentStatuses = currentStatuses;
	}
	
	/** Pre- and status-change conditions associated with this process. */
	private Set conditionalChanges = new HashSet();

	public Set getConditionalChanges() {
		return this.conditionalChanges;
	}
	
	public void addConditionalChange(HibConditionalChange newConditionalChange) {
		newConditionalChange.setProcess(this);
		this.conditionalChanges.add(newConditionalChange);
	}
	
	public void setConditionalChanges(Set conditionalChanges) {
		this.conditionalChanges = conditionalChanges;
	}
	
	/**
	 * Splits conditionalChanges on isPrecondition(); every entry ends up in exactly one of
	 * getPreconditions() and getChangeConditions().
	 */
	public Set getPreconditions() {
		Set pre = new HashSet();
		Iterator i = conditionalChanges.iterator();
		while (i.hasNext()) {
			HibConditionalChange cc = (HibConditionalChange)i.next();
			if (cc.isPrecondition())
				pre.add(cc);
		}
		return pre;
	}
	
	public Set getChangeConditions() {
		Set change = new HashSet();
		Iterator i = conditionalChanges.iterator();
		while (i.hasNext()) {
			HibConditionalChange cc = (HibConditionalChange)i.next();
			if (!cc.isPrecondition())
				change.add(cc);
		}
		return change;
	}
	
	/** Timer specs associated with this process. */
	private Set timerSpecs = new HashSet();
	
	/**
	 * Gets the associated timer specs.
   * 
	 * @return A <code>java.util.Set</code> containing timer specs.
	 */
	public Set getTimerSpecs() {
		return this.timerSpecs;
	}
	
	/**
	 * Associates a timer spec with this process.
	 * @param newTimerSpec The timer spec.
	 */
	public void addTimerSpec(HibTimerSpec newTimerSpec) {
		newTimerSpec.setProcess(this);
		this.timerSpecs.add(newTimerSpec);
	}
	
	public void setTimerSpecs(Set timerSpecs) {
		this.timerSpecs = timerSpecs;
	}
	
	/**
	 * Gets all objects (statuses, policies, and operands) associated with this
	 * process.
	 * 
	 * @return A Set containing all associated objects.
	 */
	public Set getAssociatedObjects() {
		// Timer specs, conditional changes and ACL entries are not included here; objects that are
		// equal across the three sets appear once.
		Set s = new HashSet();
		s.addAll(this.getStatuses());
		s.addAll(this.getOperands());
		s.addAll(this.getPolicies());
		return s;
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
	
	/** Access tag. */
	private long accessTag = 0;
	
	/**	
	 * Accessor method to obtain the current tag value
	 */
	public long getAccessTag() {
		return this.accessTag;
	}
	
	/**
	 * Set the tag to a new value
	 * 
	 * @param newTag the new access tag value
	 */
	public void setAccessTag(long newTag) {
		this.accessTag = newTag;
	}
  
  public String toString() {
    return new String("Process '" + getLabel() + "' " + subprocesses.size() + " subs, " +
      "parent = " + (parent == null ? "null" : parent.getLabel()));
  }
  
  public void prettyPrint(PrintStream out) {
    out.println("process '" + getLabel() + "' with id '" + getReactorObjectId() + "':"); 
    out.println("state = " + state);
    out.println("parent = " + (parent == null ? "none" : parent.getLabel()));
    out.println("isDefinition = " + isDefinition);
    out.println("ACL:");
    out.println(acl);
    Iterator iter = acl.iterator();

    while (iter.hasNext()) {
      HibACE ace = (HibACE)iter.next();
      out.println(ace);
    }
    out.flush();
  }

  /**
   * Shallow copy: the copy shares every set and map with this object, so changing a collection
   * through either object changes both.
   */
  public HibProcess duplicate() {
  	HibProcess t = new HibProcess();
  	// Unlike clone(), this copies the reactor object ID, so the copy is a second object with the
  	// same ID.
  	t.setReactorObjectId(this.getReactorObjectId());
  	t.setLabel(getLabel());
  	t.setState(this.state);
  	t.setParent(this.parent);
  	t.setRootProcess(this.rootProcess);
  	t.setProcessDefinition(this.getProcessDefinition());
  	t.setIsRoot(this.isRoot);
  	t.setDescription(this.description);
  	t.setIsDefinition(this.isDefinition);
  	t.setStartDate(this.startDate);
  	t.setEndDate(this.endDate);
  	t.setACL(this.acl);
  	t.setSubprocesses(this.subprocesses);
  	t.setOperands(this.operands);
  	t.setPolicies(this.policies);
  	t.setStatuses(this.statuses);
  	t.setCurrentStatuses(this.currentStatuses);
  	t.setConditionalChanges(this.conditionalChanges);
  	t.setTimerSpecs(this.timerSpecs);
  	t.setMetadata(this.metadata);
  	t.setAttributes(this.attributes);
  	t.setAccessTag(this.accessTag);
  	return t;
  }

	public HibProcess getProcess() {
		return this;
	}
  
}
