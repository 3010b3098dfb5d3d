package com.dorvodor.reactor;

import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.util.Navigator;

/**
 * Interface that defines the methods that must be implemented
 * by the Java scripts to be run as Script Policies.
 */
public interface PolicyScript extends Runnable {

    /**
     * The navigator is a util Navigator, unlike the NavigatorProxy used for PolicyAction.
     */
    public void setTriggeringEvent(ReactorEvent event);

    public void setPolicy(Policy policyNode);

    public void setNavigator(Navigator navigator);

}
