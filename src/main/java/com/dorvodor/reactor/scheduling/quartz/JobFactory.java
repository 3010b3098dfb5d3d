package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.util.UniqueId;

import org.quartz.JobDetail;

/**
 * Makes the Quartz job of a timer.
 */
public class JobFactory {

    /**
     * @return a job, neither durable nor volatile, that delivers the timer's
     *         event (TimerJob); it holds the timer under
     *         <code>timerSpec</code>
     */
    public static JobDetail createJobDetail(TimerSpec timer) {
        // A fresh unique name for each call, so two jobs of the same timer never collide.
        JobDetail job = new JobDetail(UniqueId.getId(), "REACTOR_JOBS", TimerJob.class);
        // TimerJob reads the timer back under this exact key.
        job.getJobDataMap().put("timerSpec", timer);
        return job;
    }
}
