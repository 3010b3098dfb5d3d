/*
 * Serializable bean holding one ability as an int ID paired with a string key, each read and
 * written through its own getter and setter.
 */
package com.bridelin.workflow.hibernate;

import com.bridelin.common.api.ClassVersionCache;

import java.io.Serializable;

public class HibAbility implements Serializable
{
    public void setAbilityID( int p_abilityID )
    {
        m_abilityID = p_abilityID;
    }

    public int getAbilityID()
    {
        return m_abilityID;
    }

    public void setAbilityKey( String p_key )
    {
        m_abilityKey = p_key;
    }

    public String getAbilityKey()
    {
        return m_abilityKey;
    }

    private int     m_abilityID;
    private String  m_abilityKey;
    
    private static final long serialVersionUID = -8734696981352045351L;

    /**
     * Registers the RCS version information with the ClassVersionCache
     */
    static {
        // Runs once, when the class is first loaded, so the version header is registered with
        // ClassVersionCache before any instance exists.
        ClassVersionCache.addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/hibernate/HibAbility.java,v 70.0 2007/02/23 09:54:01 devuser Exp $");
    }
}
