package com.dorvodor.reactor;

import com.dorvodor.xml.XMLObject;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import org.jdom.Element;

public class XMLReactorResponse extends XMLObject implements Serializable {

    /**
     * constructor - Constructs an XMLReactorResponse with the given code,
     * no return values and no debug information
     */
    public XMLReactorResponse(int code) {
        this(code, null, null);
    }

    /**
     * constructor - constructs an XMLReactorResponse based on the Exception's
     * encoded information
     */
    public XMLReactorResponse(FailedRequestException e) {
        this(e.getCodeNumber(), e.getDebugInfo(), null);
    }

    /*
     * constructor - Constructs an XMLReactorResponse with the given code, no
     * return values and that includes the full String representation of the
     * Throwable (obtained by fully printing its stack trace, including that of
     * any enclosed Exceptions) as the debug info
     */
    public XMLReactorResponse(int code, Throwable err) {
        this(code, stackTrace(err), null);
    }

    /*
     * constructor - constructs an XMLReactorResponse with no return values
     */
    public XMLReactorResponse(int code, String debugInfo) {
        this(code, debugInfo, null);
    }

    /*
     * Most generic constructor.  Constructs an XMLReactorResponse with the given code
     * number, debug information, and return values.
     */
    public XMLReactorResponse(int code, String debugInfo, Element returns) {

        // The superclass gets no element here; the response element is built below and assigned to
        // jdomElement at the end.
        super((Element)null);
        Element el = new Element("response");
        Element rc = new Element("result_code");
        Element cn = new Element("code_number");
        Element um = new Element("user_message");
        Element di = new Element("debug_info");

        cn.setText(Integer.toString(code));

        // A code with no registered message leaves user_message present but empty, so readers
        // always find the element.
        String message = Responses.getMessage(code);

        if (message != null)
            um.setText(message);

        // Debug info is set as text, which JDOM escapes on output; a null leaves debug_info
        // empty.
        if (debugInfo != null)
            di.setText(debugInfo);

        // The result_code children are always added in the order code_number, user_message,
        // debug_info.
        rc.addContent(cn);
        rc.addContent(um);
        rc.addContent(di);
        el.addContent(rc);

        // With no returns given, an empty return_values element is added, so every response has
        // that element.
        if (returns != null)
            el.addContent(returns);
        else
            el.addContent(new Element("return_values"));

        jdomElement = el;
    }

    /**
     * Prints the whole trace, including any chained causes, into a string for use as debug info.
     */
    private static String stackTrace(Throwable t) {

        StringWriter sw = new StringWriter();

        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
