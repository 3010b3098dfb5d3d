package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.ReactorObjectId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What operands, statuses and policies share: an id, a label, a
 * description, an ACL, the process they are associated with, metadata and
 * attributes.
 */
public abstract class AbstractProcessAssociatedObject implements ProcessAssociatedObject, Serializable {

    protected String id;
    protected String label;
    protected String description;
    /**
     * Starts empty, not null, but setACL may set null, so copyTo and sameAs check for it.
     */
    protected ACL acl = new ACL();
    protected ReactorObjectId process;
    private Map metadata = new HashMap();
    private Map attributes = new HashMap();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ACL getACL() {
        return acl;
    }

    public void setACL(ACL acl) {
        this.acl = acl;
    }

    public ReactorObjectId getProcess() {
        return process;
    }

    public void setProcess(ReactorObjectId process) {
        this.process = process;
    }

    /** Gets the id of the root process of the associated process. */
    public String getRootProcessId() {
        // Null when no process is associated.
        return process == null ? null : ReactorObjectId.getRootProcessId(process.getId());
    }

    public String getMetadata(String key) {
        return (String) metadata.get(key);
    }

    public void putMetadata(String key, String value) {
        metadata.put(key, value);
    }

    public void removeMetadata(String key) {
        metadata.remove(key);
    }

    public Set getMetadataKeys() {
        // A live view: removing a key from it removes that metadata.
        return metadata.keySet();
    }

    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public Set getAttributeKeys() {
        return attributes.keySet();
    }

    /** The label if set, otherwise the id. */
    public String toString() {
        // An empty label falls back to the id as well; the result is null when both are unset.
        return (label != null && !label.equals("")) ? label : id;
    }

    /** Copies the shared fields into the given copy; the ACL and maps are copied, not shared. */
    protected ProcessMediationObject copyTo(AbstractProcessAssociatedObject copy) {
        // The process id is shared, not copied.
        copy.id = id;
        copy.label = label;
        copy.description = description;
        copy.acl = acl == null ? null : new ACL(acl);
        copy.process = process;
        // New maps so the copy's changes do not reach the original; the values are Strings.
        copy.metadata = new HashMap(metadata);
        copy.attributes = new HashMap(attributes);
        // Returned so a subclass's copy() can end with return copyTo(copy).
        return copy;
    }

    /** Determines whether o is of the same class and holds the same shared values. */
    public boolean sameAs(Object o) {
        // Exact class match, so an object is never the same as one of a subclass or superclass.
        if (o == null || !o.getClass().equals(getClass()))
            return false;
        AbstractProcessAssociatedObject other = (AbstractProcessAssociatedObject) o;
        return same(id, other.id) && same(label, other.label)
                && same(description, other.description)
                && (acl == null ? other.acl == null : acl.sameAs(other.acl))
                && same(process, other.process) && metadata.equals(other.metadata)
                && attributes.equals(other.attributes);
    }

    /** Null-safe equality. */
    protected static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
