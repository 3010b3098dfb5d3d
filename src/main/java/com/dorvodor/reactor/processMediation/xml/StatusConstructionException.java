/*
 * Signals that a Status could not be built from its XML.
 */
package com.dorvodor.reactor.processMediation.xml;

public class StatusConstructionException extends ProcessMediationObjectConstructionException {
	public StatusConstructionException(){
		super();
	}
	
	public StatusConstructionException(String message){
		super(message);
	}
}
