/*
 * Handles login, token lookup and logout. Login checks the user directory and, inside a Hibernate
 * session from inSession, stores a new AuthToken. The other two request types load that token by
 * its string and either return it or expire it. Tokens live only in the database, and every type
 * names the token string with the same authentication_token parameter.
 */
package com.dorvodor.reactor.services.authentication;

import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.directory.UserDirectory;
import com.dorvodor.util.UniqueId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.sf.hibernate.Session;

/**
 * The AuthenticationService: logs users of the user directory in, giving
 * them a token kept in the database, tells whose a token is, and logs out.
 */
public class AuthenticationServiceBean extends ServiceBean {

    /** How long a token lasts: eight hours */
    public static final long TOKEN_LIFETIME = 8 * 60 * 60 * 1000L;

    private static final String TOKEN_PARM = "authentication_token";

    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        String type = request.getType();
        if ("authentication_login".equals(type)) {
            return login((LoginAttempt) request.getParameter("login", LoginAttempt.class));
        }
        // A token that is not a String is logged by getParameter and treated as missing, which
        // gives 404 below. Unknown types get 405 first, whatever the token is.
        final String token = (String) request.getParameter(TOKEN_PARM, String.class);
        final boolean logout = "authentication_logout".equals(type);
        if (!logout && !"authentication_get_login_info".equals(type)) {
            return new ServiceResponseObj(Responses.CODE405_BAD_REQUEST_TYPE, "Unknown request type " + type);
        }
        if (token == null) {
            return new ServiceResponseObj(Responses.CODE404_BAD_PARAMETERS, "No " + TOKEN_PARM + " given");
        }
        return inSession(new SessionWork() {
            public ServiceResponseObj run(Session session) throws Exception {
                AuthToken authToken = (AuthToken) session.get(AuthToken.class, token);
                Date now = new Date();
                // A token whose expiration is not after now is invalid. So one expiring at this
                // very moment, or one logged out earlier, gets 420.
                if (authToken == null || !authToken.getExpiration().after(now)) {
                    return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No valid token " + token);
                }
                ServiceResponseObj response = new ServiceResponseObj();
                if (logout) {
                    // Logging out moves the expiration to now instead of deleting the row. The
                    // change is flushed when inSession commits the 200 response.
                    authToken.setExpiration(now);
                } else {
                    response.setReturnValue("token", authToken);
                }
                return response;
            }
        });
    }

    /**
     * Checks the attempt against the user directory and stores a new token,
     * returned with its expiration; 411 for an unknown user or a wrong
     * password.
     */
    private ServiceResponseObj login(final LoginAttempt attempt) {
        if (attempt == null) {
            return new ServiceResponseObj(Responses.CODE404_BAD_PARAMETERS, "No login given");
        }
        // A wrong password fails before any session is opened, so a failed login never reaches the
        // database.
        if (!UserDirectory.checkPassword(attempt.getUsername(), attempt.getPassword())) {
            return new ServiceResponseObj(Responses.CODE411_LOGIN_FAILED, "Wrong user name or password for " + attempt.getUsername());
        }
        return inSession(new SessionWork() {
            public ServiceResponseObj run(Session session) throws Exception {
                // The expiration is now plus TOKEN_LIFETIME, 28,800,000 ms. For example, a login
                // at 09:00 yields a token valid until 17:00.
                AuthToken token = new AuthToken(UniqueId.getId(), attempt.getUsername(),
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
                session.save(token);
                SimpleDateFormat format = new SimpleDateFormat(Process.DATE_FORMAT);
                format.setTimeZone(TimeZone.getTimeZone(Process.DATE_TIMEZONE));
                ServiceResponseObj response = new ServiceResponseObj();
                // The token string is returned under the same name that later requests must pass
                // it in. Its expiration is returned as text, formatted with Process.DATE_FORMAT
                // and DATE_TIMEZONE.
                response.setReturnValue(TOKEN_PARM, token.getToken());
                response.setReturnValue("token_expiration", format.format(token.getExpiration()));
                return response;
            }
        });
    }
}
