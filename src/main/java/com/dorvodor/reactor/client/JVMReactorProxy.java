package com.dorvodor.reactor.client;

/**
 * JVMReactorProxy - Just an alias for EJBReactorProxy
 */
public class JVMReactorProxy extends EJBReactorProxy {
}
