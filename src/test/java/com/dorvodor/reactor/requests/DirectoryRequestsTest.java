/*
 * Sends the GetUser request through its XML and back. The returned user is compared by toString,
 * so a user whose titles, groups or fields are lost on the way fails the check.
 */
package com.dorvodor.reactor.requests;

import static com.dorvodor.reactor.requests.RequestRoundTrip.*;
import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.services.directory.User;

import org.junit.Test;

/** The directory's user lookup through its XML and back. */
public class DirectoryRequestsTest {

    @Test
    public void getUser() throws Exception {
        GetUser g = new GetUser("t");
        g.setUserId("ann");
        params(g, new GetUser());
        User ann = new User("ann", "Ann Lee", "ann@example.org");
        // A title and a group are added so the response has more than the constructor's fields to
        // carry.
        ann.getTitles().add("clerk");
        ann.getGroups().add("sales");
        GetUserResponse r = new GetUserResponse();
        r.setUser(ann);
        assertEquals(ann.toString(), ((GetUserResponse) response(g, r)).getUser().toString());
    }
}
