/*
 * Exercises the authentication, directory and admin services over a TestDatabase created once for
 * the class and dropped after it. JVMReactorProxy logs in and sends its requests through the front
 * desk, which checks tokens. ServiceRequestObj.send addresses a named service directly and carries
 * no token. The tests expect users ann and bob to exist, each with a password equal to the user
 * name.
 */
package com.dorvodor.reactor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.PingLsBpm;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.JVMReactorProxy;
import com.dorvodor.reactor.client.ReactorProxyException;
import com.dorvodor.reactor.requests.GetUser;
import com.dorvodor.reactor.services.authentication.AuthToken;
import com.dorvodor.reactor.services.directory.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin, authentication and directory services, reached as a client in
 * this JVM reaches them.
 */
public class ServicesTest {

    private static TestDatabase database;

    @BeforeClass
    public static void createDatabase() throws Exception {
        database = new TestDatabase();
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        database.drop();
    }

    /**
     * Sends authentication_get_login_info straight to AuthenticationService with a null user, so
     * the token parameter is the only credential.
     */
    private static ServiceResponseObj loginInfo(String token) {
        ServiceRequestObj request = new ServiceRequestObj("authentication_get_login_info", null);
        request.setParameter("authentication_token", token);
        return request.send("AuthenticationService");
    }

    @Test
    public void aLoginGivesATokenUntilLogout() throws Exception {
        JVMReactorProxy proxy = new JVMReactorProxy();
        String token = proxy.login("ann", "ann");
        assertNotNull(token);
        assertEquals(token, proxy.getAuthToken());
        // The token's details come back as an AuthToken under the return value "token". Right
        // after login its expiration must lie in the future.
        AuthToken info = (AuthToken) loginInfo(token).getReturnValue("token", AuthToken.class);
        assertEquals("ann", info.getUserName());
        assertTrue(info.getExpiration().getTime() > System.currentTimeMillis());
        proxy.logout();
        // After logout the same token answers 420, the same code as a token that never existed.
        assertEquals(420, loginInfo(token).getCodeNumber());
        assertEquals(420, loginInfo("no such token").getCodeNumber());
    }

    /** Only a login passes the front desk without a token; any other request needs a valid one. */
    @Test
    public void aRequestWithoutAValidTokenIsRefused() throws Exception {
        JVMReactorProxy proxy = new JVMReactorProxy();
        GetUser get = new GetUser();
        get.setUserId("bob");
        // The request is refused with 410 both without a token and with an unknown one. It passes
        // once a token from bob's own login is set.
        assertEquals(410, proxy.handleRequest(get).getCodeNumber());
        get.setAuthToken("no such token");
        assertEquals(410, proxy.handleRequest(get).getCodeNumber());
        get.setAuthToken(proxy.login("bob", "bob"));
        assertEquals(200, proxy.handleRequest(get).getCodeNumber());
    }

    @Test
    public void aWrongPasswordOrUnknownUserFailsToLogIn() throws Exception {
        String[][] attempts = {{"ann", "bob"}, {"nobody", "nobody"}};
        for (int i = 0; i < attempts.length; i++) {
            try {
                new JVMReactorProxy().login(attempts[i][0], attempts[i][1]);
                fail(attempts[i][0]);
            } catch (ReactorProxyException e) {
                // A wrong password and an unknown user both give 411 through
                // ReactorProxyException, so the code alone does not tell them apart.
                assertEquals(411, e.getResponseCodeNbr());
            }
        }
    }

    @Test
    public void theDirectoryGivesUsersAndTheirAddresses() throws Exception {
        JVMReactorProxy proxy = new JVMReactorProxy();
        proxy.login("ann", "ann");
        User bob = proxy.getUser("bob");
        assertEquals("bob@example.com", bob.getEmail());
        assertTrue(bob.getGroups().contains("managers"));
        GetUser unknown = new GetUser(proxy.getAuthToken());
        unknown.setUserId("nobody");
        // An unknown user id comes back as code 420 rather than as an exception from
        // handleRequest.
        assertEquals(420, proxy.handleRequest(unknown).getCodeNumber());
        // Sent directly to DirectoryService as user "policy", with no token parameter.
        ServiceRequestObj lookup = new ServiceRequestObj("directory_lookup_email", "policy");
        lookup.setParameter("username", "ann");
        assertEquals("ann@example.com", lookup.send("DirectoryService").getReturnValue("email", String.class));
    }

    @Test
    public void thePingReachesEveryServiceAndTheDatabaseAndNoLicenceIsValid() {
        assertTrue(new PingLsBpm().ping());
        // admin_check_license answers 430 here, which the test takes to mean there is no valid
        // licence.
        assertEquals(430, new ServiceRequestObj("admin_check_license", null).send("AdminService").getCodeNumber());
    }
}
