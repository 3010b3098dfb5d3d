package com.dorvodor.reactor.services.directory;

import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.xml.XMLObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * The organisation's user directory as the services see it: the users file
 * named by the setting <code>directory.users.file</code> of
 * LsBpmServices.properties, a <code>users</code> element holding one
 * <code>user</code> element per user as User.toXML() writes it, plus the
 * user's <code>password</code>. The file is read once.
 */
public class UserDirectory {

    private static Log log = LogFactory.getLog(UserDirectory.class);

    /** Users by user id */
    private static Map users;
    /** Passwords by user id */
    private static Map passwords;

    /** @return the user of the id, or null when there is none */
    public static User getUser(String userId) {
        // The first call reads the users file, and later calls use the maps already read.
        load();
        return (User) users.get(userId);
    }

    /** @return whether the user exists and the password is the user's */
    public static boolean checkPassword(String userId, String password) {
        load();
        // The null check keeps a missing password from matching a user whose file entry has no
        // password element and so holds null.
        return password != null && password.equals(passwords.get(userId));
    }

    /**
     * Synchronized so concurrent first calls read the file only once.
     */
    private static synchronized void load() {
        if (users != null)
            return;
        // An IOException is logged and leaves the directory empty for good, because users is then
        // non-null and the file is never read again. Any other exception leaves users null, so the
        // next call reads the file again.
        Map readUsers = new HashMap();
        Map readPasswords = new HashMap();
        String fileName = ReactorProperties.getProperties("LsBpmServices.properties")
                .getProperty("directory.users.file");
        try {
            Element root = new XMLObject(new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8")).toElement();
            for (Iterator i = root.getChildren("user").iterator(); i.hasNext();) {
                Element e = (Element) i.next();
                User user = User.fromXML(e);
                // A later user with the same id replaces the earlier one, both user and password.
                readUsers.put(user.getUserId(), user);
                readPasswords.put(user.getUserId(), e.getChildTextTrim("password"));
            }
        } catch (IOException e) {
            log.error("Could not read the users file " + fileName, e);
        }
        users = readUsers;
        passwords = readPasswords;
    }
}
