package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.processMediation.ProcessMediationException;

/**
 * Common base for failures when building process-mediation objects from XML;
 * ProcessConstructionException extends it.
 */
public class ProcessMediationObjectConstructionException extends ProcessMediationException {


    public ProcessMediationObjectConstructionException() {
    }
    /**
     * Constructs an instance of <code>ProcessMediationObjectConstructionException</code> with
     * the specified detail message.
     * @param msg the detail message.
     */
    public ProcessMediationObjectConstructionException(final String msg) {
        super(msg);
    }
}
