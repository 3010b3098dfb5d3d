package com.dorvodor.reactor.services.authentication;

import com.dorvodor.reactor.services.LocalService;

/**
 * The local interface of the AuthenticationService EJB.
 */
public interface AuthenticationService extends LocalService {
}
