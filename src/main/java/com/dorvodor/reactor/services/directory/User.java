package com.dorvodor.reactor.services.directory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A user of the organisation's directory: the user id, the name, the e-mail
 * address, and the titles and groups the user holds (the names ACEs of those
 * types give).
 */
public class User implements Serializable {

    private String userId;
    private String name;
    private String email;
    private List titles = new ArrayList();
    private List groups = new ArrayList();

    public User(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /** Gets the user's titles (Strings). */
    public List getTitles() {
        // Returns the live list, not a copy, so additions show in the user.
        return titles;
    }

    /** Gets the user's groups (Strings). */
    public List getGroups() {
        return groups;
    }

    /**
     * Reads a user from a user element as toXML writes it.
     *
     * @return the user, or null for a null element
     */
    public static User fromXML(Element e) {
        if (e == null)
            return null;
        // A missing child element gives a null field. Text is trimmed of surrounding white space.
        User user = new User(e.getChildTextTrim("userid"), e.getChildTextTrim("name"),
                e.getChildTextTrim("email"));
        readList(e.getChild("titles"), "title", user.titles);
        readList(e.getChild("groups"), "group", user.groups);
        return user;
    }

    /**
     * A missing list element leaves the list empty.
     */
    private static void readList(Element list, String name, List values) {
        if (list == null)
            return;
        for (Iterator i = list.getChildren(name).iterator(); i.hasNext();)
            values.add(((Element) i.next()).getTextTrim());
    }

    /**
     * Writes the user as a user element: userid, name, email, titles/title*
     * and groups/group*.
     */
    public Element toXML() {
        // Both list elements are always written, even when empty. Example: one title "a" and no
        // groups give titles/title "a" and an empty groups element, which fromXML reads back as
        // the same user.
        Element e = new Element("user");
        e.addContent(new Element("userid").setText(userId));
        e.addContent(new Element("name").setText(name));
        e.addContent(new Element("email").setText(email));
        e.addContent(writeList("titles", "title", titles));
        e.addContent(writeList("groups", "group", groups));
        return e;
    }

    private static Element writeList(String listName, String name, List values) {
        Element list = new Element(listName);
        for (Iterator i = values.iterator(); i.hasNext();)
            list.addContent(new Element(name).setText((String) i.next()));
        return list;
    }

    public String toString() {
        return "User[" + userId + ", " + name + ", " + email + ", titles=" + titles
                + ", groups=" + groups + "]";
    }
}
