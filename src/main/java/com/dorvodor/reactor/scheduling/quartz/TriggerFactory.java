package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.reactor.scheduling.basic.ExpressionFormatException;
import com.dorvodor.util.UniqueId;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

/**
 * Makes the Quartz trigger of a timer. Its expressions are cron expressions
 * (<code>CronExpression</code>): the schedule and end expressions name the
 * first time after now (after the start, for the end) they match, the repeat
 * expression the times of the repeats.
 */
public class TriggerFactory {

    /** The group of every timer's trigger; a trigger's name is its timer's id. */
    private static final String GROUP = "REACTOR_TRIGGERS";

    /**
     * @return a trigger under a new name in group REACTOR_TRIGGERS: one-shot
     *         (a SimpleTrigger) at the timer's start when it has no repeat
     *         expression or no repeats (<code>repeatCount</code> 0), else a
     *         CronTrigger of the repeat expression from the start, ending at the
     *         end date or expression, or after <code>repeatCount</code> repeats
     * @throws ExpressionFormatException when an expression does not parse
     */
    public static Trigger createTrigger(TimerSpec timer, Date now) throws ExpressionFormatException {
        // A new name on every call, so the same timer can be scheduled more than once.
        String name = UniqueId.getId();
        Date start = timer.getScheduleDate();
        // An explicit schedule date wins over the schedule expression.
        if (start == null && timer.getScheduleExpression() != null)
            start = parse(timer.getScheduleExpression()).getNextValidTimeAfter(now);
        // When neither the date nor the expression gives a time, the trigger fires at now.
        if (start == null)
            start = now;
        Date end = timer.getEndDate();
        // The end expression is matched after the start, not after now, so the end never precedes
        // the start.
        if (end == null && timer.getEndExpression() != null)
            end = parse(timer.getEndExpression()).getNextValidTimeAfter(start);

        Trigger trigger;
        // A negative repeat count is not 0, so it gives a cron trigger bounded only by the end
        // date or expression.
        if (timer.getRepeatExpression() == null || timer.getRepeatCount() == 0) {
            trigger = new SimpleTrigger(name, GROUP, start);
        } else {
            CronTrigger cron = new CronTrigger(name, GROUP);
            cron.setCronExpression(parse(timer.getRepeatExpression()));
            cron.setStartTime(start);
            if (timer.getRepeatCount() > 0) {
                // the first firing and repeatCount repeats: the last is the end
                List times = TriggerUtils.computeFireTimes(cron, null, timer.getRepeatCount() + 1);
                end = (Date) times.get(times.size() - 1);
            }
            trigger = cron;
        }
        // A null end leaves the trigger without an end time.
        trigger.setEndTime(end);
        trigger.setCalendarName(timer.getCalendar());
        trigger.setDescription(timer.getDescription());
        return trigger;
    }

    private static CronExpression parse(String expression) throws ExpressionFormatException {
        try {
            return new CronExpression(expression);
        } catch (ParseException e) {
            // The original ParseException is kept as the cause.
            throw new ExpressionFormatException("Not a cron expression: " + expression, e);
        }
    }
}
