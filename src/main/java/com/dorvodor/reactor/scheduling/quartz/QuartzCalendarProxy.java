package com.dorvodor.reactor.scheduling.quartz;

import org.quartz.Calendar;
import org.quartz.impl.calendar.BaseCalendar;

/**
 * A Quartz calendar sent with <code>timer_add_calendar</code> and
 * <code>timer_remove_calendar</code>: the calendar it wraps, with the name
 * timers give it and whether it replaces a calendar of that name.
 */
public class QuartzCalendarProxy extends BaseCalendar {

    /**
     * Triggers refer to this calendar by name through setCalendarName.
     */
    private String calendarName;
    private boolean replaceExistingCalendar;

    /**
     * @param calendar the calendar that decides which times are included
     */
    public QuartzCalendarProxy(String calendarName, Calendar calendar, boolean replaceExistingCalendar) {
        // With no exclusions of its own, this calendar includes a time only when the wrapped base
        // calendar includes it.
        super(calendar);
        this.calendarName = calendarName;
        this.replaceExistingCalendar = replaceExistingCalendar;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public boolean getReplaceExistingCalendar() {
        return replaceExistingCalendar;
    }
}
