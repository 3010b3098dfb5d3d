/*
 * Subclass of ProcessMediationObjectConstructionException whose two constructors pass straight to
 * the superclass.
 */
package com.dorvodor.reactor.processMediation.xml;

public class OperandConstructionException extends ProcessMediationObjectConstructionException {

	public OperandConstructionException() {
		super();
	}
	public OperandConstructionException(String s) {
		super(s);
	}
}
