package com.dorvodor.util;

/**
 * A ObjectDereferencingException should be thrown by a ReactorObjectId
 * implementation that can not return the Object associated with the
 * ReactorObjectId.
 */
public class ObjectDereferencingException extends RuntimeException {
    /**
     * This exception is unchecked, so callers of dereference need not catch it.
     */
    public ObjectDereferencingException() {
    }

    public ObjectDereferencingException(String msg) {
        super(msg);
    }
}
