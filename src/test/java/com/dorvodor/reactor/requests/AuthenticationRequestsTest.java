package com.dorvodor.reactor.requests;

import static com.dorvodor.reactor.requests.RequestRoundTrip.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Log in and log out through their XML and back. */
public class AuthenticationRequestsTest {

    @Test
    public void login() throws Exception {
        Login l = new Login();
        l.setUsername("ann");
        // The spaces around the password must come back as sent.
        l.setPassword(" s3cret ");
        params(l, new Login());
        LoginResponse r = new LoginResponse();
        // characters XML must escape come back as they were sent
        r.setAuthToken("a&b<c>");
        r.setTokenExpiration("2030-01-01 00:00");
        LoginResponse back = (LoginResponse) response(l, r);
        assertEquals("a&b<c>", back.getAuthToken());
        assertEquals("2030-01-01 00:00", back.getTokenExpiration());
    }

    @Test
    public void logout() throws Exception {
        Logout l = new Logout("t", "old");
        params(l, new Logout());
        response(l, new LogoutResponse());
    }
}
