package com.dorvodor.i18n;

import java.awt.event.KeyEvent;

/**
 * Maps virtual key names such as "VK_S" to their <code>KeyEvent</code> key codes.
 */
public class MnemonicUtil {

    /**
     * @return the key code of the named <code>KeyEvent</code> constant, or -1
     *         when there is no such key
     */
    public static int getKeyMapping(String vkName) {
        try {
            // Any public static int field of KeyEvent matches, e.g. "VK_S" gives 83; getInt(null)
            // works because the fields are static.
            return KeyEvent.class.getField(vkName).getInt(null);
        } catch (Exception e) {
            // An unknown, null or non-int name gives -1.
            return -1;
        }
    }
}
