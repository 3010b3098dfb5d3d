package com.dorvodor.util;

/**
 * The ObjectReference interface may be implemented by a class that owns a
 * reference to another object, possing through an intermediary, and dereference
 * should be called in order to return the actual object being referenced.
 */
public interface ObjectReference
{
    /**
     * Returns the Object that this object references
     *
     * @return The referenced Object.
     *
     * @throws ObjectDereferencingException
     *             Throws this exception if an actual Object can not be found.
     */
    public Object dereference(Class objectClass)
        throws ObjectDereferencingException;
}
