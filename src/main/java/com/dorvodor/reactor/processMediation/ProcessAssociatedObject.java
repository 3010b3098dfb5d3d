package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.ReactorObjectId;

/**
 * Represents a ProcessMediationObject that is associated with an
 * arbitrary Process.
 */
public interface ProcessAssociatedObject extends ProcessMediationObject {

    /** Set the process associated with the ProcessAssociatedObject. */
    public void setProcess(ReactorObjectId process);

    /** Get the process associated with the ProcessAssociatedObject. */
    public ReactorObjectId getProcess();
}
