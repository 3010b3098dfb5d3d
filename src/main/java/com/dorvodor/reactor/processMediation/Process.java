package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.util.UniqueId;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * A Process represents some operation that can be performed with Reactor.
 *
 * <p>A Process is a type of ProcessMediationObject, so it implements
 * ProcessMediationObject's role in Process mediation.  It also contains
 * fields for a description of the Process, and the start date and end date
 * for the process.  Either date can be null if it has not been set.</p>
 */
public class Process implements Serializable,
                                 ProcessMediationObject {

    /** String that specifies the date format for times within Process objects */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** String that specifies the date's timezone */
    public static final String DATE_TIMEZONE = "GMT";

    // States of a process.

    /** An unstarted, yet-to-be-initiated process */
    public static final int STATE_UNSTARTED = 1;

    /** An initiated process */
    public static final int STATE_STARTED   = 2;

    /** A completed process. */
    public static final int STATE_FINISHED  = 3;

    /** An unfinished process that has been aborted */
    public static final int STATE_ABORTED   = 4;

    /**
     * Each instance gets its own formatter because SimpleDateFormat is not thread-safe; the date
     * methods that use it are synchronized on this object for the same reason.
     */
    protected SimpleDateFormat formatter = createSimpleDateFormat();

    /** The parent process associated with this Process */
    protected ReactorObjectId parent;
    /** The ID of the parent's process definition */
    protected ReactorObjectId processDefinition;

    /** The root process of this Process; may be null. */
    protected ReactorObjectId processRoot;

    /** ID for the process. */
    protected String id;

    /** Whether this Process represents the Process's definition */
    protected boolean isDefinition = true;

    /** A label for the Process */
    protected String label;
    /** A description for the Process */
    protected String description;
    /** The ACL for the Process */
    protected ACL acl = new ACL();

    /** Timestamp for the start of the process */
    protected String startDate;
    /** Timestamp for the end of the process.  This can be null if
        the process has not ended. */
    protected String endDate;

    /** A Map that holds all the metadata for the Process, with
        keys being Strings */
    private Map metadata = new HashMap();

    /** An optional Map for attributes -- these are like metadata, except
        they apply to the ProcessMediationObject only */
    private Map attributes = new HashMap();

    /** A List of TimerSpecs for a Process */
    protected List timers = new ArrayList();

    /** A List of (String) global timer IDs for a Process */
    protected List timerIds = new ArrayList();

    /** State of the process that this object serves */
    protected int state = STATE_UNSTARTED;

    /** State objects corresponding to the current states of
     * the process's operand(s) */
    protected Set currentStatuses = new HashSet();

    /** Set of ProcessPreconditions. */
    protected Set preconditions = new HashSet();

    /** Set of ProcessChangeConditions. */
    protected Set changeConditions = new HashSet();

    /** A Set of all of the objects this Process is intended to affect
        (e.g. an Area or an Operation) */
    protected Set operands = new HashSet();

    /** A Set of all Statuses that a single operand of the Process
        can have. */
    protected Set statuses = new HashSet();

    /** A Set of all Policies that may apply when an operand goes through
        the Process. */
    protected Set policies = new HashSet();

    /** A Set of Objects with the IDs of subprocesses associated
        with this process, if any */
    protected Set subprocesses = new HashSet();

    /** Default constructor -- sets the parent of the Process to
        null and generates a new unique id. */
    public Process() {
        // A new id is drawn on every default construction, including the throwaway one made inside
        // copy().
        this.parent = null;
        this.id = UniqueId.getId();
    }

    /** Creates a Process with the given parent Process's ID. */
    public Process(ReactorObjectId parent) {
        // This constructor leaves id null, unlike the default constructor, so callers must call
        // setId before relying on getId, toString or sameAs by id.
        this.parent = parent;
    }

    /** Gets the parent ID of the Process. */
    public ReactorObjectId getParent() {
        return this.parent;
    }

    /** Sets the parent ID of the Process. */
    public void setParent(ReactorObjectId parent) {
        this.parent = parent;
    }

    /** Get the root process for this Process.  This will be null
        if none has been set. */
    public ReactorObjectId getRootProcess() {
        return this.processRoot;
    }

    /** Get the ID of the root Process. */
    public String getRootProcessId() {
        return (getRootProcess() != null) ? getRootProcess().getId() : null;
    }

    /** Sets the root process of the current Process. */
    public void setRootProcess(ReactorObjectId root) {
        this.processRoot = root;
    }

    /** Gets the process's process definition. */
    public ReactorObjectId getProcessDefinition() {
        return this.processDefinition;
    }

    /** Sets the process's process definition. */
    public void setProcessDefinition(ReactorObjectId definition) {
        this.processDefinition = definition;
    }

    /** Gets the ID for the Process object/process instance. */
    public String getId() {
        return this.id;
    }

    /** Sets the ID for the Process object/process instance. */
    public void setId(String id) {
        this.id = id;
    }

    /** Returns whether this Process represents the Process's definition. */
    public boolean isDefinition() {
        return isDefinition;
    }

    /** Sets whether this Process represents the Process's definition. */
    public void setIsDefinition(boolean isDefinition) {
        this.isDefinition = isDefinition;
    }

    /** Gets the label of the Process. */
    public String getLabel() {
        return this.label;
    }

    /** Sets the label of the Process. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** Gets the description of the Process. */
    public String getDescription() {
        return this.description;
    }

    /** Sets the description of the Process. */
    public void setDescription(String description) {
        this.description = description;
    }

    /* ACL for the Process */
    public ACL getACL() {
        return this.acl;
    }

    public void setACL(ACL acl) {
        this.acl = acl;
    }

    /** Retrieve the timestamp for the start of the Process, in string form. */
    public String getStartDate() {
        return startDate;
    }

    /** Sets the timestamp for the start of the Process, in string form. */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /** Retrieve the timestamp for the start of the Process as a Date object. */
    public synchronized Date getStartDateObj() {
        if (startDate == null) return null;
        try {
            // The string must match DATE_FORMAT, for example "2004-03-01T12:00:00Z"; a string in
            // any other form gives null rather than an exception, the same as an unset date.
            return formatter.parse(startDate);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /** Sets the timestamp for the start of the Process, using a Date object. */
    public synchronized void setStartDateObj(Date startDate) {
        // A null Date is not checked here, so passing null does not clear the field the way
        // setStartDate(null) does.
        this.startDate = formatter.format(startDate);
    }

    /** Retrieve the timestamp for the end of the Process, in string form. */
    public String getEndDate() {
        return endDate;
    }

    /** Sets the timestamp for the end of the Process, in string form. */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** Retrieve the timestamp for the end of the Process as a Date object,
     *  or null if the endDate hasn't yet been determined. */
    public synchronized Date getEndDateObj() {
        if (endDate == null) return null;
        try {
            // As with the start date, an unparseable stored end date is reported as null,
            // indistinguishable from an end date that was never set.
            return formatter.parse(endDate);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /** Sets the timestamp for the end of the Process, using a Date object. */
    public synchronized void setEndDateObj(Date endDate) {
        this.endDate = formatter.format(endDate);
    }

    /** Gets the TimerSpecs for this Process */
    public List getTimers() {
        return this.timers;
    }

    /** Sets the list of TimerSpecs to the list given. */
    public void setTimers(List timers) {
        this.timers = timers;
    }

    /** Adds a TimerSpec to this Process.  This is ignored if the process
        state is STATE_STARTED. */
    public void addTimer(TimerSpec timer) {
        if (this.timers == null)
            this.timers = new ArrayList();
        // The null list is replaced before the state check, so even an ignored call leaves timers
        // non-null; while the state is STATE_STARTED, timers can still be replaced through
        // setTimers.
        if (state == STATE_STARTED) return;
        if (timer != null)
            this.timers.add(timer);
    }

    /** Set the list of global timer ids for the process. */
    public void setTimerIds(List timerIds) {
        this.timerIds = timerIds;
    }

    /** Gets the list of global timer ids for the process. */
    public List getTimerIds() {
        return this.timerIds;
    }

    /** Gets the state of the Process. */
    public int getState() {
        return this.state;
    }

    /** Sets the state of the Process. */
    public void setState(int state) {
        this.state = state;
    }

    /** Gets the preconditions of the Process */
    public Set getPreconditions() {
        return this.preconditions;
    }

    /** Sets the list of preconditions to the list given. */
    public void setPreconditions(Collection preconditions) {
        // The given collection is copied into a new set, so later changes to the caller's
        // collection do not reach this Process; a null argument throws.
        this.preconditions = new HashSet(preconditions);
    }

    /** Adds a ProcessPrecondition to the Process's associated objects. */
    public void addPrecondition(ProcessPrecondition ppc) {
        if (this.preconditions == null)
            this.preconditions = new HashSet();
        if (ppc != null)
            this.preconditions.add(ppc);
    }

    /** Gets the change conditions of the Process */
    public Set getChangeConditions() {
        return this.changeConditions;
    }

    /** Sets the list of change conditions to the list given. */
    public void setChangeConditions(Collection c) {
        this.changeConditions = new HashSet(c);
    }

    /** Adds a ProcessChangeCondition to the Process's associated objects. */
    public void addChangeCondition(ProcessChangeCondition pcc) {
        if (this.changeConditions == null)
            this.changeConditions = new HashSet();
        if (pcc != null)
            this.changeConditions.add(pcc);
    }

    /** Gets every object associated with this Process (that is,
        the involved operands, statuses and policies). */
    public Set getAssociatedObjects() {
        // The result is a new set, so changing it does not change the operands, statuses or
        // policies; one id used in more than one role appears only once.
        Set s = new HashSet();
        s.addAll(this.operands);
        s.addAll(this.statuses);
        s.addAll(this.policies);
        return s;
    }

    /** Gets the operand(s) of the Process. */
    public Set getOperands() {
        return this.operands;
    }

    /** Sets the Process's operands. */
    public void setOperands(Collection c) {
        this.operands = new HashSet(c);
    }

    /** Makes the passed object an operand of the Process. */
    public void addOperand(ReactorObjectId operand) {
        if (this.operands == null)
            this.operands = new HashSet();
        if (operand != null)
            this.operands.add(operand);
    }

    /** Removes an object from the Process operands Set. */
    public void removeOperand(ReactorObjectId operand) {
        if (this.operands == null)
            return;
        this.operands.remove(operand);
    }

    /** Determines whether the Process has a particular operand.
        The parameter must be a ReactorObjectId. */
    public boolean hasOperand(ReactorObjectId id) {
        if (this.operands != null) {
            Iterator iter = this.operands.iterator();
            while (iter.hasNext()) {
                // Comparison uses ReactorObjectId.equals on each element in turn rather than
                // contains, so the given id must not be null.
                if (id.equals((ReactorObjectId)iter.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gets the statuses of the Process. */
    public Set getStatuses() {
        return this.statuses;
    }

    /** Sets the Process's statuses. */
    public void setStatuses(Collection c) {
        this.statuses = new HashSet(c);
    }

    /** Makes the passed object a status of the Process. */
    public void addStatus(ReactorObjectId status) {
        if (this.statuses == null)
            this.statuses = new HashSet();
        if (status != null)
            this.statuses.add(status);
    }

    /** Removes an object from the Process statuses Set. */
    public void removeStatus(ReactorObjectId status) {
        if (this.statuses == null)
            return;
        this.statuses.remove(status);
    }

    /** Determines whether the Process has a particular status.
        The parameter must be a ReactorObjectId. */
    public boolean hasStatus(ReactorObjectId id) {
        if (this.statuses != null) {
            Iterator iter = this.statuses.iterator();
            while (iter.hasNext()) {
                if (id.equals((ReactorObjectId)iter.next()))
                    return true;
            }
        }
        return false;
    }

    /** Gets the current status(es) of the Process's operand(s). */
    public Set getCurrentStatuses() {
        return this.currentStatuses;
    }

    /** Sets the Process's current statuses. */
    public void setCurrentStatuses(Collection c) {
        this.currentStatuses = new HashSet(c);
    }

    /** Makes the passed object a current status of the Process. */
    public void addCurrentStatus(ReactorObjectId status) {
        if (this.currentStatuses == null)
            this.currentStatuses = new HashSet();
        if (status != null)
            this.currentStatuses.add(status);
    }

    /** Removes an object from the Process currentStatuses Set. */
    public void removeCurrentStatus(ReactorObjectId status) {
        if (this.currentStatuses == null)
            return;
        this.currentStatuses.remove(status);
    }

    /** Determines whether the Process has a particular current status.
        The parameter must be a ReactorObjectId. */
    public boolean hasCurrentStatus(ReactorObjectId id) {
        if (this.currentStatuses != null) {
            Iterator iter = this.currentStatuses.iterator();
            while (iter.hasNext()) {
                if (id.equals((ReactorObjectId)iter.next()))
                    return true;
            }
        }
        return false;
    }

    /** Gets the policies of the Process. */
    public Set getPolicies() {
        return this.policies;
    }

    /** Sets the Process's policies. */
    public void setPolicies(Collection c) {
        this.policies = new HashSet(c);
    }

    /** Makes the passed object a policy of the Process. */
    public void addPolicy(ReactorObjectId policy) {
        if (this.policies == null)
            this.policies = new HashSet();
        if (policy != null)
            this.policies.add(policy);
    }

    /** Removes an object from the Process policies Set. */
    public void removePolicy(ReactorObjectId policy) {
        if (this.policies == null)
            return;
        this.policies.remove(policy);
    }

    /** Determines whether the Process has a particular policy.
        The parameter must be a ReactorObjectId. */
    public boolean hasPolicy(ReactorObjectId id) {
        if (this.policies != null) {
            Iterator iter = this.policies.iterator();
            while (iter.hasNext()) {
                if (id.equals((ReactorObjectId) iter.next()))
                    return true;
            }
        }
        return false;
    }

    /** Gets the subprocesses of the Process */
    public Set getSubprocesses() {
        return this.subprocesses;
    }

    /** Sets the list of subprocesses to the list given. */
    public void setSubprocesses(Collection c) {
        this.subprocesses = new HashSet(c);
    }

    /** Adds a subprocess to the subprocesses Set */
    public void addSubprocess(ReactorObjectId subprocess) {
        if (this.subprocesses == null)
            this.subprocesses = new HashSet();
        if (subprocess != null)
            this.subprocesses.add(subprocess);
    }

    /** Removes an object from the subprocesses Set. */
    public void removeSubprocess(ReactorObjectId subprocess) {
        if (this.subprocesses == null)
            return;
        this.subprocesses.remove(subprocess);
    }

    /** Determines whether the Process has a particular subprocess. */
    public boolean hasSubprocess(ReactorObjectId id) {
        if (this.subprocesses != null) {
            Iterator iter = this.subprocesses.iterator();
            while (iter.hasNext()) {
                if (id.equals((ReactorObjectId)iter.next()))
                    return true;
            }
        }
        return false;
    }

    /** Gets the value of a particular metadata field.  Returns null
        if the field has not been set in this instance of the Process. */
    public String getMetadata(String key) {
        // A key stored with a null value also returns null, so null cannot tell an unset field
        // from one set to null.
        if (this.metadata.containsKey(key))
            return (String) this.metadata.get(key);
        else
            return null;
    }

    /** Sets a particular metadata field of the Process. */
    public void putMetadata(String key, String value) {
        this.metadata.put(key, value);
    }

    /** Removes a particular metadata field of the Process. */
    public void removeMetadata(String key) {
        this.metadata.remove(key);
    }

    /** Gets the fields that have been designated as metadata fields. */
    public Set getMetadataKeys() {
        // The key set is a live view of the map; removing a key from it removes that metadata
        // entry.
        return this.metadata.keySet();
    }

    /** Gets the String value associated with an attribute, or null
        if the field has not been set in this instance of the
        the ProcessMediationObject. */
    public String getAttribute(String key) {
        if (this.attributes.containsKey(key))
            return (String) this.attributes.get(key);
        else
            return null;
    }

    /** Sets the String value associated with an attribute for the
        ProcessMediationObject. */
    public void putAttribute(String key, String value) {
        this.attributes.put(key, value);
    }

    /** Removes the value associated with an attribute for the
        ProcessMediationObject. */
    public void removeAttribute(String key) {
        this.attributes.remove(key);
    }

    /** Gets the fields that have attributes associated with them. */
    public Set getAttributeKeys() {
        return this.attributes.keySet();
    }

    /** Define toString sensibly: use label if set, otherwise use ID. */
    public String toString() {
        // An empty label counts as unset, so "" falls back to the id, which can itself be null.
        return ((this.label != null) && (!this.label.equals(""))) ?
                this.label :
                this.id;
    }

    /** Makes a copy of the Process. */
    public ProcessMediationObject copy() {
        // The no-argument constructor gives the copy a fresh unique id, which is overwritten below
        // so that the copy keeps this Process's id.
        Process copy = new Process();
        copy.parent = this.parent;
        copy.processRoot = this.processRoot;
        copy.processDefinition = this.processDefinition;
        copy.id = this.id;
        copy.isDefinition = this.isDefinition;
        copy.label = this.label;
        copy.description = this.description;
        // The ACL is copied so that editing permissions on the copy cannot change this Process; a
        // null acl here would fail, since the copy constructor is called on it without a check.
        copy.acl = new ACL(this.acl);  // Copy, not reference
        copy.startDate = this.startDate;
        copy.endDate = this.endDate;
        copy.state = this.state;

        for (Iterator i = this.metadata.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            copy.putMetadata(key, (String) this.metadata.get(key));
        }

        for (Iterator i = this.attributes.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            copy.putAttribute(key, (String) this.attributes.get(key));
        }

        if (copy.timers == null)
            copy.timers = new ArrayList();
        Iterator i;
        // Each TimerSpec is copied through its own copy method, so the copy can change timers
        // without touching the original list's entries; a null timers list here would throw.
        for (i = timers.iterator(); i.hasNext(); ) {
            TimerSpec timerSpec = (TimerSpec) i.next();
            copy.timers.add(timerSpec.copy());
        }
        Iterator tidIter;
        for (tidIter = timerIds.iterator(); tidIter.hasNext(); ) {
            String aTimerId = (String) tidIter.next();
            // Timer ids are rebuilt string by string; the copy starts with an empty timerIds list
            // from field initialisation, so ids are appended, not merged.
            copy.timerIds.add(new String(aTimerId));
        }

        // The clones are shallow: both Process objects hold the same ReactorObjectId elements, but
        // adding to or removing from one set leaves the other unchanged.
        copy.currentStatuses = (HashSet) ((HashSet) this.currentStatuses).clone();

        // Preconditions and change conditions go through the add methods, which drop null entries,
        // so a null element in the source set is not carried into the copy.
        for (i = this.preconditions.iterator(); i.hasNext(); )
            copy.addPrecondition(((ProcessPrecondition) i.next()).copy());

        for (i = this.changeConditions.iterator(); i.hasNext(); )
            copy.addChangeCondition(((ProcessChangeCondition) i.next()).copy());

        copy.operands = (HashSet) ((HashSet) this.operands).clone();

        copy.statuses = (HashSet) ((HashSet) this.statuses).clone();

        copy.policies = (HashSet) ((HashSet) this.policies).clone();

        copy.subprocesses = (HashSet) ((HashSet) this.subprocesses).clone();

        return copy;
    }

    /** Determines whether two Processs are identical. */
    public boolean sameAs(Object o) {
        // Sets are compared element by element without depending on hashCode consistency: each
        // element of this set must match and consume a distinct element of a working copy of the
        // other set.
        boolean found = false;
        HashSet tempHashSet = null;
        Process other;

        if (o == null)
            return false;
        // Only objects of exactly the same runtime class can match, so a subclass instance never
        // equals a plain Process here.
        if (!o.getClass().equals(this.getClass()))
            return false;

        other = (Process) o;

        if (this.parent != null) {
            if (!this.parent.equals(other.parent))
                return false;
        } else {
            if (other.parent != null)
                return false;
        }

        if (this.id != null) {
            if (!this.id.equals(other.id))
                return false;
        } else {
            if (other.id != null)
                return false;
        }

        if (this.isDefinition != other.isDefinition)
            return false;

        if (this.label != null) {
            if (!this.label.equals(other.label))
                return false;
        } else {
            if (other.label != null)
                return false;
        }

        if (this.description != null) {
            if (!this.description.equals(other.description))
                return false;
        } else {
            if (other.description != null)
                return false;
        }

        if (this.acl != null) {
            if (! this.acl.sameAs(other.acl))
                return false;
        } else {
            if (other.acl != null)
                return false;
        }

        if (!this.metadata.equals(other.metadata) || !this.attributes.equals(other.attributes))
            return false;

        if (this.startDate != null) {
            if (!this.startDate.equals(other.startDate))
                return false;
        } else {
            if (other.startDate != null)
                return false;
        }

        if (this.endDate != null) {
            if (!this.endDate.equals(other.endDate))
                return false;
        } else {
            if (other.endDate != null)
                return false;
        }

        if (this.state != other.state)
            return false;

        Iterator i, j;
        // Timers and timer ids are compared in list order, so the same elements in a different
        // order do not match; j left with elements afterwards means the other list is longer.
        for (i = this.timers.iterator(), j = other.timers.iterator();
             i.hasNext(); ) {
            if (!j.hasNext())
                return false;
            if (!((TimerSpec) i.next())
                .sameAs((TimerSpec) j.next()))
                return false;
        }
        if (j.hasNext())
            return false;

        for(i = this.timerIds.iterator(), j = other.timerIds.iterator();
            i.hasNext(); ) {
            if (!j.hasNext())
                return false;
            if (!((String)i.next()).equals(j.next()))
                return false;
        }
        if (j.hasNext())
            return false;

        if (this.currentStatuses != null) {
            if (other.currentStatuses == null)
                return false;
            // Equal sizes plus each element consuming one distinct partner give a one-to-one
            // match, so {a, b} against {a, a'} fails even when a' matches a.
            if (this.currentStatuses.size() != other.currentStatuses.size())
                return false;
            tempHashSet = new HashSet(other.currentStatuses);
            Object object, otherObject;
            for (Iterator thisIterator = this.currentStatuses.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        if (((ReactorObjectId)object).equals((ReactorObjectId)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.currentStatuses != null)
                return false;
        }

        if (this.changeConditions != null) {
            if (other.changeConditions == null)
                return false;
            if (this.changeConditions.size() != other.changeConditions.size())
                return false;
            tempHashSet = new HashSet(other.changeConditions);
            Object object, otherObject;
            for (Iterator thisIterator = this.changeConditions.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        // Change conditions and preconditions are matched with sameAs instead of
                        // equals, so two separately built but equivalent conditions count as the
                        // same.
                        if (((ProcessChangeCondition)object).sameAs((ProcessChangeCondition)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.changeConditions != null)
                return false;
        }

        if (this.preconditions != null) {
            if (other.preconditions == null)
                return false;
            if (this.preconditions.size() != other.preconditions.size())
                return false;
            tempHashSet = new HashSet(other.preconditions);
            Object object, otherObject;
            for (Iterator thisIterator = this.preconditions.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        if (((ProcessPrecondition)object).sameAs((ProcessPrecondition)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.preconditions != null)
                return false;
        }

        if (this.operands != null) {
            if (other.operands == null)
                return false;
            if (this.operands.size() != other.operands.size())
                return false;
            tempHashSet = new HashSet(other.operands);
            Object object, otherObject;
            for (Iterator thisIterator = this.operands.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        if (((ReactorObjectId)object).equals((ReactorObjectId)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.operands != null)
                return false;
        }

        if (this.statuses != null) {
            if (other.statuses == null)
                return false;
            if (this.statuses.size() != other.statuses.size())
                return false;
            tempHashSet = new HashSet(other.statuses);
            Object object, otherObject;
            for (Iterator thisIterator = this.statuses.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        if (((ReactorObjectId)object).equals((ReactorObjectId)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.statuses != null)
                return false;
        }

        if (this.policies != null) {
            if (other.policies == null)
                return false;
            if (this.policies.size() != other.policies.size())
                return false;
            tempHashSet = new HashSet(other.policies);
            Object object, otherObject;
            for (Iterator thisIterator = this.policies.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        if (((ReactorObjectId)object).equals((ReactorObjectId)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.policies != null)
                return false;
        }

        if (this.subprocesses != null) {
            if (other.subprocesses == null)
                return false;
            if (this.subprocesses.size() != other.subprocesses.size())
                return false;
            tempHashSet = new HashSet(other.subprocesses);
            Object object, otherObject;
            for (Iterator thisIterator = this.subprocesses.iterator(); thisIterator.hasNext(); ) {
                object = thisIterator.next();
                Iterator otherIterator = tempHashSet.iterator();
                found = false;
                while (otherIterator.hasNext()) {
                    otherObject = otherIterator.next();
                    if (object != null) {
                        if (((ReactorObjectId)object).equals((ReactorObjectId)otherObject)) {
                            found = true;
                            otherIterator.remove();
                            break;
                        }
                    }
                    else if (otherObject == null) {
                        otherIterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
        }
        else {
            if (other.subprocesses != null)
                return false;
        }

        return true;
    }

    /** Adds this Process to a ProcessMediationObjectSet. */
    public void addToProcessMediationObjectSet(ProcessMediationObjectSet pmoSet) {
        // The set, not this object, decides where the Process is stored; a null pmoSet throws.
        pmoSet.addProcess(this);
    }

    /** Creates the date format used for the start and end dates.
        Subclasses may override this to change the format or timezone. */
    protected SimpleDateFormat createSimpleDateFormat() {
        // DATE_FORMAT ends with a literal 'Z' and carries no zone offset, so the GMT zone set here
        // is what keeps formatted strings and parsed Dates consistent.
        SimpleDateFormat format = new SimpleDateFormat(this.DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(this.DATE_TIMEZONE));
        return format;
    }

}
