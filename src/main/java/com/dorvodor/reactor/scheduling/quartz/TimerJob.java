package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.reactor.services.policyExecution.MessageSender;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The job of a timer: when its trigger fires, it queues the timer's event for
 * the policies of the event's scope process.
 */
public class TimerJob implements Job {

    private static Log log = LogFactory.getLog(TimerJob.class);

    public void execute(JobExecutionContext context) {
        // The key must match the one JobFactory uses.
        TimerSpec timer = (TimerSpec) context.getJobDetail().getJobDataMap().get("timerSpec");
        if (log.isDebugEnabled())
            log.debug("Timer fired: " + timer);
        try {
            MessageSender sender = MessageSender.getMessageSender();
            // The sender is closed even when sendEvent fails.
            try {
                sender.sendEvent(timer.getEvent());
            } finally {
                sender.close();
            }
        } catch (Exception e) {
            log.error("Could not deliver the event of timer " + timer, e);
        }
    }
}
