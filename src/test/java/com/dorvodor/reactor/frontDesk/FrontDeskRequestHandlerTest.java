package com.dorvodor.reactor.frontDesk;

import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.requests.Start;

import org.junit.Test;

public class FrontDeskRequestHandlerTest {

    /** A request without a request type is turned away before the server starts. */
    @Test
    public void emptyRequestType() {
        Start request = new Start() {
            public String getRequestType() {
                return "";
            }
        };
        // The refusal comes back as a response carrying code 405, not as an exception.
        assertEquals(405, new FrontDeskRequestHandler().handleRequest(request).getCodeNumber());
    }
}
