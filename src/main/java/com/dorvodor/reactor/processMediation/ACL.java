package com.dorvodor.reactor.processMediation;

import java.io.Serializable;
import java.util.HashSet;

/**
 * An access control list: a set of ACEs.
 */
public class ACL extends HashSet implements Serializable {

    public ACL() {
    }

    /** Copies the entries of the given ACL. */
    public ACL(ACL acl) {
        // A shallow copy: the new set holds the same ACE instances.
        super(acl);
    }

    /** Determines whether the other ACL holds the same entries, in any order. */
    public boolean sameAs(ACL other) {
        // HashSet equality, so order does not matter and entries compare by ACE.equals.
        return other != null && equals(other);
    }
}
