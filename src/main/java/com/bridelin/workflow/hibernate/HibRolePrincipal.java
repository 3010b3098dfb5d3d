/*
 * Serializable bean linking one role ID to one principal ID. Its equals and hashCode compare
 * exactly this pair and the runtime class, so an instance serves as a value key for the
 * membership.
 */
package com.bridelin.workflow.hibernate;

import com.bridelin.common.api.ClassVersionCache;

import java.io.Serializable;

public class HibRolePrincipal implements Serializable
{
    public void setRoleID( int p_roleID )
    {
        m_roleID = p_roleID;
    }

    public int getRoleID()
    {
        return m_roleID;
    }

    public void setPrincipalID( int p_principalID )
    {
        m_principalID = p_principalID;
    }

    public int getPrincipalID()
    {
        return m_principalID;
    }

    /* java.lang.Object
     */
    @Override
    public boolean equals( Object obj )
    {
        // An exact class match is required, so subclass instances never compare equal; null or any
        // other type returns false.
        if ((obj != null) && (obj.getClass() == getClass())) {
            HibRolePrincipal other = (HibRolePrincipal) obj;
            return (
                ( getRoleID() == other.getRoleID() ) &&
                ( getPrincipalID() == other.getPrincipalID() )
            );
        }
        else {
            return false;
        }
    }

    /**
     * Combines the class, role ID and principal ID into a hash code consistent with equals().
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode()
    {
        // Example: role 2, principal 4 gives classHash ^ 74 ^ 332, while role 4, principal 2 gives
        // classHash ^ 148 ^ 166. Overflow in the products just wraps.
        int hash = getClass().hashCode();
        hash ^= m_n1 * getRoleID();
        hash ^= m_n2 * getPrincipalID();
        return hash;
    }

    /**
     * Different multipliers for the two IDs stop a swapped role and principal from cancelling into
     * the same hash.
     */
    private static final int m_n1 = 37;
    private static final int m_n2 = 83;

    private int m_roleID;
    private int m_principalID;
    
    private static final long serialVersionUID = 6599753924288040450L;

    /**
     * Registers the RCS version information with the ClassVersionCache
     */
    static {
        ClassVersionCache.addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/hibernate/HibRolePrincipal.java,v 70.0 2007/02/23 09:54:01 devuser Exp $");
    }
}
