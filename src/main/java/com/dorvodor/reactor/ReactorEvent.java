/*
 * Carries a named event with its source, a key/value attribute map and an optional scope node id.
 * The public constructors turn a null name or source into an empty string and a null map into a
 * new HashMap. sameAs compares all four fields by value, and copy builds a separate instance,
 * which clone also returns.
 */
package com.dorvodor.reactor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReactorEvent implements Serializable, Cloneable {

	////////////////////////////////////////////////////////////////////////////
	//   Instance variables.
	////////////////////////////////////////////////////////////////////////////
	
	private String eventName;
	private String eventSource;
	/**
	 * Stored by reference as passed in, and getEventAttributes returns that same map, so changes
	 * made through either are seen by the event.
	 */
	private Map eventAttributes;
	/**
	 * May stay null; toString then prints null, and sameAs treats two null ids as equal.
	 */
	private ReactorObjectId scopeNodeId;

	////////////////////////////////////////////////////////////////////////////
	//   Instance methods
	////////////////////////////////////////////////////////////////////////////

	private ReactorEvent() {}

	public ReactorEvent(String eventName, String eventSource) {
		this(eventName, eventSource, null, null);
	}

	public ReactorEvent(
		String eventName,
		String eventSource,
		Map eventAttributes,
		ReactorObjectId scopeNodeId)
	{
		this.eventName = ((eventName == null) ? "" : eventName);
		this.eventSource = ((eventSource == null) ? "" : eventSource);
		this.eventAttributes = (eventAttributes == null) ? new HashMap() : eventAttributes;
		this.scopeNodeId = scopeNodeId;
	}

	public String getEventName() {
		return eventName;
	}
	
	public String getEventSource() {
		return eventSource;
	}
	
	public Map getEventAttributes() {
		return eventAttributes;
	}

	public ReactorObjectId getScopeNodeId() {
		return scopeNodeId;
	}
	
	public String toString() {

		StringBuffer buf = new StringBuffer();

		buf.append("ReactorEvent- type='" +eventName+ "', source='" +eventSource+
			"', scopeNodeId='" +scopeNodeId+ "', attributes=[");

		// Example: attributes {a=1} give "attributes=[('a', '1')]"; entry order follows the map's
		// iteration order.
		for (Iterator i = eventAttributes.keySet().iterator(); i.hasNext();) {

			Object o = i.next();
			buf.append("('" +o+ "', '" +eventAttributes.get(o)+ "')");
			if (i.hasNext()) {
				buf.append(", ");
			}
		}

		buf.append("]");
		return buf.toString();
	}

	public boolean sameAs( ReactorEvent other ) {
		
		if ( other == null ) {
			return false;
		}
		// Requires the exact same runtime class, so a subclass instance never matches.
		if ( !this.getClass().equals( other.getClass() ) ) {
			return false;
		}
		
		if ( this.eventName != null ) {
			if ( !this.eventName.equals(other.eventName) ) {
				return false;
			}
		} else if ( other.eventName != null ) {
			return false;
		}
		
		if ( this.eventSource != null ) {
			if ( !this.eventSource.equals(other.eventSource) ) {
				return false;
			}
		} else if ( other.eventSource != null ) {
			return false;
		}
		
		// Map equality compares entries, so equal keys and values match across different map
		// objects.
		if ( this.eventAttributes != null ) {
			if ( !this.eventAttributes.equals(other.eventAttributes) ) {
				return false;
			}
		} else if ( other.eventAttributes != null ) {
			return false;
		}
		
		if ( this.scopeNodeId != null ) {
			if ( !this.scopeNodeId.equals(other.scopeNodeId) ) {
				return false;
			}
		} else if ( other.scopeNodeId != null ) {
			return false;
		}
				
		return true;
	}
	
	/**
	 * Delegates to copy rather than Object.clone, so no CloneNotSupportedException is thrown here.
	 */
	public Object clone() throws CloneNotSupportedException {

		return copy();
	}

	public ReactorEvent copy() {

		ReactorEvent aCopy = new ReactorEvent();

		if (eventAttributes != null) {

			// Shallow copy: the map is new, but its keys and values are shared with the original.
			aCopy.eventAttributes = new HashMap(eventAttributes);
		}
		
		if (eventName != null) {

			aCopy.eventName = new String(eventName);
		}

		if (eventSource != null) {

			aCopy.eventSource = new String(eventSource);
		}

		if (scopeNodeId != null) {

			// Rebuilt from the id string, so it is equal to the original under
			// ReactorObjectId.equals.
			aCopy.scopeNodeId = new ReactorObjectId(scopeNodeId.getId());
		}

		return aCopy;
	}
}
