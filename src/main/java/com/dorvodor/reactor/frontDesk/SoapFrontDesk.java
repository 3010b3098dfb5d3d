package com.dorvodor.reactor.frontDesk;

import com.dorvodor.net.XMLClient;
import com.dorvodor.reactor.ReactorProperties;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Relays XML requests to the front desk URL.
 */
public class SoapFrontDesk {

    /**
     * Sends the request and returns the response, or an error
     * message if talking to the reactor fails.
     */
    public String handleRequest (String request){
        // Failures come back as text in place of a reply, not as an exception. Callers must check
        // for the error prefix.
        String response = null;

        try {
            response = sendRequest (request);
        } catch (IOException e) {
            response = "Error occurred while talking to reactor:" + e.getMessage ();
        }
        return response;
    }

    /* sends the request to the Front Desk URL from ReactorProperties */
    protected String sendRequest (String request) throws IOException {
        // The URL is read on every call, not cached.
        String url = ReactorProperties.getFrontDeskURL ();
        URL frontDeskURL = null;
        try {
            frontDeskURL = new URL (url);
        } catch (MalformedURLException e) {
            // A malformed URL gets the same error prefix as a failed exchange, and it is returned
            // rather than thrown.
            return ("Error occurred while talking to reactor:" + e.getMessage ());
        }

        XMLClient client = new XMLClient (frontDeskURL);
        client.sendRequest (request);
        return client.getResponse();
    }
}
