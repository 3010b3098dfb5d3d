package com.dorvodor.reactor.processMediation.xml;

/**
 * Thrown when a timer_spec element cannot be read.
 */
public class TimerSpecConstructionException extends ProcessMediationObjectConstructionException {
	/**
	 * The builder throws only with a message.
	 */
	public TimerSpecConstructionException(){
		super();
	}

	public TimerSpecConstructionException(String message){
		super(message);
	}
}
