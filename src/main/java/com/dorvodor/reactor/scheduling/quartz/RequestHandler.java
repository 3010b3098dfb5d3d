/*
 * Routes each timer request to one abstract operation per request type, leaving every operation to
 * a Quartz-based subclass. handleRequest reads the request's type and compares it with thirteen
 * fixed type names; the first exact match calls that operation and returns its response unchanged.
 * Nothing is shared between calls here, and no call order is needed, since each request is routed
 * on its type alone. Connecting and disconnecting the scheduler (init, dispose) also stays with
 * the subclass.
 */
package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.scheduling.SchedulingRequestHandler;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * A request handler on a Quartz scheduler: hands each <code>timer_*</code>
 * request to the operation of its type.
 */
public abstract class RequestHandler implements SchedulingRequestHandler {

    /**
     * @return the operation's response; 405 for an unknown request type
     */
    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        // The type is read once, and each check below compares it by exact, case-sensitive
        // equality.
        String type = request.getType();
        // Each constant goes on the left of equals, so a null type fails every check and gets the
        // 405 below instead of a NullPointerException.
        if ("timer_start".equals(type))
            return start(request);
        if ("timer_pause".equals(type))
            return pause(request);
        if ("timer_resume".equals(type))
            return resume(request);
        if ("timer_is_started".equals(type))
            return isStarted(request);
        if ("timer_add_timer".equals(type))
            return addTimer(request);
        if ("timer_remove_timer".equals(type))
            return removeTimer(request);
        if ("timer_remove_all_timers".equals(type))
            return removeAllTimers(request);
        if ("timer_pause_timer".equals(type))
            return pauseTimer(request);
        if ("timer_resume_timer".equals(type))
            return resumeTimer(request);
        if ("timer_ping".equals(type))
            return ping(request);
        if ("timer_add_calendar".equals(type))
            return addCalendar(request);
        if ("timer_get_calendar".equals(type))
            return getCalendar(request);
        if ("timer_remove_calendar".equals(type))
            return removeCalendar(request);
        // Reached for any other type, including null, which appears in the message as "null"; for
        // example "timer_stop" gives 405 "Unknown request type timer_stop".
        return new ServiceResponseObj(Responses.CODE405_BAD_REQUEST_TYPE, "Unknown request type " + type);
    }

    /**
     * Each abstract method receives the whole request and builds the full response, result code
     * included, which handleRequest passes back as is.
     */
    public abstract ServiceResponseObj start(ServiceRequestObj request);

    public abstract ServiceResponseObj pause(ServiceRequestObj request);

    public abstract ServiceResponseObj resume(ServiceRequestObj request);

    public abstract ServiceResponseObj isStarted(ServiceRequestObj request);

    /** Parameter <code>timerSpec</code>; returns <code>timerId</code>. */
    public abstract ServiceResponseObj addTimer(ServiceRequestObj request);

    /** Parameter <code>timerId</code>. */
    public abstract ServiceResponseObj removeTimer(ServiceRequestObj request);

    /**
     * Takes only the request, like every operation here; what it reads from it is up to the
     * subclass.
     */
    public abstract ServiceResponseObj removeAllTimers(ServiceRequestObj request);

    public abstract ServiceResponseObj pauseTimer(ServiceRequestObj request);

    public abstract ServiceResponseObj resumeTimer(ServiceRequestObj request);

    public abstract ServiceResponseObj ping(ServiceRequestObj request);

    /** Parameter <code>calendar</code> (a QuartzCalendarProxy). */
    public abstract ServiceResponseObj addCalendar(ServiceRequestObj request);

    /** Parameter <code>name</code>; returns <code>calendar</code>. */
    public abstract ServiceResponseObj getCalendar(ServiceRequestObj request);

    /** Parameter <code>calendar</code> (a QuartzCalendarProxy). */
    public abstract ServiceResponseObj removeCalendar(ServiceRequestObj request);
}
