package com.dorvodor.reactor.processMediation.hibernate;

import com.dorvodor.reactor.processMediation.ACE;

import java.io.Serializable;

/**
 * HibACE is a hibernate-persistable version of ACE
 * 
 */
public abstract class HibACE extends Persistent implements Serializable, Cloneable {

    /** Access control type that is not set unspecified */
    public static final int UNSPECIFIED_TYPE = 2;
    /** Access control type where entry is a user in the LIMS */
    public static final int USER_TYPE = 3;
    /** Access control type where entry is a title (possessed with USER_TYPE entries) */
    public static final int TITLE_TYPE = 4;
    /** Access control type where entry is a group in the LIMS */
    public static final int GROUP_TYPE = 5;

    private int type;
    private String name;
    private String role;

    /**
     * No-argument constructor for subclasses and for building instances reflectively; it leaves
     * name and role null.
     */
    protected HibACE() {
    }

    public HibACE( int type, String name, String role ) {
        this.type = type;
        this.name = name;
        this.role = role;
    }

    /**
     * Takes type, name and role from reactorACE; a null reactorACE throws NullPointerException.
     */
    public HibACE( ACE reactorACE ) {
        this.type = reactorACE.getType();
        this.name = reactorACE.getName();
        this.role = reactorACE.getRole();
    }

    /**
     * Equal when type, name and role match, with two nulls counting as equal; any HibACE subclass
     * can equal another, since the assignee is not compared.
     */
    public boolean equals( Object other ) {
        if (!(other instanceof HibACE))
            return false;
        HibACE otherACE = (HibACE)other;
        if (this.getType() != otherACE.getType())
            return false;
        if (this.getName() == null) {
            if (otherACE.getName() != null)
                return false;
        } else if (!this.getName().equals(otherACE.getName()))
            return false;
        if (this.getRole() == null) {
            if (otherACE.getRole() != null)
                return false;
        } else if (!this.getRole().equals(otherACE.getRole()))
            return false;
        return true;
    }

    public int hashCode() {
        // Any null name or role gives 0. For example, name "ab", role "xyz", type 3 give 2 * 3 * 3
        // = 18. Equal objects always get equal hashes, since only compared fields are used.
        if (this.name == null || this.role == null) return 0;
        else return this.name.length() * this.role.length() * this.type;
    }

    /**
     * Get the access type.
     * @return One of the predefined types: USER_TYPE, TITLE_TYPE or GROUP_TYPE
     */
    public int getType() {
        return type;
    }

    /**
     * Set the access type.
     * @param newType One of the predefined types: USER_TYPE, TITLE_TYPE or GROUP_TYPE
     */
    public void setType( int newType ) {
        type = newType;
    }

    /**
    * Get the name of the person or group
    * @return The name
    */
    public String getName() {
        return name;
    }

    /**
    * Set the name of the person or group
    * @param newName The name
    */
    public void setName( String newName ) {
        name = newName;
    }

    /**
    * Get the role of the person or group.
    * @return The role.
    */
    public String getRole() {
        return role;
    }

    /**
    * Set the role of the person or group.
    * @param newRole The role.
    */
    public void setRole( String newRole ) {
        role = newRole;
    }

    public boolean isUser() {
        return type == USER_TYPE;
    }

    public boolean isTitle() {
        return type == TITLE_TYPE;
    }

    public boolean isGroup() {
        return type == GROUP_TYPE;
    }

    /**
    * Return true if this ACE has the same property values as other.
    * @param other The ACE to compare with.
    * @return Whether other has the same property values as this ACE.
    */
    public boolean sameAs( HibACE other ) {
        if ( other == null ) {
            return false;
        }
        if ( type != other.type ) {
            return false;
        } else if ( name == null ) {
            if ( other.name != null ) {
                return false;
            }
        } else if ( !name.equals( other.name ) ) {
            return false;
        }
        if ( role == null ) {
            if ( other.role != null ) {
                return false;
            }
        } else if ( !role.equals( other.role ) ) {
            return false;
        }
        return true;
    }

    /**
    * Return true if this ACE has the same property values as other, ignoring
    * unspecified types and null values on either side.
    * @param other The ACE to compare with.
    * @return Whether other matches this ACE on all values set in both.
    */
    public boolean equalsIgnoreNull( HibACE other ) {
        // UNSPECIFIED_TYPE on either side acts as a wildcard for the type. A null other throws
        // NullPointerException here, unlike sameAs.
        if ( type != UNSPECIFIED_TYPE  &&  other.type != UNSPECIFIED_TYPE ) {
            if ( type != other.type ) {
                return false;
            }
        }
        // A null name on either side matches any name; the same rule holds for role below.
        if ( name != null  &&  other.name != null ) {
            if ( !name.equals( other.name ) ) {
                return false;
            }
        }
        if ( role != null  &&  other.role != null ) {
            if ( !role.equals( other.role ) ) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return "HibACE: type " + type + ", name '" + name + "', role '" + role;
    }

}
