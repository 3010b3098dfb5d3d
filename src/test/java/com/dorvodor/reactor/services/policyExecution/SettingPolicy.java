package com.dorvodor.reactor.services.policyExecution;

import com.dorvodor.reactor.PolicyAction;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.client.NavigatorProxy;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;

/**
 * A class policy for the tests: sets the operand its parameter "operand"
 * names to its parameter "value", adds the status its parameter "status"
 * names, and queues the policy its parameter "next" names, if any.
 */
public class SettingPolicy implements PolicyAction {

    private Policy policy;
    private NavigatorProxy navigator;

    /**
     * The event is not used; everything comes from the policy's parameters.
     */
    public void setTriggeringEvent(ReactorEvent event) {
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void setNavigator(NavigatorProxy navigator) {
        this.navigator = navigator;
    }

    public void run() {
        try {
            // The parameter "operand" is read as a label path, while "value" is written as literal
            // text.
            navigator.setOperandValue(navigator.getParameterAsLabelPath("operand"), policy.getScriptParameter("value"));
            Process process = navigator.getCurrentProcess();
            navigator.addStatusToProcess(new ReactorObjectId(process.getId()),
                    new ReactorObjectId(navigator.getStatus(process, policy.getScriptParameter("status")).getId()));
            // "next" is optional. Without it, nothing is queued.
            if (policy.getScriptParameter("next") != null) {
                navigator.executePolicy(navigator.getParameterAsLabelPath("next"));
            }
        } catch (Exception e) {
            // run declares no checked exceptions, so they are wrapped.
            throw new RuntimeException(e);
        }
    }
}
