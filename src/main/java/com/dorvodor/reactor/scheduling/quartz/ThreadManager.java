package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.reactor.scheduling.SchedulingThreadManager;

/**
 * A thread manager of a Quartz scheduler.
 */
public abstract class ThreadManager implements SchedulingThreadManager {
}
