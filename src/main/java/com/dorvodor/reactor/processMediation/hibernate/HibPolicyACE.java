/*
 * Attaches an access control entry to the HibPolicy it belongs to; the link is set by
 * HibPolicy.addACE or through setAssignee.
 */
package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;

/**
 * HibPolicyACE is a hibernate-persistable version of a PolicyACE.
 * 
 */
public class HibPolicyACE extends HibACE implements Serializable {

    private HibPolicy assignee = null;

    private HibPolicyACE() {
    }

    public HibPolicyACE( int type, String name, String role ) {
        super(type, name, role);
    }

    public HibPolicy getAssignee() {
        return assignee;
    }

    public void setAssignee( HibPolicy p ) {
        assignee = p;
    }

    /**
     * A null assignee prints as null; the leading quote closes HibACE.toString's open role quote.
     */
    public String toString() {
        return super.toString() + "' assigned to " + ( assignee == null ? "null" : assignee.getReactorObjectId() );
    }

}
