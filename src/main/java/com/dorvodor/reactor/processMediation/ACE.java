package com.dorvodor.reactor.processMediation;

import java.io.Serializable;

/**
 * An access control entry: a user, title or group (the name) and the role
 * it holds.
 */
public class ACE implements Serializable {

    /** Access control type that is not set unspecified */
    public static final int UNSPECIFIED_TYPE = 2;
    /** Access control type where entry is a user in the LIMS */
    public static final int USER_TYPE = 3;
    /** Access control type where entry is a title (possessed with USER_TYPE entries) */
    public static final int TITLE_TYPE = 4;
    /** Access control type where entry is a group in the LIMS */
    public static final int GROUP_TYPE = 5;

    /**
     * One of the *_TYPE constants, which start at 2.
     */
    private int type;
    private String name;
    private String role;

    public ACE(int type, String name, String role) {
        this.type = type;
        this.name = name;
        this.role = role;
    }

    /**
     * Equal when type, name and role match, with two nulls counting as equal.
     */
    public boolean equals(Object other) {
        // Delegates to sameAs, so two null names or roles count as equal.
        return other instanceof ACE && sameAs((ACE) other);
    }

    public int hashCode() {
        // Uses only fields that equals compares, so equal ACEs hash alike; e.g. name "qa", role
        // "reader", GROUP_TYPE gives 2 * 6 * 5 = 60.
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
    * Get the name of the person or group
    * @return The name
    */
    public String getName() {
        return name;
    }

    /**
    * Get the role of the person or group.
    * @return The role.
    */
    public String getRole() {
        return role;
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
    public boolean sameAs(ACE other) {
        return other != null && type == other.type
                && (name == null ? other.name == null : name.equals(other.name))
                && (role == null ? other.role == null : role.equals(other.role));
    }

    public String toString() {
        // A null name or role shows as 'null'.
        return "ACE: type " + type + ", name '" + name + "', role '" + role + "'";
    }
}
