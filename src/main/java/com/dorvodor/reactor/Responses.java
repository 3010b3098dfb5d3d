/*
 * Defines the numeric response codes and their display messages, and maps a code to its message.
 * Message constants are named by number only, code constants by number plus meaning. getMessage
 * joins them one case at a time in its switch, so a code or message added later needs its own case
 * there. A code with no case gets null.
 */
package com.dorvodor.reactor;

/**
 * All response codes returned within an Reactor / LsBpm system.
 */
public class Responses
{
    // --- MESSAGES for the codes
    public static final String MESSAGE200 = "OK";
    /**
     * Each message is numbered after the code it describes, except MESSAGE421, which getMessage
     * returns for code 430.
     */
    public static final String MESSAGE400 = "Bad Request";
    public static final String MESSAGE404 = "Bad Parameters";
    public static final String MESSAGE405 = "Bad Request Type";
    public static final String MESSAGE406 = "Can Not Deliver Format";
    public static final String MESSAGE407 = "Could Not Parse Request";
    public static final String MESSAGE408 = "Bad Response";
    public static final String MESSAGE410 = "Unauthorized";
    public static final String MESSAGE411 = "Login Failed";
    public static final String MESSAGE412 = "Couldn't Authenticate Due to Server Configuration";
    public static final String MESSAGE413 = "Rejected by ACL";
    public static final String MESSAGE414 = "Duplicate object";
    public static final String MESSAGE420 = "Not Found";
    public static final String MESSAGE421 = "Invalid License";
    public static final String MESSAGE500 = "Internal Error";
    public static final String MESSAGE501 = "Not Implemented";
    public static final String MESSAGE502 = "Service Not Initialized";
    public static final String MESSAGE503 = "Service Temporarily Unavailable";
    public static final String MESSAGE504 = "Service Not Found";
    public static final String MESSAGE505 = "Failed Assertion";
    public static final String MESSAGE506 = "Version Not Supported";
    public static final String MESSAGE507 = "Policy Execution Failed";

    // --- CODES
    public static final int CODE200_OK = 200;
    /**
     * Codes from 400 to 440 name problems with the request, the caller or the target object. Codes
     * from 500 to 507 name failures on the service side.
     */
    public static final int CODE400_BAD_REQUEST = 400;
    public static final int CODE404_BAD_PARAMETERS = 404;
    public static final int CODE405_BAD_REQUEST_TYPE = 405;
    public static final int CODE406_CAN_NOT_DELIVER_FORMAT = 406;
    public static final int CODE407_COULD_NOT_PARSE_REQUEST = 407;
    public static final int CODE408_BAD_RESPONSE = 408;
    public static final int CODE410_UNAUTHORIZED = 410;
    public static final int CODE411_LOGIN_FAILED = 411;
    public static final int CODE412_LOGIN_FAILED_FROM_SERVER_CONFIG = 412;
    public static final int CODE413_REJECTED_BY_ACL = 413;
    public static final int CODE414_DUPLICATE_OBJECT = 414;
    public static final int CODE420_NOT_FOUND = 420;
    /**
     * The number in this name is 430, while its message constant is numbered 421. getMessage links
     * the two through a literal case.
     */
    public static final int CODE430_INVALID_LICENSE = 430;
    /**
     * getMessage has no case for this code, so getMessage(440) returns null.
     */
    public static final int CODE440_IN_USE = 440;
    public static final int CODE500_INTERNAL_ERROR = 500;
    public static final int CODE501_NOT_IMPLEMENTED = 501;
    public static final int CODE502_SERVICE_NOT_INITIALIZED = 502;
    public static final int CODE503_SERVICE_UNAVAILABLE = 503;
    public static final int CODE504_SERVICE_NOT_FOUND = 504;
    public static final int CODE505_FAILED_ASSERTION = 505;
    public static final int CODE506_VERSION_NOT_SUPPORTED = 506;
    public static final int CODE507_POLICY_EXECUTION_FAILED = 507;

    // ---------------
    // GET MESSAGE BY CODE
    // ---------------

    /**
     * Utility method used to obtain a message from a code.
     *
     * @param code Response code.
     * @return message
     */
    public static String getMessage(int code)
    {
        // Switch labels must be compile-time constants. The static final ints qualify, so each
        // case reads as the named code.
        switch (code)
        {
        case CODE200_OK:
            return MESSAGE200;
        case CODE400_BAD_REQUEST:
            return MESSAGE400;
        case CODE404_BAD_PARAMETERS:
            return MESSAGE404;
        case CODE405_BAD_REQUEST_TYPE:
            return MESSAGE405;
        case CODE406_CAN_NOT_DELIVER_FORMAT:
            return MESSAGE406;
        case CODE407_COULD_NOT_PARSE_REQUEST:
            return MESSAGE407;
        case CODE408_BAD_RESPONSE:
            return MESSAGE408;
        case CODE410_UNAUTHORIZED:
            return MESSAGE410;
        case CODE411_LOGIN_FAILED:
            return MESSAGE411;
        case CODE412_LOGIN_FAILED_FROM_SERVER_CONFIG:
            return MESSAGE412;
        case CODE413_REJECTED_BY_ACL:
            return MESSAGE413;
        case CODE414_DUPLICATE_OBJECT:
            return MESSAGE414;
        case CODE420_NOT_FOUND:
            return MESSAGE420;
        // The literal 430 equals CODE430_INVALID_LICENSE, so getMessage(430) returns "Invalid
        // License".
        case 430:
            return MESSAGE421;
        case CODE500_INTERNAL_ERROR:
            return MESSAGE500;
        case CODE501_NOT_IMPLEMENTED:
            return MESSAGE501;
        case CODE502_SERVICE_NOT_INITIALIZED:
            return MESSAGE502;
        case CODE503_SERVICE_UNAVAILABLE:
            return MESSAGE503;
        case CODE504_SERVICE_NOT_FOUND:
            return MESSAGE504;
        case CODE505_FAILED_ASSERTION:
            return MESSAGE505;
        case CODE506_VERSION_NOT_SUPPORTED:
            return MESSAGE506;
        case CODE507_POLICY_EXECUTION_FAILED:
            return MESSAGE507;
        }
        // Reached for any code without a case, for example 201 or 440, so callers must handle a
        // null message.
        return null;
    }


}
