/*
 * Turns a wrapped Throwable into its printed stack trace text, produced fresh on each toString
 * call.
 */
package com.dorvodor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace {
    private Throwable th;

    private StackTrace() {
    }

    public StackTrace(Throwable th) {
        this.th = th;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringWriter sw = new StringWriter();
        // Printing goes into an in-memory buffer, so nothing reaches standard error.
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
