/*
 * Checks how ServiceResponseObj maps codes to messages, builds debug info from a throwable and
 * stores typed return values. It also checks ServiceRequestObj parameters and what sending to an
 * unknown service name returns. Each test builds its own objects and shares no state.
 */
package com.dorvodor.reactor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvodor.reactor.Responses;

import org.junit.Test;

public class ServiceResponseObjTest {

    @Test
    public void codesCarryTheMessagesOfResponses() {
        ServiceResponseObj ok = new ServiceResponseObj();
        assertFalse(ok.failed());
        assertEquals("OK", ok.getMessage());
        ServiceResponseObj r = new ServiceResponseObj(430);
        assertTrue(r.failed());
        // Code 430 counts as failed and carries the message Responses.MESSAGE421.
        assertEquals(Responses.MESSAGE421, r.getMessage());
        r.setCodeNumber(420);
        // A new code replaces the message, while a later setMessage overrides it.
        assertEquals("Not Found", r.getMessage());
        r.setMessage("gone");
        assertEquals("gone", r.getMessage());
    }

    @Test
    public void debugInfoJoinsTextAndStackTrace() {
        ServiceResponseObj r = new ServiceResponseObj(500, "broken:", new IllegalStateException("why"));
        assertTrue(r.getDebugInfo().startsWith("broken:"));
        assertTrue(r.getDebugInfo().contains("IllegalStateException: why"));
        // The cast selects the constructor that takes a Throwable, and with null the response has
        // no debug info at all.
        assertNull(new ServiceResponseObj(500, (Throwable) null).getDebugInfo());
    }

    @Test
    public void returnValuesAreTypedAndANullRemovesOne() {
        ServiceResponseObj r = new ServiceResponseObj();
        r.setReturnValue("token", "abc");
        assertEquals("abc", r.getReturnValue("token", String.class));
        // A value stored as a String is not returned when asked for as an Integer: the typed
        // getter answers null instead of throwing.
        assertNull(r.getReturnValue("token", Integer.class));
        // Setting null removes the key rather than storing null, which leaves the map empty.
        r.setReturnValue("token", null);
        assertTrue(r.getReturnValues().isEmpty());
    }

    @Test
    public void requestsTakeNullParametersAndAnUnknownServiceIsNotFound() {
        ServiceRequestObj q = new ServiceRequestObj("anything", "ann");
        // Unlike a return value, a null parameter keeps its name in the parameter names.
        q.setParameter("id", null);
        q.setParameter("count", new Integer(3));
        assertTrue(q.getParameterNames().contains("id"));
        // The typed getter answers null when the stored value has another type.
        assertNull(q.getParameter("count", String.class));
        // Sending to a service name that does not exist answers 504 instead of throwing.
        assertEquals(504, q.send("NoSuchService").getCodeNumber());
    }
}
