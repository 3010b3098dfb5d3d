package com.dorvodor.reactor.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.xml.XMLObject;

import org.junit.Test;

/** The XML a request cannot accept: the errors a client or the server gets back. */
public class ReactorRequestTest {

    /**
     * 200 when the request accepted the XML, else the code of the failure.
     */
    static int configure(ReactorRequest request, String xml) {
        try {
            request.configureFromXML(new XMLObject(xml));
            return 200;
        } catch (FailedRequestException e) {
            return e.getCodeNumber();
        }
    }

    /**
     * The code of the parsed response, or of the failure when it could not be parsed.
     */
    static int parse(ReactorRequest request, String xml) {
        try {
            return request.parseResponse(new XMLObject(xml)).getCodeNumber();
        } catch (FailedRequestException e) {
            return e.getCodeNumber();
        }
    }

    @Test
    public void badXML() throws Exception {
        Start start = new Start("t");
        start.setProcessId(new ReactorObjectId("R.1"));
        // a request of another type
        assertEquals(405, configure(new Stop(), start.toXML().toString()));
        // a request that is not XML
        assertEquals(407, configure(new Stop(), "<reactor_request><request_type>"));
        // a response without a result code
        assertEquals(406, parse(start, "<reactor_response><return_values/></reactor_response>"));
    }

    /** A general query without a population spec asks for everything. */
    @Test
    public void aGeneralQueryWithoutAPopulationSpec() throws Exception {
        QueryGeneral general = new QueryGeneral("t");
        // Set to 1 so the element's exact text is known and can be cut out below.
        general.setPopulationSpec(1);
        QueryGeneral fresh = new QueryGeneral();
        // With the element removed, configuration must still succeed.
        assertEquals(200, configure(fresh, general.toXML().toString().replaceAll("<population-spec>1</population-spec>", "")));
        // A missing element gives 0x0FFF.
        assertEquals(Integer.valueOf(0x0FFF), fresh.getPopulationSpec());
    }

    /** The text of a request, which the logs get, shows no token. */
    @Test
    public void aRequestsTextHidesItsTokens() {
        assertFalse(new Logout("secret").toString().contains("secret"));
    }
}
