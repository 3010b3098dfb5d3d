package com.dorvodor.reactor.processMediation;

/**
 * A status a process can have; the statuses it has now are its current
 * statuses.
 */
public class Status extends AbstractProcessAssociatedObject {

    /** Whether the status applies to the entire subtree of its process */
    protected boolean scope;

    public boolean getScope() {
        return scope;
    }

    public void setScope(boolean scope) {
        this.scope = scope;
    }

    public void addToProcessMediationObjectSet(ProcessMediationObjectSet pmoSet) {
        pmoSet.addStatus(this);
    }

    public ProcessMediationObject copy() {
        Status copy = new Status();
        copy.scope = scope;
        return copyTo(copy);
    }

    public boolean sameAs(Object o) {
        return super.sameAs(o) && scope == ((Status) o).scope;
    }
}
