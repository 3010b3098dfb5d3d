package com.dorvodor.reactor.services;

import com.dorvodor.reactor.Constants;
import com.dorvodor.reactor.Responses;
import com.dorvodor.util.StackTrace;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * The answer of a service: a result code (see <code>Responses</code>), an
 * optional message and debug information, and named return values.
 */
public class ServiceResponseObj implements Serializable {

    private int codeNumber;
    private String message;
    private String debugInfo;

    /** the return values, by name; never holds null values */
    protected Map returnValues = new Hashtable();

    /**
     * The default response is 200 (OK) with no debug information.
     */
    public ServiceResponseObj() {
        this(Responses.CODE200_OK);
    }

    public ServiceResponseObj(int codeNumber) {
        this(codeNumber, (String) null);
    }

    /**
     * @param debugInfo information for the developer
     */
    public ServiceResponseObj(int codeNumber, String debugInfo) {
        this.codeNumber = codeNumber;
        this.debugInfo = debugInfo;
    }

    /**
     * The debug information is the stack trace of the throwable, if any.
     */
    public ServiceResponseObj(int codeNumber, Throwable throwable) {
        this(codeNumber, null, throwable);
    }

    /**
     * The debug information is the given text followed by the stack trace of
     * the throwable, if any.
     */
    public ServiceResponseObj(int codeNumber, String debugInfo, Throwable throwable) {
        // With "Request failed:" and an exception, the debug information is "Request failed:",
        // then Constants.LINESEP, then the stack trace. A null text gives the stack trace alone. A
        // null throwable keeps the text unchanged.
        this(codeNumber, throwable == null ? debugInfo
                : (debugInfo != null ? debugInfo + Constants.LINESEP : "")
                        + new StackTrace(throwable));
    }

    /**
     * @return true unless the code is 200 (OK)
     */
    public boolean failed() {
        // Only 200 counts as success, and inSession rolls back on every other code.
        return codeNumber != Responses.CODE200_OK;
    }

    public int getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(int codeNumber) {
        this.codeNumber = codeNumber;
    }

    /**
     * @return the message set, or else the standard message of the code
     */
    public String getMessage() {
        // Setting the message to null brings back the standard text of the code.
        return message != null ? message : Responses.getMessage(codeNumber);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    /**
     * @return the named return value, or null when it is absent or not of the
     *         given type
     */
    public Object getReturnValue(String name, Class type) {
        Object value = returnValues.get(name);
        // isInstance is false for null, so an absent name needs no separate check.
        return type.isInstance(value) ? value : null;
    }

    /**
     * Sets a return value; a null value removes it.
     */
    public void setReturnValue(String name, Object value) {
        // Hashtable rejects null values, so a null becomes a removal instead of a
        // NullPointerException.
        if (value == null) {
            returnValues.remove(name);
        } else {
            returnValues.put(name, value);
        }
    }

    public Hashtable getReturnValues() {
        // The cast holds only while returnValues is a Hashtable. Callers get the live table, not a
        // copy.
        return (Hashtable) returnValues;
    }

    public String toString() {
        return "ServiceResponseObj:[" + codeNumber + " " + getMessage()
                + (debugInfo != null ? ": " + debugInfo : "")
                + " returnValues=" + returnValues + "]";
    }
}
