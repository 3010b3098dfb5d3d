/*
 * Process-specific construction failure, with or without a detail message; catching
 * ProcessMediationObjectConstructionException also catches it.
 */
package com.dorvodor.reactor.processMediation.xml;

public class ProcessConstructionException extends ProcessMediationObjectConstructionException {


    public ProcessConstructionException() {
    }
   

    public ProcessConstructionException(final String msg) {
        super(msg);
    }
}
