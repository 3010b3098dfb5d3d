package com.dorvodor.reactor.client.query;

/**
 * Lists the strings for the help properties used to build a query to the Reactor.
 */

public class ReactorQueryProperties {

	// Event properties
	public static String ID						= "id";
	/**
	 * Plain public static strings, so any code can reassign them; keep them matching the names the
	 * Reactor expects.
	 */
	public static String LABEL	 				= "label";
	public static String DESCRIPTION			= "description";

	// Event Process properties
	public static String ASSOC_PROCESS			= "associatedProcess";
	public static String PROCESS_STATE			= "processState"; 
	public static String PROCESS_START_DATE		= "startDate";
	public static String PROCESS_END_DATE		= "endDate";
	public static String PROCESS_ACE			= "processACE";

	// Event Policy properties
	public static String POLICY_EVENT_SOURCE	= "policyEventSource";
	public static String POLICY_EVENT_NAME		= "policyEventName";
	public static String POLICY_LANGUAGE		= "policyLanguage";

}
