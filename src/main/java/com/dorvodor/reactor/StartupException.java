/*
 * Checked exception that carries a message and an optional wrapped Exception; toString puts the
 * wrapped exception's full stack trace after the class name and message.
 */
package com.dorvodor.reactor;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StartupException extends Exception {

    protected String    message           = null;
    protected Exception containedException = null;

    public StartupException(String message) {
        this.message = message;
    }

    public StartupException(String message, Exception e) {
        this.message = message;
        containedException = e;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {

        StringBuffer buf = new StringBuffer();

        buf.append(getClass().getName() + ": " + message);

        // Only when a cause came through the two-argument constructor is its stack trace printed
        // into a StringWriter and added, each part on its own line.
        if (containedException != null) {

            buf.append(Constants.LINESEP);
            buf.append("The wrappeded Exception is: ");

            StringWriter stringWriter = new StringWriter();

            containedException.printStackTrace(new PrintWriter(stringWriter));

            buf.append(Constants.LINESEP);
            buf.append(stringWriter.toString());
        }

        return buf.toString();
    }
}
