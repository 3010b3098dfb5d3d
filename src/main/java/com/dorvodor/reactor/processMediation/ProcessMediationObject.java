package com.dorvodor.reactor.processMediation;

import java.util.Set;

/**
 * An object taking part in process mediation: a process, or an operand,
 * status or policy associated with one. Each has an id, a label, a
 * description, an ACL, metadata (copied to instances) and attributes (kept
 * by this object only).
 */
public interface ProcessMediationObject {

    /**
     * Ids of loaded objects are the qualified ids the database stores.
     */
    public String getId();

    public void setId(String id);

    public String getLabel();

    public void setLabel(String label);

    public String getDescription();

    public void setDescription(String description);

    public ACL getACL();

    public void setACL(ACL acl);

    /** Gets the id of the root process of the tree this object belongs to. */
    public String getRootProcessId();

    /**
     * Unlike attributes, metadata is carried over to instances.
     */
    public String getMetadata(String key);

    public void putMetadata(String key, String value);

    public void removeMetadata(String key);

    public Set getMetadataKeys();

    public String getAttribute(String key);

    public void putAttribute(String key, String value);

    /**
     * Attributes stay with this object and are not copied to instances.
     */
    public void removeAttribute(String key);

    public Set getAttributeKeys();

    /** Adds this object to the set under its own kind. */
    public void addToProcessMediationObjectSet(ProcessMediationObjectSet pmoSet);

    /** Makes a copy of this object. */
    public ProcessMediationObject copy();

    /** Determines whether two objects hold the same values. */
    public boolean sameAs(Object o);
}
