/*
 * Serializable bean pairing a principal ID with an alternate principal ID. Its equals and hashCode
 * both use exactly these two ints plus the runtime class, so instances act as value keys in
 * hash-based collections.
 */
package com.bridelin.workflow.hibernate;

import com.bridelin.common.api.ClassVersionCache;

import java.io.Serializable;

public class HibCachedPrincipal implements Serializable
{
    public void setPrincipalID( int p_principalID )
    {
        m_principalID = p_principalID;
    }

    public int getPrincipalID()
    {
        return m_principalID;
    }

    public void setAlternatePrincipalID( int p_altPrincipalID )
    {
        m_alternatePrincipalID = p_altPrincipalID;
    }

    public int getAlternatePrincipalID()
    {
        return m_alternatePrincipalID;
    }

    /* java.lang.Object
     */
    @Override
    public boolean equals( Object obj )
    {
        // Demands the exact same runtime class, so a subclass instance never equals this one even
        // with matching IDs, and null or other types give false.
        if ((obj != null) && (obj.getClass() == getClass())) {
            HibCachedPrincipal other = (HibCachedPrincipal) obj;
            return (
                ( getPrincipalID() == other.getPrincipalID() ) &&
                ( getAlternatePrincipalID() == other.getAlternatePrincipalID() )
            );
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Example: principal 1, alternate 2 gives classHash ^ 37 ^ 166, while principal 2,
        // alternate 1 gives classHash ^ 74 ^ 83. Overflow in the products just wraps.
        int hash = getClass().hashCode();
        hash ^= m_n1 * getPrincipalID();
        hash ^= m_n2 * getAlternatePrincipalID();
        return hash;
    }

    private static final int m_n1 = 37;
    private static final int m_n2 = 83;

    /**
     * Changing either ID while the object is a key in a hash set or map changes its hash, so the
     * entry can no longer be found.
     */
    private int m_principalID;
    private int m_alternatePrincipalID;
    
    private static final long serialVersionUID = -3813158175231903211L;

    /**
     * Registers the RCS version information with the ClassVersionCache
     */
    static {
        ClassVersionCache.addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/hibernate/HibCachedPrincipal.java,v 70.0 2007/02/23 09:54:01 devuser Exp $");
    }
}
