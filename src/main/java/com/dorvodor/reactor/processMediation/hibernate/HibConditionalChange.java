/*
 * Holds one node of a tree of conditional changes tied to a process. Each node carries integer
 * condition and change codes, targets for a condition (process, state, status) and for a change
 * (status, state), and links to its parent and child nodes. addSubcondition builds the tree by
 * setting the child's parent link and then adding the child to this node's set, so both directions
 * stay in step. duplicate makes a new node with the same field values, sharing the referenced
 * objects and the subconditions set rather than copying them.
 */
package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class HibConditionalChange extends Persistent implements Serializable, Cloneable {
    private boolean precondition = false;
    private int conditionType = 0;
    private int changeType = 0;
    
    /**
     * None of these codes is 0, the starting value of conditionType and changeType, so a new node
     * matches no code until one is set.
     */
    public static int CONDITION_HAS_STATUS = 1;
    public static int CONDITION_STATE_EQUALS = 2;
    public static int CONDITION_AND = 3;
    public static int CONDITION_OR = 4;
    public static int CONDITION_NOT = 5;
    
    public static int CHANGE_ADD_STATUS = 1;
    public static int CHANGE_REMOVE_STATUS = 2;
    public static int CHANGE_SET_STATE = 3;
    
    private HibProcess process = null;
    private HibConditionalChange parent = null;
    /**
     * Starts as an empty HashSet. setSubconditions replaces the set object itself, so later adds
     * go to whichever set was given last.
     */
    private Set subconditions = new HashSet();
    
    private HibProcess conditionTargetProcess = null;
    private int conditionTargetState = 0;
    private HibStatus conditionTargetStatus = null;
    private HibStatus changeStatus = null;
    private int changeState = 0;
    
    public boolean getPrecondition() {
        return precondition;
    }
    public boolean isPrecondition() {
        return this.getPrecondition();
    }
    public void setPrecondition(boolean precondition) {
        this.precondition = precondition;
    }
    public int getConditionType() {
        return conditionType;
    }
    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }
    public int getChangeType() {
        return changeType;
    }
    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
    public HibProcess getProcess() {
        return process;
    }
    public void setProcess(HibProcess process) {
        this.process = process;
    }
    public HibConditionalChange getParent() {
        return parent;
    }
    public void setParent(HibConditionalChange parent) {
        this.parent = parent;
    }
    public Set getSubconditions() {
        return subconditions;
    }
    /**
     * The parent link is set before the child joins the set. A null child throws
     * NullPointerException before the set is touched, and a child already held in another node's
     * set stays there as well.
     */
    public void addSubcondition( HibConditionalChange child ) {
        child.setParent( this );
        this.subconditions.add( child );
    }
    public void setSubconditions(Set subconditions) {
        this.subconditions = subconditions;
    }
    public HibProcess getConditionTargetProcess() {
        return conditionTargetProcess;
    }
    public void setConditionTargetProcess(HibProcess conditionTargetProcess) {
        this.conditionTargetProcess = conditionTargetProcess;
    }
    public int getConditionTargetState() {
        return conditionTargetState;
    }
    public void setConditionTargetState(int conditionTargetState) {
        this.conditionTargetState = conditionTargetState;
    }
    public HibStatus getConditionTargetStatus() {
        return conditionTargetStatus;
    }
    public void setConditionTargetStatus(HibStatus conditionTargetStatus) {
        this.conditionTargetStatus = conditionTargetStatus;
    }
    public HibStatus getChangeStatus() {
        return changeStatus;
    }
    public void setChangeStatus(HibStatus changeStatus) {
        this.changeStatus = changeStatus;
    }
    public int getChangeState() {
        return changeState;
    }
    public void setChangeState(int changeState) {
        this.changeState = changeState;
    }
    
    /**
     * The copy holds the same subconditions set object, so a child added through either node shows
     * up in both. The copy's parent is set without the copy joining that parent's subconditions.
     */
    public HibConditionalChange duplicate() {
        HibConditionalChange t = new HibConditionalChange();
        t.setPrecondition( precondition );
        t.setConditionType( conditionType );
        t.setChangeType( changeType );
        t.setProcess( process );
        t.setParent( parent );
        t.setSubconditions( subconditions );
        t.setConditionTargetProcess( conditionTargetProcess );
        t.setConditionTargetState( conditionTargetState );
        t.setConditionTargetStatus( conditionTargetStatus );
        t.setChangeStatus( changeStatus );
        t.setChangeState( changeState );
        return t;
    }
    
    
}
