import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.PolicyScript;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.util.Navigator;

/**
 * A script policy for PolicyListenerTest: appends to the operand its parameter
 * "operand" names the event's attribute "kind" (without an event, its
 * parameter "value") and adds the status its parameter "status" names.
 */
public class AppendingScript implements PolicyScript {
    private ReactorEvent event;
    private Policy policy;
    private Navigator navigator;

    public void setTriggeringEvent(ReactorEvent event) {
        this.event = event;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        LabelPath operand = navigator.getRelativeLabelPath(policy.getScriptParameter("operand"));
        // The event attribute is cast to String, so a "kind" of another type fails here.
        String added = event == null ? policy.getScriptParameter("value") : (String) event.getEventAttributes().get("kind");
        // The new text is appended to the operand's current text; it does not replace it.
        navigator.setOperandValue(operand, navigator.getOperand(operand).getText() + added);
        Process process = navigator.getCurrentProcess();
        try {
            navigator.addStatusToProcess(new ReactorObjectId(process.getId()),
                    new ReactorObjectId(navigator.getStatus(process, policy.getScriptParameter("status")).getId()));
        } catch (Exception e) {
            // run() declares no checked exceptions, so failures of getStatus or addStatusToProcess
            // are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
