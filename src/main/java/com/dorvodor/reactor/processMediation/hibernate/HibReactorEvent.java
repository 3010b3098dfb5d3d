package com.dorvodor.reactor.processMediation.hibernate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Mapped object for reactor event attributes.
 */
public class HibReactorEvent extends Persistent implements Serializable {
	/** Name of event. */
	private String name;

	/** Source of event. */
	private String source;
	
	/** ID of the scope node of the event. */
	private String scopeNodeId;

	/** Event attributes associated with this event. */
	private Map stringEventAttributes = new HashMap();

	/** Path event attributes associated with this event. */
	private Map labelPathEventAttributes = new HashMap();
	
	/**
	 * Constructs a new empty instance.
	 */
	public HibReactorEvent() {
	}

	/**
	 * Constructs a new instance with the specified name and source.
	 * 
	 * @param name Name of event.
	 * @param source Source of event.
	 */
	public HibReactorEvent(String name, String source) {
		// A null scope node ID means the event has no scope node.
		this(name, source, null);
	}
	
	/**
	 * Constructs a new instance with the specified name, source, and scope node
	 * id.
	 * 
	 * @param name Name of event.
	 * @param source Source of event.
	 * @param scopeNodeId If specified, the ID of the scope node of this event.
	 */
	public HibReactorEvent(String name, String source, String scopeNodeId) {
		this.name = name;
		this.source = source;
		this.scopeNodeId = scopeNodeId;

		// Only the constructors turn a null name or source into an empty string; setName() and
		// setSource() store null as given.
		if (this.name == null)
			this.name = "";

		if (this.source == null)
			this.source = "";
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public String getScopeNodeId() {
		return this.scopeNodeId;
	}
	
	public void setScopeNodeId(String scopeNodeId) {
		this.scopeNodeId = scopeNodeId;
	}

	/**
	 * Get the set of string event attributes associated with this event.
	 * 
	 * @return A Map containing string event attributes.  The attributes'
	 * names are used as keys and the values stored as the corresponding
	 * values.
	 */
	public Map getStringAttributes() {
		return this.stringEventAttributes;
	}

	/**
	 * Add a string event attribute to the event
	 * 
	 * @param name The attribute's name.
	 * @param value The value to associate with the attribute.
	 */
	public void addStringAttribute(String name, String value) {
		// Putting an existing name again replaces its value.
		this.stringEventAttributes.put(name, value);
	}

	/**
	 * Remove a string event attribute from the event
	 * 
	 * @param name The attribute's name.
	 */
	public void removeStringAttribute(String name) {
		this.stringEventAttributes.remove(name);
	}

	/**
	 * Associates zero or more event attributes with this object, replacing the
	 * existing attributes associated with the object, if any. Generally,
	 * <code>addStringAttribute()</code> should be used instead.
	 * 
	 * @param stringEventAttributes A Map containing string event attributes. The
	 * attribute's names are used as keys and the values stored as the
	 * corresponding values.
	 */
	public void setStringAttributes(Map stringEventAttributes) {
		this.stringEventAttributes = stringEventAttributes;
	}
	
	/**
	 * Get the set of path event attributes associated with this event.
	 * 
	 * @return A Map containing path event attributes.  The attributes'
	 * names are used as keys and the values stored as the corresponding
	 * values.
	 */
	public Map getLabelPathAttributes() {
		return this.labelPathEventAttributes;
	}

	/**
	 * Add a path event attribute to the event
	 * 
	 * @param name The attribute's name.
	 * @param value The value to associate with the attribute.
	 */
	public void addLabelPathAttribute(String name, String value) {
		this.labelPathEventAttributes.put(name, value);
	}

	/**
	 * Remove a path event attribute from the event
	 * 
	 * @param name The attribute's name.
	 */
	public void removeLabelPathAttribute(String name) {
		this.labelPathEventAttributes.remove(name);
	}

	/**
	 * Associates zero or more path event attributes with this object, replacing the
	 * existing attributes associated with the object, if any. 
	 * 
	 * @param labelPathEventAttributes A Map containing path event attributes. The
	 * attribute's names are used as keys and the values stored as the
	 * corresponding values.
	 */
	public void setLabelPathAttributes(Map labelPathEventAttributes) {
		this.labelPathEventAttributes = labelPathEventAttributes;
	}

  /**
   * Shallow copy: both attribute maps are shared with the original, so adding an attribute to one
   * event also adds it to the other. The copy is built with the no-argument constructor, so a null
   * name stays null.
   */
  public HibReactorEvent duplicate() {
  	HibReactorEvent t = new HibReactorEvent();
  	t.setName(this.name);
  	t.setSource(this.source);
  	t.setScopeNodeId(this.scopeNodeId);
  	t.setStringAttributes(this.stringEventAttributes);
  	t.setLabelPathAttributes(this.labelPathEventAttributes);
  	return t;
  }
}
