package com.dorvodor.reactor.services.directory;

import com.dorvodor.reactor.services.LocalService;

/**
 * The local interface of the DirectoryService EJB.
 */
public interface DirectoryService extends LocalService {
}
