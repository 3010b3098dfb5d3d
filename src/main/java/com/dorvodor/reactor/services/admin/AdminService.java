package com.dorvodor.reactor.services.admin;

import com.dorvodor.reactor.services.LocalService;

/**
 * The local interface of the AdminService EJB.
 */
public interface AdminService extends LocalService {
}
