package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.Constants;
import com.dorvodor.reactor.ReactorEvent;

import java.io.Serializable;
import java.util.Date;

/**
  *
  * Used to schedule an event based on time.  Each event has distinct properties.
  *
  */
public class TimerSpec implements Serializable, Cloneable {

    protected Date scheduleDate;
    protected String scheduleExpression;
    protected String repeatExpression;
    protected int repeatCount = 0;
    protected Date endDate;
    protected String endExpression;
    protected String calendar;
    protected String description;
    protected ReactorEvent event;

    /**
    * Retrieves the date to schedule the event.  One of scheduleDate or scheduleExpression must be set.
    * @return Scheduled date for the event.
    * @see #setScheduleDate
    */
    public Date getScheduleDate() {
        return scheduleDate;
    }

    /**
    * Sets the date to schedule the event.  One of scheduleDate or scheduleExpression must be set.
    * @param scheduleDate for the event.
    * @see #getScheduleDate
    */
    public void setScheduleDate( Date scheduleDate ) {
        this.scheduleDate = scheduleDate;
        // A null date leaves scheduleExpression as it was, so clearing the date never clears both
        // schedule sources at once.
        if ( scheduleDate == null ) {
            return;
        }
        // Setting a date drops any expression, so at most one schedule source is ever non-null
        // through these setters.
        scheduleExpression = null;
    }

    /**
    * Retrieves an expression (e.g. cron expression) for calculating the schedule date of the event.
    * One of scheduleDate or scheduleExpression must be set.
    * @return Expression for calculating the schedule date of the event.
    * @see #setScheduleExpression
    */
    public String getScheduleExpression() {
        return scheduleExpression;
    }

    /**
    * Sets an expression (e.g. cron expression) for calculating the schedule date of the event.
    * One of scheduleDate or scheduleExpression must be set.
    * @param scheduleExpression Expression for calculating the schedule date of the event.
    * @see #getScheduleExpression
    */
    public void setScheduleExpression( String scheduleExpression ) {
        this.scheduleExpression = scheduleExpression;
        // A null expression leaves scheduleDate untouched, mirroring setScheduleDate.
        if ( scheduleExpression == null ) {
            return;
        }
        // Setting an expression drops any fixed date, keeping the two schedule sources mutually
        // exclusive.
        scheduleDate = null;
    }

    /**
    * Retrieves an expression (e.g. cron expression) for calculating the recurrence, if any, for the event.
    * @return Expression for calculating the repeat interval for the event.
    * @see #setRepeatExpression
    */
    public String getRepeatExpression() {
        return repeatExpression;
    }

    /**
    * Sets an expression (e.g. cron expression) for calculating the recurrence, if any, for the event.  If the
    * event is recurring, repeatCount indicates the number of recurrences or -1 for recurring indefinitely.
    * @param repeatExpression Expression for calculating the repeat interval for the event.
    * @see #getRepeatExpression
    */
    public void setRepeatExpression( String repeatExpression ) {
        this.repeatExpression = repeatExpression;
    }

    /**
     * Retrieves the number of recurrences of the event, that is, if the event should
     * be scheduled more than once, and if so, how many times after the intial occurrence.
     * Currently, if endDate is specified, repeatCount must be -1 (repeat indefinitely).
     * @return The number of recurrences for the event.
     * @see #setRepeatCount
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
    * Sets the number of recurrences of the event, that is, if the event should
    * be scheduled more than once, and if so, how many times after the intial occurrence.
    * Currently, if endDate is specified, repeatCount must be -1 (repeat indefinitely).
    * @param repeatCount The number of recurrences for the event.
    * @see #getRepeatCount
    */
    public void setRepeatCount( int repeatCount ) {
        this.repeatCount = repeatCount;
        // Zero and negative counts, including -1 for indefinite repeats, keep any end date or end
        // expression.
        if ( repeatCount <= 0 ) {
            return;
        }
        // A positive count is a fixed number of repeats, so no end bound may remain alongside it.
        endDate = null;
        endExpression = null;
    }

    /**
    * Retrieves the end date of the final repeat of an event that is repeating indefinitely.
    * Currently, if endDate is specified, repeatCount must be -1 (repeat indefinitely).
    * @return The date of the last repeat of this event.
    * @see #setEndDate
    */
    public Date getEndDate() {
        return endDate;
    }

    /**
    * Sets the end date of the final repeat of an event that is repeating indefinitely.
    * Currently, if endDate is specified, repeatCount must be -1 (repeat indefinitely).
    * @param endDate Date of the last repeat of this event.
    * @see #getEndDate
    */
    public void setEndDate( Date endDate ) {
        this.endDate = endDate;
        // A null end date changes nothing else; repeatCount and endExpression stay as they were.
        if ( endDate == null ) {
            return;
        }
        // An end date forces repeatCount to -1 and drops endExpression, so only one end bound is
        // kept.
        repeatCount = -1;
        endExpression = null;
    }

    /**
    * Retrieves the expression from which the end date of the event can be calculated.  If endExpression is specified,
    * repeatCount must be -1 (repeat indefinitely).
    * @return Expression for calculating the end date of the last repeat of this event.
    * @see #setEndExpression
    */
    public String getEndExpression() {
        return endExpression;
    }

    /**
    * Sets the expression from which the end date of the final repeat of an event that is repeating
    * indefinitely can be calculated.
    * Currently, if endExpression is specified, repeatCount must be -1 (repeat indefinitely).
    * @param endExpression Expression for calculating the end date of the last repeat of this event.
    * @see #getEndExpression
    */
    public void setEndExpression( String endExpression ) {
        this.endExpression = endExpression;
        // A null end expression changes nothing else, mirroring setEndDate.
        if ( endExpression == null ) {
            return;
        }
        // An end expression forces repeatCount to -1 and drops endDate, so only one end bound is
        // kept.
        repeatCount = -1;
        endDate = null;
    }

    /**
    * Retrieves the calendar to use in calculating the schedule date for this event.
    * @return Calendar used to schedule this event.
    * @see #setCalendar
    */
    public String getCalendar() {
        return calendar;
    }

    /**
    * Sets the calendar to use in calculating the schedule date for this event.
    * @param calendar Calendar used to schedule this event.
    * @see #getCalendar
    */
    public void setCalendar( String calendar ) {
        this.calendar = calendar;
    }

    /**
    * Retrieves the description of this TimerSpec.
    * @return Description of the timer spec.
    * @see #setDescription
    */
    public String getDescription() {
        return description;
    }

    /**
    * Sets the description of this TimerSpec.
    * @param description Description of the timer spec.
    * @see #getDescription
    */
    public void setDescription( String description ) {
        this.description = description;
    }

    /**
    * Retrieves the ReactorEvent templating the event to be generated at schedule time.
    * @return The ReactorEvent templating the generated event.
    * @see #setEvent
    */
    public ReactorEvent getEvent() {
        return event;
    }

    /**
    * Sets the ReactorEvent templating the event to be generated at schedule time.
    * @param event The ReactorEvent templating the generated event.
    * @see #getEvent
    */
    public void setEvent( ReactorEvent event ) {
        this.event = event;
    }

    /**
     * Field-by-field value comparison; two nulls count as equal, a null against a non-null does
     * not. Objects of different runtime classes are never the same, even when every field matches.
     */
    public boolean sameAs( TimerSpec other ) {
        if ( other == null ) {
            return false;
        }
        if (!getClass().equals(other.getClass())) {
            return false;
        }
        // Compare scheduleDate
        if ( scheduleDate != null ) {
            if ( !scheduleDate.equals( other.scheduleDate ) ) {
                return false;
            }
        } else {
            if ( other.scheduleDate != null ) {
                return false;
            }
        }
        // Compare scheduleExpression
        if ( scheduleExpression != null ) {
            if ( !scheduleExpression.equals( other.scheduleExpression ) ) {
                return false;
            }
        } else {
            if ( other.scheduleExpression != null ) {
                return false;
            }
        }
        // Compare repeatExpression
        if ( repeatExpression != null ) {
            if ( !repeatExpression.equals( other.repeatExpression ) ) {
                return false;
            }
        } else {
            if ( other.repeatExpression != null ) {
                return false;
            }
        }
        // Compare repeatCount
        if ( repeatCount != other.repeatCount ) {
            return false;
        }
        // Compare endDate
        if ( endDate != null ) {
            if ( !endDate.equals( other.endDate ) ) {
                return false;
            }
        } else {
            if ( other.endDate != null ) {
                return false;
            }
        }
        // Compare endExpression
        if ( endExpression != null ) {
            if ( !endExpression.equals( other.endExpression ) ) {
                return false;
            }
        } else {
            if ( other.endExpression != null ) {
                return false;
            }
        }
        // Compare calendar
        if ( calendar != null ) {
            if ( !calendar.equals( other.calendar ) ) {
                return false;
            }
        } else {
            if ( other.calendar != null ) {
                return false;
            }
        }
        // Compare description
        if ( description != null ) {
            if ( !description.equals( other.description ) ) {
                return false;
            }
        } else {
            if ( other.description != null ) {
                return false;
            }
        }
        // Compare event
        if ( event != null ) {
            // The event is compared with its own sameAs, not equals, so event values decide the
            // result.
            if ( !event.sameAs( other.event ) ) {
                return false;
            }
        } else {
            if ( other.event != null ) {
                return false;
            }
        }
        // Values are the same
        return true;
    }
    /**
    * Creates a copy of this TimerSpec.
    * @return TimerSpec that is a copy of this TimerSpec.
    * @see #copy
    */
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so the result is always a plain TimerSpec even when called on a
        // subclass, and no exception is ever thrown.
        return copy();
    }

    /**
     * Dates are rebuilt from their millisecond time and the event is copied through its own copy,
     * so changing the copy's dates does not reach this object. Fields are assigned directly,
     * bypassing the setters' clearing rules, so the copy holds exactly the same combination of
     * values.
     */
    public TimerSpec copy() {
        TimerSpec aCopy = new TimerSpec();
        // Copy calendar
        if ( calendar != null ) {
            aCopy.calendar = new String( this.calendar );
        }
        // Copy description
        if ( description != null ) {
            aCopy.description = new String( this.description );
        }
        // Copy endDate
        if ( endDate != null ) {
            aCopy.endDate = new Date( this.endDate.getTime() );
        }
        // Copy endExpression
        if ( endExpression != null ) {
            aCopy.endExpression = new String( this.endExpression );
        }
        // Copy event
        if ( this.event != null ) {
            aCopy.event = this.event.copy();
        }
        // Copy repeatCount
        aCopy.repeatCount = repeatCount;
        // Copy repeatExpression
        if ( repeatExpression != null ) {
            aCopy.repeatExpression = new String( this.repeatExpression );
        }
        // Copy scheduleDate
        if ( scheduleDate != null ) {
            aCopy.scheduleDate = new Date( this.scheduleDate.getTime() );
        }
        // Copy scheduleExpression
        if ( scheduleExpression != null ) {
            aCopy.scheduleExpression = new String( this.scheduleExpression );
        }
        // Return copy
        return aCopy;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // description is left out of this text even though sameAs compares it.
        buf.append( "TimerSpec-" + Constants.LINESEP );
        buf.append( "  scheduleDate=" + scheduleDate + Constants.LINESEP );
        buf.append( "  scheduleExpression=" + scheduleExpression + Constants.LINESEP );
        buf.append( "  repeatExpression=" + repeatExpression + Constants.LINESEP );
        buf.append( "  repeatCount=" + repeatCount + Constants.LINESEP );
        buf.append( "  endDate=" + endDate + Constants.LINESEP );
        buf.append( "  endExpression=" + endExpression + Constants.LINESEP );
        buf.append( "  calendar=" + calendar + Constants.LINESEP );
        buf.append( "  event=" + event );
        return buf.toString();
    }

}
