package com.dorvodor.reactor.requests;

import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.services.authentication.LoginAttempt;
import com.dorvodor.xml.XMLObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The two round trips of the request tests: a request through its XML (client
 * to server), and a response through its XML (server to client).
 */
public class RequestRoundTrip {

    /**
     * Short builders for the values the request tests send.
     */
    static ReactorObjectId id(String id) {
        return new ReactorObjectId(id);
    }

    static LabelPath lp(String path) throws Exception {
        return new LabelPath(path);
    }

    static ACE ace(String name) {
        return new ACE(ACE.USER_TYPE, name, "clerk");
    }

    static Process process(String id, String label) {
        Process p = new Process();
        p.setId(id);
        p.setLabel(label);
        return p;
    }

    /**
     * Writes the request as XML text, configures the fresh request from it and
     * checks that the fresh one holds the token and every parameter set on the
     * sent one (parameters left unset may come back with their defaults).
     */
    static void params(ReactorRequest sent, ReactorRequest fresh) throws Exception {
        // Goes through the text form, as over the wire.
        fresh.configureFromXML(new XMLObject(sent.toXML().toString()));
        assertEquals(sent.getAuthToken(), fresh.getAuthToken());
        // Only the sent request's parameter names are checked, so defaults the fresh one adds are
        // ignored.
        for (Iterator i = sent.getParameterNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            assertEquals(name, value(sent.getParameter(name)), value(fresh.getParameter(name)));
        }
    }

    /**
     * Writes the response as the server does and parses it as the client
     * does.
     *
     * @return the parsed response, which must be of the sent response's class
     */
    static ReactorResponse response(ReactorRequest request, ReactorResponse sent) throws Exception {
        ReactorResponse back = request.parseResponse(
                new XMLObject(request.createResponseXML(sent).toString()));
        // Both class and result code must survive the trip.
        assertEquals(sent.getClass(), back.getClass());
        assertEquals(sent.getCodeNumber(), back.getCodeNumber());
        return back;
    }

    /** A comparable form of a parameter value. */
    static Object value(Object v) {
        // Arrays become lists so equals compares their contents.
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            // Lists keep their order. Other collections become HashSets, so {R.1, R.2} equals
            // {R.2, R.1}.
            Collection values = v instanceof List ? (Collection) new ArrayList() : new HashSet();
            for (Iterator i = ((Collection) v).iterator(); i.hasNext();) {
                values.add(value(i.next()));
            }
            return values;
        }
        if (v instanceof ProcessMediationObject) {
            ProcessMediationObject o = (ProcessMediationObject) v;
            // An object becomes its class name, id and label, e.g.
            // "com.dorvodor.reactor.processMediation.Process R.1 Order 1".
            return o.getClass().getName() + " " + o.getId() + " " + o.getLabel();
        }
        if (v instanceof LoginAttempt) {
            // A login attempt becomes user name and password, e.g. "ann/ s3cret ".
            return ((LoginAttempt) v).getUsername() + "/" + ((LoginAttempt) v).getPassword();
        }
        // An ACE is compared by its text.
        return v instanceof ACE ? v.toString() : v;
    }
}
