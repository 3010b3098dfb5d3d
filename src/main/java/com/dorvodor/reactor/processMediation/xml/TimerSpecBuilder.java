/*
 * Builds a TimerSpec from XML. It checks the element, then takes each optional text field from the
 * process namespace, turning blanks into nulls and parsing dates with the process date format and
 * time zone. It then reads the optional event with its scope reference and its attributes, each
 * read by PolicyBuilder. Bad counts, dates or event parts all surface as
 * TimerSpecConstructionException.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.TimerSpec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * Reads a TimerSpec from a process:timer_spec element as TimerSpecOutputter
 * writes it.
 */
public class TimerSpecBuilder extends ObjectBuilder {

	public TimerSpecBuilder(int xmlVersion){
		super(xmlVersion);
	}

	public TimerSpec build(Element e) throws TimerSpecConstructionException {
		if (e == null)
			throw new TimerSpecConstructionException("element was null");
		// Only the local name is checked; the element's namespace is not.
		if (!e.getName().equals("timer_spec"))
			throw new TimerSpecConstructionException("got " + e.getName() + " instead of timer_spec");
		TimerSpec timer = new TimerSpec();
		// An absent or blank child gives null from text, and parse returns null for null, so the
		// schedule date is then left null.
		timer.setScheduleDate(parse(text(e, "schedule_date")));
		timer.setScheduleExpression(text(e, "schedule_expression"));
		timer.setRepeatExpression(text(e, "repeat_expression"));
		// Integer.parseInt turns "3" into 3, while "three" or "3.5" becomes a
		// TimerSpecConstructionException; an absent count leaves the TimerSpec default.
		String count = text(e, "repeat_count");
		try {
			// The count comes before the end bounds, whose setters reset it.
			if (count != null)
				timer.setRepeatCount(Integer.parseInt(count));
		} catch (NumberFormatException ex) {
			throw new TimerSpecConstructionException("bad repeat_count: " + count);
		}
		timer.setEndDate(parse(text(e, "end_date")));
		timer.setEndExpression(text(e, "end_expression"));
		timer.setCalendar(text(e, "calendar"));
		// The description is read from the common namespace, unlike the other fields, and an empty
		// one is left unset.
		String description = e.getChildTextTrim("description", ReactorNamespaces.REACTOR_COMMON);
		if (description != null && description.length() > 0)
			timer.setDescription(description);

		Element eventEle = e.getChild("event", ReactorNamespaces.PROCESS);
		if (eventEle != null) {
			ReactorObjectId scope = null;
			// Scope is optional; when present, its object_reference child becomes the event's
			// scope id through buildObjectId.
			Element scopeEle = eventEle.getChild("scope_node", ReactorNamespaces.PROCESS);
			try {
				if (scopeEle != null)
					scope = buildObjectId(scopeEle.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON));
				Map attributes = new HashMap();
				// Attributes sit in the policy namespace, keyed by each child's local name; a
				// repeated name keeps the last value read.
				Element attributesEle = eventEle.getChild("event_attributes", ReactorNamespaces.POLICY);
				if (attributesEle != null) {
					PolicyBuilder attributeBuilder = new PolicyBuilder(xmlVersion);
					for (Iterator i = attributesEle.getChildren().iterator(); i.hasNext();) {
						Element attribute = (Element) i.next();
						attributes.put(attribute.getName(), attributeBuilder.buildAttribute(attribute));
					}
				}
				// Name and source are null when their children are absent or blank.
				timer.setEvent(new ReactorEvent(text(eventEle, "event_name"),
						text(eventEle, "event_source"), attributes, scope));
			} catch (ProcessMediationObjectConstructionException ex) {
				// Scope and attribute failures are rewrapped so callers see one exception type;
				// only the message is kept.
				throw new TimerSpecConstructionException("bad event: " + ex.getMessage());
			}
		}
		return timer;
	}

	/** The trimmed text of the child in the process namespace, or null when absent or empty. */
	private String text(Element e, String name) {
		String text = e.getChildTextTrim(name, ReactorNamespaces.PROCESS);
		return text == null || text.length() == 0 ? null : text;
	}

	private Date parse(String date) throws TimerSpecConstructionException {
		if (date == null)
			return null;
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, unshared;
		// the zone matches TimerSpecOutputter.format, so a written date reads back as the same
		// instant.
		SimpleDateFormat format = new SimpleDateFormat(Process.DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone(Process.DATE_TIMEZONE));
		try {
			return format.parse(date);
		} catch (ParseException ex) {
			throw new TimerSpecConstructionException("bad date: " + date);
		}
	}
}
