package com.dorvodor.reactor.processMediation;

import java.util.HashMap;
import java.util.Map;

/**
 * A policy of a process: code run when an event with its event name and
 * source reaches the process. The code is a class name, the URL of source
 * code, or the source code itself (see the source code types).
 */
public class Policy extends AbstractProcessAssociatedObject {

    /** The source code is the name of a class implementing PolicyAction */
    public static final int CLASSNAME = 1;
    /** The source code is the URL of source code */
    public static final int URL = 2;
    /** The source code is the source code itself */
    public static final int CODE = 3;

    protected String eventSource;
    protected String eventName;
    protected String language;
    protected String securityPolicy;
    protected String sourceCode;
    /**
     * One of CLASSNAME, URL or CODE. The setter does not check the value, and the int default of 0
     * matches none of them.
     */
    protected int sourceCodeType;
    /** Event attributes by name; each value is a String or a LabelPath */
    protected Map eventAttributes = new HashMap();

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

    public Map getEventAttributes() {
        // Returns the live map, so changes made through it change this policy.
        return eventAttributes;
    }

    public void setEventAttributes(Map eventAttributes) {
        // Keeps the caller's map itself rather than a copy. A null map is kept, and copy() passes
        // it on as null.
        this.eventAttributes = eventAttributes;
    }

    /** Gets a parameter of the policy's script: the attribute of that name. */
    public String getScriptParameter(String name) {
        return getAttribute(name);
    }

    public void addToProcessMediationObjectSet(ProcessMediationObjectSet pmoSet) {
        pmoSet.addPolicy(this);
    }

    public ProcessMediationObject copy() {
        Policy copy = new Policy();
        copy.eventSource = eventSource;
        copy.eventName = eventName;
        copy.language = language;
        copy.securityPolicy = securityPolicy;
        copy.sourceCode = sourceCode;
        copy.sourceCodeType = sourceCodeType;
        // The map is duplicated so the copy's attributes can change apart from this policy's. The
        // String and LabelPath values are shared.
        copy.eventAttributes = eventAttributes == null ? null : new HashMap(eventAttributes);
        return copyTo(copy);
    }

    public boolean sameAs(Object o) {
        if (!super.sameAs(o))
            return false;
        // Throws ClassCastException if super.sameAs accepts an object that is not a Policy.
        Policy other = (Policy) o;
        // Compares the same fields copy() sets. Keep the two in step when a field is added.
        return same(eventSource, other.eventSource) && same(eventName, other.eventName)
                && same(language, other.language) && same(securityPolicy, other.securityPolicy)
                && same(sourceCode, other.sourceCode) && sourceCodeType == other.sourceCodeType
                && same(eventAttributes, other.eventAttributes);
    }
}
