package com.dorvodor.reactor;

public interface Constants {

	/** 
	 * Delimiter between the path type and the path proper. 
	 * In the proposed syntax this is always a colon.
	 */
	public static final String LP_TYPE_DELIMITER = ":";
	
	/**
	 * Delimiter between an id and labels in the path proper. 
	 * In the proposed syntax is is always a double forward slash.
	 */
	public static final String LP_ROOT_DELIMITER = "//";
	
	/**
	 * Delimiter in the path proper between labels. In the proposed
	 * syntax this is always a forward slash.
	 */
	public static final String LP_DELIMITER = "/";
	
	/**
	 * Path representing the parent node. In the proposed syntax 
	 * this is always double period: "..".
	 */
	public static final String LP_PARENT_NODE = "..";
	
	/**
	 * Path representing the current node. In the proposed syntax 
	 * this is always a single period: ".".
	 */
	public static final String LP_CURRENT_NODE = ".";

	/* Types of Label Paths */
	public static final int LP_DEFINITION_TYPE = 1;
	/**
	 * These codes match the LabelPath type constants one for one; changing a value here without
	 * changing LabelPath breaks the equivalence between the two sets.
	 */
	public static final int LP_INSTANCE_TYPE = 2;
	public static final int LP_PROCESS_TYPE = 3;
	public static final int LP_OPERAND_TYPE= 4;
	public static final int LP_STATUS_TYPE = 5;
	public static final int LP_POLICY_TYPE = 6;
	public static final int LP_OBJECT_TYPE = 7;
	public static final int LP_INVALID_TYPE = - 1;

	/**
	 * Type names are matched case-sensitively when a path string is parsed, so "Def:" is rejected
	 * as an invalid type.
	 */
	public static final String LP_DEFINITION_TYPE_NAME = "def";
	public static final String LP_INSTANCE_TYPE_NAME = "inst";
	public static final String LP_PROCESS_TYPE_NAME = "process";
	public static final String LP_OPERAND_TYPE_NAME = "operand";
	public static final String LP_STATUS_TYPE_NAME = "status";
	public static final String LP_POLICY_TYPE_NAME = "policy";
	public static final String LP_OBJECT_TYPE_NAME = "object";
	public static final String LP_INVALID_TYPE_NAME = "INVALID_TYPE";

	/**
	 * Read once at class load from the running JVM, so the separator is platform dependent.
	 */
	public final static String LINESEP = System.getProperty("line.separator");
	
	/**
	 * Codes 1 to 5 share an integer range, so a value cannot tell which group it came from when
	 * stored in one field.
	 */
	public final static int VALID = 1;
	public final static int EXPIRED = 2;
	public final static int EXCEED_USERLIMIT = 3;
	public final static int ILLEGAL_HOST = 4;
	public final static int INVALID = 5;
	
	/**
	 * A SimpleDateFormat pattern with milliseconds after a colon, not a period.
	 */
	public static final String DATE_PATTERN = "MM/dd/yyyy HH:mm:ss:SSS";
	
	/**
	 * These continue after 5 so that they never collide with the status codes above.
	 */
	public static final int READ_ONLY = 6;
	public static final int READ_WRITE = 7;
	public static final int WRITE= 8;
	
	/* Policy configuration parameters */
	public static final boolean TRUST_OUTSIDE_IDS = true;

}
