/*
 * Serializable bean linking one role ID to one ability ID. Its equals and hashCode compare exactly
 * this pair and the runtime class, so an instance serves as a value key for the link.
 */
package com.bridelin.workflow.hibernate;

import com.bridelin.common.api.ClassVersionCache;

import java.io.Serializable;

public class HibRoleAbility implements Serializable
{
    public void setRoleID( int p_roleID )
    {
        m_roleID = p_roleID;
    }

    public int getRoleID()
    {
        return m_roleID;
    }

    public void setAbilityID( int p_abilityID )
    {
        m_abilityID = p_abilityID;
    }

    public int getAbilityID()
    {
        return m_abilityID;
    }

    /* java.lang.Object
     */
    @Override
    public boolean equals( Object obj )
    {
        // An exact class match is required, so subclass instances never compare equal; null or any
        // other type returns false.
        if ((obj != null) && (obj.getClass() == getClass())) {
            HibRoleAbility other = (HibRoleAbility) obj;
            return (
                ( getRoleID() == other.getRoleID() ) &&
                ( getAbilityID() == other.getAbilityID() )
            );
        }
        else {
            return false;
        }
    }

    /**
     * Combines the class, role ID and ability ID into a hash code consistent with equals().
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode()
    {
        // Example: role 3, ability 5 gives classHash ^ 111 ^ 415, and role 5, ability 3 gives
        // classHash ^ 185 ^ 249. The distinct multipliers keep swapped pairs apart.
        int hash = getClass().hashCode();
        hash ^= m_n1 * getRoleID();
        hash ^= m_n2 * getAbilityID();
        return hash;
    }

    private static final int m_n1 = 37;
    private static final int m_n2 = 83;

    /**
     * Changing either ID while the object is a hash key changes its hash and strands the entry.
     */
    private int m_roleID;
    private int m_abilityID;
    
    private static final long serialVersionUID = 8496828302580582477L;

    /**
     * Registers the RCS version information with the ClassVersionCache
     */
    static {
        ClassVersionCache.addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/hibernate/HibRoleAbility.java,v 70.0 2007/02/23 09:54:01 devuser Exp $");
    }
}
