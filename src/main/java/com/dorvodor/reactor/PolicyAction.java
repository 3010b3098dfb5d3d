package com.dorvodor.reactor;

import com.dorvodor.reactor.client.NavigatorProxy;
import com.dorvodor.reactor.processMediation.Policy;

/**
 * Interface that defines the methods that must be implemented
 * by the Java classes to be run as policies.
 * @see Policy
 */
public interface PolicyAction extends Runnable {

    /**
     * The setters are expected to be called before run().
     */
    public void setTriggeringEvent(ReactorEvent event);

    public void setPolicy(Policy policy);

    public void setNavigator(NavigatorProxy navigator);

}
