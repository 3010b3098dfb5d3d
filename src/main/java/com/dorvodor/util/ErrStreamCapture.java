package com.dorvodor.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * ErrStreamCapture class is used to create a c like freopen object.
 * 
 * Usage: ErrStreamCapture able = new ErrStreamCapture(); able.start(); // your code goes here able.stop();
 * System.out.println("captured stream = " + able.getString());
 */
public class ErrStreamCapture {

    /* instance vars */
    protected PrintStream systemErrStream;
    protected ByteArrayOutputStream captureStream;

    /**
     * start the stream capture
     */
    public void start() {

        /* intercept standard error and connect it to a ram buffer */
        systemErrStream = System.err;
        // Each start drops anything captured before.
        captureStream = new ByteArrayOutputStream();

        /* hook the stuff up */
        System.setErr(new PrintStream(captureStream));

    }

    /**
     * stop the stream capture
     */
    public void stop() {

        /* release stderr */
        System.setErr(systemErrStream);

    }

    /**
     * get the string
     * 
     * @return String the output.
     */
    public String getString() {

        // Decoded with the platform default charset; this fails if start was never called.
        return captureStream.toString();

    }

}
