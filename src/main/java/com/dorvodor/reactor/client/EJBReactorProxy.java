/*
 * Proxy that sends a request by calling the request's own send method, after rejecting a null
 * request with a ReactorProxyException.
 */
package com.dorvodor.reactor.client;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.ReactorRequest;

public class EJBReactorProxy extends AbstractReactorProxy {

    public EJBReactorProxy() {
    }

    public EJBReactorProxy(String authToken) {
        this.authToken = authToken;
    }

    protected ReactorResponse sendRequest(ReactorRequest request) throws ReactorProxyException {

        if (request == null) {
            throw new ReactorProxyException("request was null");
        }

        return request.send();
    }
}
