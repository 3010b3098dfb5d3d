/*
 * Holds a policy's persistent state for a process: how its event is sourced and named, the
 * language, security policy and source code with an integer source code type, and an access
 * control list of HibPolicyACE entries. It also keeps four string-to-string maps for string
 * attributes, label-path attributes, metadata and general attributes. addACE links each entry back
 * to this policy before storing it. duplicate gives a field-for-field copy with the same reactor
 * object id that shares the ACL and all four maps with this policy.
 */
package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * HibPolicy is a hibernate-persistable version of a Policy.
 * 
 */
public class HibPolicy extends HibMediationObject implements Serializable { 

    /** Event source code indicating that a classname is used to instantiate it. @see #eventSource */
    public static final int CLASSNAME = 1;
    /** Event source code indicating that a url is fetched. @see #eventSource */
    public static final int URL = 2;
    /** Event source code indicating that code is embedded directly in the policy. @see #eventSource */
    public static final int CODE = 3;
    
    private HibProcess process;
    private boolean isRoot = false;
    private String description;
    private Set acl = new HashSet();
    private String eventSource;
    private String eventName;
    private String language;
    private String securityPolicy;
    private String sourceCode;
    private int sourceCodeType;
    /**
     * Exposed through getStringAttributes, setStringAttributes and the add and remove methods,
     * whose names drop the word Event.
     */
    private Map stringEventAttributes = new HashMap();
    /**
     * Likewise reached through the LabelPath accessor methods.
     */
    private Map labelPathEventAttributes = new HashMap();
    private Map metadata = new HashMap();
    private Map attributes = new HashMap();
    
    public HibPolicy() {
    }

    public HibPolicy(String label) {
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
     * The assignee is set before the add. An entry equal to one already held (same type, name and
     * role under HibACE.equals) is not stored again, but still has its assignee changed.
     */
    public void addACE( HibPolicyACE newACE ) {
        newACE.setAssignee( this );
        acl.add( newACE );
    }

    /**
     * Removal leaves the entry's assignee pointing at this policy.
     */
    public void removeACE( HibPolicyACE oldACE ) {
        acl.remove( oldACE );
    }

    public void setACL(Set acl) {
        this.acl = acl;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public int getSourceCodeType() {
        return sourceCodeType;
    }

    public void setSourceCodeType(int sourceCodeType) {
        this.sourceCodeType = sourceCodeType;
    }

    public Map getStringAttributes() {
        return stringEventAttributes;
    }

    /**
     * Put replaces any earlier value under the same name; remove on a missing name does nothing.
     */
    public void addStringAttribute(String name, String value) {
        stringEventAttributes.put( name, value );
    }

    public void removeStringAttribute(String name) {
        stringEventAttributes.remove( name );
    }

    /**
     * Each whole-map setter replaces the map object, so the add and remove methods then write into
     * the map passed in.
     */
    public void setStringAttributes(Map stringEventAttributes) {
        this.stringEventAttributes = stringEventAttributes;
    }

    public Map getLabelPathAttributes() {
        return labelPathEventAttributes;
    }

    public void addLabelPathAttribute(String name, String value) {
        labelPathEventAttributes.put(name, value);
    }

    public void removeLabelPathAttribute( String name ) {
        labelPathEventAttributes.remove( name );
    }

    public void setLabelPathAttributes( Map labelPathEventAttributes ) {
        this.labelPathEventAttributes = labelPathEventAttributes;
    }

    public Map getMetadata() {
        return metadata;
    }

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

    /**
     * An empty label counts as no label. In that case the reactor object id is shown, or null if
     * it is unset.
     */
    public String toString() {
        return ( this.getLabel() != null && !this.getLabel().equals("") ) ? "Policy: " + this.getLabel() : "Policy (no label): " + this.getReactorObjectId();
    }
    
    /**
     * The id is kept rather than freshly drawn as clone does. The ACL and the four maps are the
     * same objects, so changes through either policy reach both, and ACL entries keep this policy
     * as their assignee.
     */
    public HibPolicy duplicate() {
        HibPolicy t = new HibPolicy();
        t.setReactorObjectId( this.getReactorObjectId() );
        t.setLabel( this.getLabel() );
        t.setProcess( this.process );
        t.setIsRoot( this.isRoot );
        t.setDescription( this.description );
        t.setACL( this.acl );
        t.setEventSource( this.eventSource );
        t.setEventName( this.eventName );
        t.setLanguage( this.language );
        t.setSecurityPolicy( this.securityPolicy );
        t.setSourceCode( this.sourceCode );
        t.setSourceCodeType( this.sourceCodeType );
        t.setStringAttributes( this.stringEventAttributes );
        t.setLabelPathAttributes( this.labelPathEventAttributes );
        t.setMetadata( this.metadata );
        t.setAttributes( this.attributes );
        return t;
    }

}
