/*
 * Checked exception with no state of its own; each of its four constructors passes the message,
 * the cause or both to Exception.
 */
package com.dorvodor.reactor.processMediation.xml;

public class CriterionConstructionException extends Exception {
    
    public CriterionConstructionException() {
        super();
    }

    public CriterionConstructionException(String s) {
        super(s);
    }
    
    public CriterionConstructionException(String s, Throwable t) {
        super(s,t);
    }

    public CriterionConstructionException(Throwable t) {
        super(t);
    }   
}
