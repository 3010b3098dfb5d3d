package com.bridelin.workflow.scheduling;

import com.dorvodor.reactor.scheduling.SchedulingModule;
import com.dorvodor.reactor.scheduling.SchedulingRequestHandler;
import com.dorvodor.reactor.scheduling.SchedulingThreadManager;
import com.dorvodor.reactor.scheduling.quartz.BridelinRequestHandler;
import com.dorvodor.reactor.scheduling.quartz.BridelinThreadManager;
import com.bridelin.common.api.ClassVersionCache;

/**
 * This class specifies all the objects needed to integrate the Quartz API.
 * When methods in this class are invoked the correct scheduling objects are created.
 * 
 */
public class BridelinSchedulingModule implements SchedulingModule {

    /** default constructor */
    public BridelinSchedulingModule() {
        // No explicit initialization required
    }

    /**
     * @returns a new instance of BridelinThreadManager
     */
    public SchedulingThreadManager createThreadManager() {
        // Each call returns a fresh manager. Nothing is shared between calls.
        return new BridelinThreadManager();
    }

    /**
     * @returns a new instance of BridelinRequestHandler
     */
    public SchedulingRequestHandler createRequestHandler() {
        // Each call returns a fresh handler. Nothing is shared between calls.
        return new BridelinRequestHandler();
    }

    /**
     * Initializes the RCSVersion information for the ClassVersionCache
     */
    private static final String RCSVersion = ClassVersionCache
            .addClass("$Header: /usr/cvs/workflow70/src/com/bridelin/workflow/scheduling/BridelinSchedulingModule.java,v 70.0 2007/02/23 09:54:03 devuser Exp $");
}
