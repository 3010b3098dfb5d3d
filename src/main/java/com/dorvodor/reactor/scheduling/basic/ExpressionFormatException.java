package com.dorvodor.reactor.scheduling.basic;

/**
 * Thrown when a timer's schedule, repeat or end expression does not parse.
 */
public class ExpressionFormatException extends Exception {

    /**
     * The cause is the parser's own exception, kept for the log.
     */
    public ExpressionFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
