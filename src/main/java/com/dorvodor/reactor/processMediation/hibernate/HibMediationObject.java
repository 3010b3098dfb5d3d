package com.dorvodor.reactor.processMediation.hibernate;

import com.dorvodor.util.UniqueId;

import java.io.Serializable;

/**
 * HibMediationObject is the main superclass for hibernate-persistable versions of 
 * ProcessMediation objects.
 * 
 */
public abstract class HibMediationObject extends Persistent implements Serializable, Cloneable {

    private String reactorObjectId;
    private String label;
    
    public HibMediationObject() {
        super();
    }
    
    public HibMediationObject(String label) {
        this.label = label;
    }
    
    public String getReactorObjectId() {
        return reactorObjectId;
    }

    public void setReactorObjectId(String reactorObjectId) {
        this.reactorObjectId = reactorObjectId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String newLabel) {
        this.label = newLabel;
    }

    /** Clones this object and gives the clone a fresh reactor object id. */
    public Object clone() throws CloneNotSupportedException {
        HibMediationObject newObject = (HibMediationObject)super.clone();
        newObject.setReactorObjectId(UniqueId.getId());
        return newObject;
    }
    
    public abstract HibProcess getProcess();

}
