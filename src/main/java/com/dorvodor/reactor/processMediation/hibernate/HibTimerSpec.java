package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;
import java.util.Date;

/**
 * Mapped timer spec.
 */
public class HibTimerSpec extends Persistent implements Serializable {
	/** Process on which the timer is acting. */
	private HibProcess process;
	
	/** Schedule date, if any. */
	private Date scheduleDate;
	
	/** Schedule expression, if any. */
	private String scheduleExpression;

	/** Repeat expression, if any. */
	private String repeatExpression;
	
	/** Repeat count, if any. */
	private int repeatCount = 0;
	
	/** The end date, if any. */
	private Date endDate;

	/** End expression, if any. */
	private String endExpression;
	
	/** Calendar, if any. */
	private String calendar;
	
	/** Textual description, if any. */
	private String description;
	
	/** Id of currently started timer, if any. */
	private String startedTimerId = "";

	/** Event, if any. */
	private HibReactorEvent event;
	
	/**
	 * Gets the process on which the timer is acting.
	 * 
	 * @return The process.
	 */
	public HibProcess getProcess() {
		return this.process;
	}

	/**
	 * Sets the process on which the timer is acting.
	 * 
	 * @param parent The parent process.
	 */
	public void setProcess(HibProcess parent) {
		this.process = parent;
	}

	/**
	 * Gets the schedule date, if any.
	 * 
	 * @return The schedule date, or <code>null</code> if no schedule date
	 * has been set.
	 */
	public Date getScheduleDate() {
		return this.scheduleDate;
	}

	/**
	 * Sets the schedule date.
	 * 
	 * @param scheduleDate The schedule, or <code>null</code> to unset.
	 */
	public void setScheduleDate(Date scheduleDate) {
		// A schedule date and a schedule expression exclude each other: setting one to a non-null
		// value clears the other, while setting it to null leaves the other as it was.
		this.scheduleDate = scheduleDate;
		
		// If we unset the schedule date we won't unset the expression.
		if (scheduleDate == null)
			return;
			
		// Since we've set a date, unset any schedule expression.
		this.scheduleExpression = null;
	}

	/**
	 * Gets the schedule expression, if any.
	 * 
	 * @return The schedule expression, or <code>null</code> if no schedule
	 * expression has been set.
	 */
	public String getScheduleExpression() {
		return this.scheduleExpression;
	}

	/**
	 * Sets the schedule expression.
	 * 
	 * @param scheduleExpression The schedule expression, or <code>null</code> to unset.
	 */
	public void setScheduleExpression(String scheduleExpression) {
		this.scheduleExpression = scheduleExpression;
		
		// If we unset the expression we won't unset the schedule date.
		if (scheduleExpression == null)
			return;
			
		// Since we've set an expression, unset any schedule.
		this.scheduleDate = null;
	}

	/**
	 * Gets the repeat expression, if any.
	 * 
	 * @return The repeat expression, or <code>null</code> if no repeat expression
	 * has been set.
	 */
	public String getRepeatExpression() {
		return this.repeatExpression;
	}

	/**
	 * Sets the repeat expression.
	 * 
	 * @param repeatExpression The repeat expression, or <code>null</code> to unset.
	 */
	public void setRepeatExpression(String repeatExpression) {
		this.repeatExpression = repeatExpression;
	}

	/**
	 * Gets the repeat count.
	 * 
	 * @return The repeat count.
	 */
	public int getRepeatCount() {
		return this.repeatCount;
	}
	
	/**
	 * Sets the repeat count. 
	 * 
	 * @param repeatCount The repeat count. If repeat count is greater than zero,
	 * this will cause both the end date and expression to be unset.
	 */
	public void setRepeatCount(int repeatCount) {
		// The end of a timer can be a positive repeat count, an end date or an end expression, and
		// only one of them is kept. A count of zero or less does not clear the other two.
		this.repeatCount = repeatCount;
		
		// A non-positive repeat count leaves the end date and expression as they are.
		if (repeatCount <= 0)
			return;
			
		// Unset the end date and/or expression in favor of the specified
		// repeat count.
		this.endDate = null;
		this.endExpression = null;
	}

	/**
	 * Gets the end date.
	 * 
	 * @return The end date.
	 */
	public Date getEndDate() {
		return this.endDate;
	}
	
	/**
	 * Sets the end date.
	 * 
	 * @param endDate The endDate which, if set, will cause both the repeat
	 * count and end expression to be unset.
	 */
	public void setEndDate(Date endDate) {
		// -1 marks the repeat count as unused; because it is not positive, setRepeatCount(-1)
		// would clear nothing.
		this.endDate = endDate;

		// Unsetting the end date leaves the repeat count and expression as they are.
		if (endDate == null)
			return;

		// Unset the repeat count and/or endExpression in favor of the
		// specified end date.
		this.repeatCount = -1;
		this.endExpression = null;
	}

	/**
	 * Gets the end expression.
	 * 
	 * @return The end expression.
	 */
	public String getEndExpression() {
		return this.endExpression;
	}
	
	/**
	 * Sets the end expression.
	 * 
	 * @param endExpression The endExpression which, if set, will cause both the repeat
	 * count and end date to be unset.
	 */
	public void setEndExpression(String endExpression) {
		// Same exclusion as setEndDate(): a non-null end expression sets the count to -1 and
		// clears the end date.
		this.endExpression = endExpression;
		
		// Unsetting the end expression leaves the repeat count and end date as they are.
		if (endExpression == null)
			return;

		// Unset the repeat count and/or endDate in favor of the
		// specified end expression.
		this.repeatCount = -1;
		this.endDate = null;
	}

	/**
	 * Gets the calendar.
	 * 
	 * @return A timer calendar name, or null.
	 */
	public String getCalendar() {
		return this.calendar;
	}

	/**
	 * Sets the calendar to be used with this timer.
	 * 
	 * @param calendar The timer calendar name, or null.
	 */
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}
	
	/**
	 * Gets the description.
	 * 
	 * @return A string containing the description.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description The new description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Gets the event (containing attribute data) associated with this
	 * timer spec.
	 * 
	 * @return A HibReactorEvent object, null if one hasn't been associated with this
	 * timer spec.
	 */
	public HibReactorEvent getEvent() {
		return this.event;
	}
	
	/**
	 * Sets the HibReactorEvent associated with this timer spec.
	 * 
	 * @param event The HibReactorEvent for this timer spec.
	 */
	public void setEvent(HibReactorEvent event) {
		this.event = event;
	}	
	
	/**
	 * Starts as an empty string rather than null, so string use of an unset ID does not fail with
	 * a NullPointerException.
	 */
	public String getStartedTimerId() {
		return this.startedTimerId;
	}

	public void setStartedTimerId(String startedTimerId) {
		this.startedTimerId = startedTimerId;
	}
	
	/**
	 * Description is not included in the output.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("HibTimerSpec-, ");
		buf.append("  scheduleDate=" + scheduleDate + ", ");
		buf.append("  scheduleExpression=" + scheduleExpression + ", ");
		buf.append("  repeatExpression=" + repeatExpression + ", ");
		buf.append("  repeatCount=" + repeatCount + ", ");
		buf.append("  endDate=" + endDate + ", ");
		buf.append("  endExpression=" + endExpression + ", ");
		buf.append("  calendar=" + calendar + ", ");
		buf.append("  event=" + event);
		buf.append("  startedTimerId=" + startedTimerId);
		return buf.toString();
	}

	/**
	 * The order of the setter calls matters. For example, if the source has only an end date,
	 * setEndDate() sets the copy's count to -1 and the following setEndExpression(null) changes
	 * nothing. Process and event are shared with the original, not copied.
	 */
	public HibTimerSpec duplicate() {
		HibTimerSpec t = new HibTimerSpec();
		t.setProcess(this.process);
		t.setScheduleDate(this.scheduleDate);
		t.setScheduleExpression(this.scheduleExpression);
		t.setRepeatExpression(this.repeatExpression);
		t.setRepeatCount(this.repeatCount);
		t.setEndDate(this.endDate);
		t.setEndExpression(this.endExpression);
		t.setCalendar(this.calendar);
		t.setDescription(this.description);
		t.setStartedTimerId(this.startedTimerId);
		t.setEvent(this.event);
		return t;
	}
}
