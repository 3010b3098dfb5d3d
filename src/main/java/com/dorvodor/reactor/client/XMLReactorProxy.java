/*
 * Sends each request over HTTP to the URL held in the url field and returns the server's response.
 * The URL and the inherited authToken field come from the constructors, and the URL can be changed
 * later through setURL.
 */
package com.dorvodor.reactor.client;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.ReactorRequest;

import java.io.IOException;
import java.net.URL;

public class XMLReactorProxy extends AbstractReactorProxy {
    protected URL url;
    public XMLReactorProxy() {
        super();
    }
    public XMLReactorProxy(URL url) {
        super();
        this.url = url;
    }
    public XMLReactorProxy(String authToken) {
        super();
        this.authToken = authToken;
    }
    public XMLReactorProxy(URL url, String authToken) {
        super();
        this.url = url;
        this.authToken = authToken;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    /**
     * Send the request over HTTP to the configured URL.
     */
    @Override
    public ReactorResponse sendRequest(ReactorRequest request)
    throws ReactorProxyException{
        // A null request is rejected before any network call, so callers catch
        // ReactorProxyException for both this case and transport failures.
        if (request == null) {
            throw new ReactorProxyException("request was null");
        } else {
            ReactorResponse response = null;
            try {
                response = request.sendViaHttp(url);
            } catch (IOException err) {
                // The IOException is kept as the root cause, which getRootCause returns.
                throw new ReactorProxyException(
                    "Error occurred while sending request",err);
            }
            return response;
        }
    }
}
