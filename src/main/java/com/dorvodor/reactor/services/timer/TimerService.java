package com.dorvodor.reactor.services.timer;

import com.dorvodor.reactor.services.LocalService;

/**
 * The local interface of the TimerService EJB.
 */
public interface TimerService extends LocalService {
}
