package com.dorvodor.reactor.services.timer;

import com.dorvodor.reactor.services.LocalServiceWrapper;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceLookupException;

/**
 * TimerServiceWrapper, used to make calls transparently to the TimerService, either directly on the bean or
 * through its EJB home, based on the deployment type.
 */
public class TimerServiceWrapper extends LocalServiceWrapper {

    public TimerServiceWrapper() throws ServiceLookupException {
        super("TimerService");
    }

    protected ServiceBean createBean() {
        // Every bean made here shares TimerServiceBean's one static handler.
        return new TimerServiceBean();
    }
}
