package com.dorvodor.util;

import java.net.InetAddress;
import java.rmi.server.UID;

/**
 * Generates ids that are unique across hosts. Each id is the hex form of
 * the local host's IP address, followed by ":" and a java.rmi.server.UID.
 *
 */

public class UniqueId {

    private static String id = null;
    private static String hostHex = null;

    //This code is only executed once
    static {
        hostHex = null;
        try {
            // Each address byte is signed, so 128 is added to bring it into 0..255 before it is
            // turned into hex.
            byte hostIP[] = InetAddress.getLocalHost().getAddress();
            hostHex = "";
            for ( int i=0; i<hostIP.length; i++ ) {
                // Each byte gives two hex digits, so different addresses give different strings.
                String hex = Integer.toString( hostIP[i] + 128, 16 );
                hostHex += ( hex.length() == 1 ? "0" + hex : hex );
            }
            hostHex += ":";
        } catch (Exception e) { hostHex = "UnknownHost"; }
    }

    /**
     * Return a String which is unique by host.
     * @return the # generated
     *
     */
    public static String getId() {
        // The last id is kept in a shared static field, so getLastId may return an id made by
        // another thread.
        id = hostHex + new UID().toString();
        return id;
    }

    public static String getLastId() {
        return id;
    }
}
