package com.dorvodor.reactor.services.timer;

import com.bridelin.workflow.scheduling.BridelinSchedulingModule;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.scheduling.SchedulingModule;
import com.dorvodor.reactor.scheduling.SchedulingRequestException;
import com.dorvodor.reactor.scheduling.SchedulingRequestHandler;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * The TimerService: hands its requests (<code>timer_*</code>) to the request
 * handler of the scheduling module.
 */
public class TimerServiceBean extends ServiceBean {

    /**
     * The one handler of this JVM, created and initialized on the first
     * request: all handlers share one scheduler, which a handler's dispose()
     * shuts down for all.
     */
    private static SchedulingRequestHandler handler;

    /**
     * Synchronized so that concurrent first requests build only one handler and one scheduler.
     */
    private static synchronized SchedulingRequestHandler getHandler() throws SchedulingRequestException {
        if (handler == null) {
            SchedulingModule module = new BridelinSchedulingModule();
            // The thread manager is started before the handler is made from the same module.
            module.createThreadManager().init();
            SchedulingRequestHandler newHandler = module.createRequestHandler();
            newHandler.init(null);
            // Set only after init succeeds, so a failed build is tried again on the next request.
            handler = newHandler;
        }
        return handler;
    }

    /**
     * @return the handler's response; 502 when the scheduler cannot be built
     */
    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        try {
            return getHandler().handleRequest(request);
        } catch (SchedulingRequestException e) {
            // Every request gets 502 until a build succeeds.
            return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED, "The scheduler could not be built:", e);
        }
    }
}
