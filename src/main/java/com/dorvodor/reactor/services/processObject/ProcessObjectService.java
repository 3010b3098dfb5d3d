package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.services.LocalService;

/**
 * The local interface of the ProcessObjectService EJB.
 */
public interface ProcessObjectService extends LocalService {
}
