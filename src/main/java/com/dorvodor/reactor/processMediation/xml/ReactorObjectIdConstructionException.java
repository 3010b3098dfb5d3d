/*
 * Signals failure to build a reactor object id from XML; it only forwards an optional message to
 * its superclass.
 */
package com.dorvodor.reactor.processMediation.xml;

public class ReactorObjectIdConstructionException extends ProcessMediationObjectConstructionException {
	public ReactorObjectIdConstructionException(){
		super();
	}
	
	public ReactorObjectIdConstructionException(String message){
		super(message);
	}
}
