/*
 * Serializes a TimerSpec to XML. Each field becomes a process-namespace child only when non-null,
 * the description goes through the inherited helper, and an optional event element carries name,
 * source, scope reference and attributes written by PolicyOutputter. TimerSpecBuilder reads this
 * same shape back.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.TimerSpec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * Writes a TimerSpec as a process:timer_spec element. Only the values that
 * are set are written; dates are in Process.DATE_FORMAT, GMT. The event's
 * attributes are written as a policy's are.
 */
public class TimerSpecOutputter extends ObjectOutputter {

	public TimerSpecOutputter(int xmlVersion){
		super(xmlVersion);
	}

	public Element outputElement(TimerSpec timer){
		// A null timer is treated as a programming error, raised as an Error rather than a checked
		// exception.
		if (timer == null)
			throw new Error("null was passed to outputter");
		Element timerEle = new Element("timer_spec", ReactorNamespaces.PROCESS);
		addElement(timerEle, "schedule_date", format(timer.getScheduleDate()));
		addElement(timerEle, "schedule_expression", timer.getScheduleExpression());
		addElement(timerEle, "repeat_expression", timer.getRepeatExpression());
		// String.valueOf never returns null, so repeat_count is always written, e.g. a count of 0
		// gives a repeat_count element holding "0".
		addElement(timerEle, "repeat_count", String.valueOf(timer.getRepeatCount()));
		addElement(timerEle, "end_date", format(timer.getEndDate()));
		addElement(timerEle, "end_expression", timer.getEndExpression());
		addElement(timerEle, "calendar", timer.getCalendar());
		// A null description adds no element; otherwise the inherited createDescription builds it.
		if (timer.getDescription() != null)
			timerEle.addContent(createDescription(timer.getDescription()));
		ReactorEvent event = timer.getEvent();
		if (event != null) {
			Element eventEle = new Element("event", ReactorNamespaces.PROCESS);
			addElement(eventEle, "event_name", event.getEventName());
			addElement(eventEle, "event_source", event.getEventSource());
			// With no scope id, no scope_node is written, and the builder then reads a null scope.
			if (event.getScopeNodeId() != null) {
				Element scope = new Element("scope_node", ReactorNamespaces.PROCESS);
				scope.addContent(createIdReference(event.getScopeNodeId()));
				eventEle.addContent(scope);
			}
			// Attributes are delegated to PolicyOutputter, whose format the builder reads with
			// PolicyBuilder.buildAttribute.
			eventEle.addContent(new PolicyOutputter(xmlVersion).createEventAttributes(event.getEventAttributes()));
			timerEle.addContent(eventEle);
		}
		return timerEle;
	}

	/** Adds a child element in the process namespace holding the value, unless it is null. */
	private void addElement(Element parent, String name, String value) {
		// An empty string still writes an empty element, which the builder's text helper reads
		// back as null.
		if (value != null)
			parent.addContent(new Element(name, ReactorNamespaces.PROCESS).addContent(value));
	}

	private String format(Date date) {
		if (date == null)
			return null;
		// The same pattern and zone as TimerSpecBuilder.parse; a new formatter per call keeps
		// SimpleDateFormat unshared.
		SimpleDateFormat format = new SimpleDateFormat(Process.DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone(Process.DATE_TIMEZONE));
		return format.format(date);
	}
}
