/*
 * Attaches an access control entry to the HibOperand it belongs to, and extends the inherited text
 * form with that operand's reactor object id.
 */
package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;

/**
 * HibOperandACE is a hibernate-persistable version of an OperandACE.
 * 
 */
public class HibOperandACE extends HibACE implements Serializable {

    private HibOperand assignee = null;

    private HibOperandACE() {
    }

    public HibOperandACE( int type, String name, String role ) {
        super(type, name, role);
    }

    public HibOperand getAssignee() {
        return assignee;
    }

    public void setAssignee( HibOperand p ) {
        assignee = p;
    }

    /**
     * The leading quote closes the role quote that HibACE.toString leaves open.
     */
    public String toString() {
        return super.toString() + "' assigned to " + ( assignee == null ? "null" : assignee.getReactorObjectId() );
    }


}
