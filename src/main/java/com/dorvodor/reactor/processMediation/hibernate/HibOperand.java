/*
 * Holds an operand's persistent state for a process: description, root flag, a scope flag, an
 * access control list of HibOperandACE entries, large and index values, and two string-to-string
 * maps for metadata and attributes. addACE links each entry back to this operand before storing
 * it. duplicate produces a field-for-field copy that keeps the same reactor object id and shares
 * the ACL and both maps.
 */
package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HibOperand is a hibernate-persistable version of an Operand
 * 
 */
public class HibOperand extends HibMediationObject implements Serializable {
    
    private HibProcess process;
    private boolean isRoot = false;
    private String description;
    private Set acl = new HashSet();
    /**
     * Read and written through getScope and setScope.
     */
    private boolean availableToEntireSubtree;
    private String largeValue;
    private String indexValue;
    private Map metadata = new HashMap();
    private Map attributes = new HashMap();

    
    public HibOperand() {
    }

    public HibOperand(String label) {
        super(label);
    }

    public HibProcess getProcess() {
        return process;
    }

    public void setProcess( HibProcess p ) {
        process = p;
    }
    
    public boolean getIsRoot() {
        return isRoot;
    }

    public void setIsRoot( boolean isRoot ) {
        this.isRoot = isRoot;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public Set getACL() {
        return acl;
    }

    /**
     * The back-reference is set first, then the entry is added. An entry equal under HibACE.equals
     * (same type, name and role) to one already held is not stored a second time, though its
     * assignee still changes.
     */
    public void addACE( HibOperandACE newACE ) {
        newACE.setAssignee( this );
        acl.add( newACE );
    }

    /**
     * Removal does not clear the entry's assignee, which keeps pointing at this operand.
     */
    public void removeACE( HibOperandACE oldACE ) {
        acl.remove( oldACE );
    }

    public void setACL(Set acl) {
        this.acl = acl;
    }

    public boolean getScope() {
        return availableToEntireSubtree;
    }

    public void setScope(boolean availableToEntireSubtree) {
        this.availableToEntireSubtree = availableToEntireSubtree;
    }
    
    public String getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(String value) {
        this.indexValue = value;
    }

    public String getLargeValue() {
        return largeValue;
    }

    public void setLargeValue(String value) {
        this.largeValue = value;
    }

    public Map getMetadata() {
        return metadata;
    }

    /**
     * A second put with the same name replaces the earlier value.
     */
    public void addMetadata(String name, String value) {
        metadata.put(name, value);
    }

    public void removeMetadata(String name) {
        metadata.remove(name);
    }

    public void setMetadata(Map metadata) {
        this.metadata = metadata;
    }

    public Map getAttributes() {
        return attributes;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public String toString() {
        // An empty label is treated as no label. With no label, a null reactor object id prints as
        // null.
        return ( this.getLabel() != null && !this.getLabel().equals("") ) ? "Operand: " + this.getLabel() : "Operand (no label): " + this.getReactorObjectId();
    }

    /**
     * Unlike the inherited clone, which gives the new object a fresh reactor object id, this keeps
     * the same id. The ACL set and both maps are shared, so ACL entries still name this operand as
     * their assignee.
     */
    public HibOperand duplicate() {
        HibOperand t = new HibOperand();
        t.setReactorObjectId( this.getReactorObjectId() );
        t.setLabel( this.getLabel() );
        t.setProcess( this.process );
        t.setIsRoot( this.isRoot );
        t.setDescription( this.description );
        t.setACL( this.acl );
        t.setScope( this.availableToEntireSubtree );
        t.setLargeValue( this.largeValue );
        t.setIndexValue( this.indexValue );
        t.setMetadata( this.metadata );
        t.setAttributes( this.attributes );
        return t;
    }

}
