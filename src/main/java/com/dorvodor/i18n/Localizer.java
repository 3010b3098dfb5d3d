package com.dorvodor.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized messages in resource bundles. These calls sit inside
 * error handling, so a missing bundle or key gives the key itself rather than
 * an exception.
 */
public class Localizer {

    /**
     * @return the message of the key in the bundle, or the key when there is none
     */
    public static String localize(String bundleName, String key) {
        try {
            // MissingResourceException covers both a missing bundle and a missing key; a null
            // bundle name or key still throws NullPointerException.
            return ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * @return the message of the key with <code>{n}</code> replaced by the
     *         n-th parameter (see <code>MessageFormat</code>)
     */
    public static String localizeWithParams(String bundleName, String key, Object... params) {
        // The message is a MessageFormat pattern, so a literal apostrophe must be doubled in the
        // bundle.
        return MessageFormat.format(localize(bundleName, key), params);
    }
}
