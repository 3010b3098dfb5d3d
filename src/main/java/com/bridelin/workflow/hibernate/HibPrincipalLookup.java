/*
 * Serializable bean mapping an int internal ID to a string principal ID. It keeps Object's
 * identity-based equals and hashCode, so two lookups holding the same values are still distinct
 * keys in collections.
 */
package com.bridelin.workflow.hibernate;

import com.bridelin.common.api.ClassVersionCache;

import java.io.Serializable;

public class HibPrincipalLookup implements Serializable
{
    public void setInternalID( int p_internalID )
    {
        m_internalID = p_internalID;
    }

    public int getInternalID()
    {
        return m_internalID;
    }

    public void setPrincipalID( String p_principalID )
    {
        m_principalID = p_principalID;
    }

    public String getPrincipalID()
    {
        return m_principalID;
    }

    // Fields...
    private int     m_internalID;
    /**
     * Kept as a String here, while the other beans in this package store principal IDs as ints.
     */
    private String  m_principalID;
    
    private static final long serialVersionUID = 525759316648072712L;

    /**
     * Registers the RCS version information with the ClassVersionCache
     */
    static {
        ClassVersionCache.addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/hibernate/HibPrincipalLookup.java,v 70.0 2007/02/23 09:54:01 devuser Exp $");
    }
}
