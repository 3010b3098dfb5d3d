package com.dorvodor.reactor.services.processCommand;

import com.dorvodor.reactor.services.LocalService;

/**
 * The local interface of the ProcessCommandService EJB.
 */
public interface ProcessCommandService extends LocalService {
}
