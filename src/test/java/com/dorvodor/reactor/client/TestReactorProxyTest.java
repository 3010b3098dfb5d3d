/*
 * Checks that TestReactorProxy answers each client call with the response queued for that request
 * class, and fails any call that is not the next one expected. It also checks that a
 * ReactorProxyException built from a cause alone keeps that cause and puts its message into the
 * response's debug info.
 */
package com.dorvodor.reactor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.requests.CloneInstance;
import com.dorvodor.reactor.requests.CloneInstanceResponse;
import com.dorvodor.reactor.requests.Login;
import com.dorvodor.reactor.requests.LoginResponse;
import com.dorvodor.reactor.requests.Start;
import com.dorvodor.reactor.requests.StartResponse;

import java.io.IOException;

import org.junit.Test;

/** The test double of the client API: canned replies, in order. */
public class TestReactorProxyTest {

    @Test
    public void loginThenCannedReplies() throws Exception {
        TestReactorProxy proxy = new TestReactorProxy();
        LoginResponse login = new LoginResponse();
        login.setAuthToken("tok");
        // Responses are queued in the order the calls below must be made: Login, then
        // CloneInstance, then Start.
        proxy.addRequest(Login.class, login);
        CloneInstanceResponse clone = new CloneInstanceResponse();
        clone.setInstanceId("R.7");
        proxy.addRequest(CloneInstance.class, clone);
        proxy.addRequest(Start.class, new StartResponse());

        // The token comes from the canned response, and the proxy keeps it for later requests.
        assertEquals("tok", proxy.login("ann", "pw"));
        assertEquals("tok", proxy.getAuthToken());
        // The instance id comes from the queued response, not from the arguments passed.
        assertEquals(new ReactorObjectId("R.7"), proxy.cloneInstance(new ReactorObjectId("R"), "Order 7"));
        // a request other than the next one expected fails
        try {
            // Start is queued next, so a stop request is answered with an error carrying code 500.
            proxy.stopProcess(new ReactorObjectId("R.7"));
            fail("stop was not expected");
        } catch (ReactorProxyException e) {
            assertEquals(Responses.CODE500_INTERNAL_ERROR, e.getResponseCodeNbr());
        }
    }

    @Test
    public void aCauseAloneIsTheRootCauseAndInTheResponse() {
        IOException down = new IOException("server down");
        ReactorProxyException e = new ReactorProxyException(down);
        assertSame(down, e.getRootCause());
        assertTrue(e.getReactorResponse().getDebugInfo().contains("server down"));
    }
}
