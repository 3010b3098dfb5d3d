/*
 * Checked exception carrying a numeric response code, a user message looked up from Responses by
 * that code, and debug text that may end with a cause's stack trace; getResponseObj turns the code
 * and debug text into a ReactorResponse.
 */
package com.dorvodor.reactor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception thrown when a request fails.  This class can be used to
 * wrap different types of error conditions.
 */
public class FailedRequestException extends Exception {

    int code;
    String userMsg = "[no user message]";
    String debugInfo = "[no debug info]";

    public FailedRequestException(int code, String debugInfo, Throwable t) {
        super(debugInfo);
        this.code = code;
        String msg = Responses.getMessage(code);
        if (msg != null) {
            userMsg = msg;
        }
        // When debugInfo is null the placeholder stays and t's trace is not recorded; otherwise
        // the text is debugInfo, a line separator, then the trace, if any.
        if (debugInfo != null) {
            this.debugInfo = ""
                + (debugInfo != null ? debugInfo + Constants.LINESEP : "")
                + (t != null ? stackTrace(t) : "");
        }
    }

    public FailedRequestException(int code, String debugInfo) {
        this (code, debugInfo, null);
    }

    public FailedRequestException(int code) {
        this (code, null, null);
    }

    public ReactorResponse getResponseObj() {
        return new ReactorResponse(code, debugInfo);
    }

    @Override
	public String toString() {
        // With no message for the code and no debug text, code 5 prints as 5 [no user message]:
        // [no debug info].
        return code + " " + userMsg + ": " + debugInfo;
    }


    public int getCodeNumber() {
        return code;
    }

    public String getUserMessage() {
        return userMsg;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    private static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
