/*
 * Each test builds its own definition T0, T1 and so on. Its timer raises the event "due" from
 * "timer", which runs the inline AppendingScript policy: the policy appends the event's kind "x"
 * to the operand Count and adds the status Due. Count's text therefore records the firings: "" for
 * none, "x" for one, "xxx" for three. count polls for up to 15 seconds for an expected value, and
 * a test sleeps after that check to confirm that no extra firing arrives. The static counter keeps
 * definition ids unique across tests, and removeTimers clears the timers before the database is
 * dropped.
 */
package com.dorvodor.reactor.services.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.JVMReactorProxy;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.services.ServiceRequestObj;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Timers of started instances on the Quartz scheduler the server starts,
 * seen through the policies their events run. The scheduler is one per JVM,
 * so all its tests are in this class.
 */
public class TimerServiceTest {

    private static TestDatabase database;
    private static JVMReactorProxy proxy;
    private static String script;
    /**
     * Suffix for the next definition id, shared by all tests of the class.
     */
    private static int count;

    @BeforeClass
    public static void startServer() throws Exception {
        database = new TestDatabase();
        proxy = new JVMReactorProxy();
        proxy.login("ann", "ann");
        script = new String(TimerServiceTest.class.getResourceAsStream("/AppendingScript.java").readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @AfterClass
    public static void removeTimers() throws Exception {
        // Clears every timer the tests scheduled before the database is dropped.
        new ServiceRequestObj("timer_remove_all_timers", null).send("TimerService");
        database.drop();
    }

    /**
     * Starts an instance of a new definition with the timer, whose event
     * ("due" from "timer", kind x) runs a script policy that appends x to the
     * operand Count.
     */
    private static ReactorObjectId startInstance(TimerSpec timer) throws Exception {
        // The post-increment names the first definition T0 and the next one T1.
        String root = "T" + count++;
        ReactorObjectId rootId = new ReactorObjectId(root);
        Process process = new Process();
        process.setId(root);
        process.setLabel(root);
        // The name and source must equal the policy's setEventName and setEventSource below, and
        // "x" is the kind the script appends.
        timer.setEvent(new ReactorEvent("due", "timer", Collections.singletonMap("kind", "x"), null));
        process.addTimer(timer);
        Operand counter = new Operand();
        counter.setId("Count");
        counter.setLabel("Count");
        counter.setProcess(rootId);
        // Count starts empty, so the number of x characters is the number of firings.
        counter.setText("");
        Status due = new Status();
        due.setId("Due");
        due.setLabel("Due");
        due.setProcess(rootId);
        Policy policy = new Policy();
        policy.setId("OnDue");
        policy.setLabel("OnDue");
        policy.setProcess(rootId);
        policy.setSourceCodeType(Policy.CODE);
        policy.setSourceCode(script);
        policy.setEventName("due");
        policy.setEventSource("timer");
        policy.putAttribute("operand", "Count");
        policy.putAttribute("status", "Due");
        process.addOperand(new ReactorObjectId("Count"));
        process.addStatus(new ReactorObjectId("Due"));
        process.addPolicy(new ReactorObjectId("OnDue"));
        proxy.createObjects(new HashSet(Arrays.asList(new Object[] {process, counter, due, policy})));
        // The timer is added to the definition, and the tests read its timer ids from the cloned,
        // started instance.
        ReactorObjectId instance = proxy.cloneInstance(rootId);
        proxy.startProcess(instance);
        return instance;
    }

    /** The operand Count of the instance once it is as expected, or after 15 seconds. */
    private static String count(ReactorObjectId instance, String expected) throws Exception {
        // Count's copy in the instance has id instanceId + ".Count". Unlike in PolicyListenerTest,
        // its text is read rather than its index value.
        ReactorObjectId id = new ReactorObjectId(instance.getId() + ".Count");
        long end = System.currentTimeMillis() + 15000;
        String value = ((Operand) proxy.get(id)).getText();
        while (!expected.equals(value) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            value = ((Operand) proxy.get(id)).getText();
        }
        return value;
    }

    private static TimerSpec inSeconds(int seconds) {
        TimerSpec timer = new TimerSpec();
        // seconds * 1000 is computed in int, which holds for the 1 and 3 used here.
        timer.setScheduleDate(new Date(System.currentTimeMillis() + seconds * 1000));
        return timer;
    }

    @Test
    public void theTimerOfAStartedInstanceRunsItsPolicyOnce() throws Exception {
        TimerSpec timer = new TimerSpec();
        timer.setScheduleExpression("* * * * * ?"); // the next whole second
        ReactorObjectId instance = startInstance(timer);
        assertEquals("x", count(instance, "x"));
        // the policy adds its status after it sets the operand
        ReactorObjectId due = new ReactorObjectId(instance.getId() + ".Due");
        // Polls up to 50 times with 200 ms sleeps, 10 seconds in all, for Due to appear.
        for (int i = 0; i < 50 && !((Process) proxy.get(instance)).getCurrentStatuses().contains(due); i++)
            Thread.sleep(200);
        assertTrue(((Process) proxy.get(instance)).getCurrentStatuses().contains(due));
        // Waits past the next whole seconds the expression matches; Count must still be "x", so
        // the timer fired once.
        Thread.sleep(2000);
        assertEquals("x", count(instance, "x"));
    }

    @Test
    public void stoppingAnInstanceRemovesItsTimerBeforeItIsDue() throws Exception {
        ReactorObjectId instance = startInstance(inSeconds(3));
        List timerIds = ((Process) proxy.get(instance)).getTimerIds();
        // The started instance has exactly one timer id.
        assertEquals(1, timerIds.size());
        proxy.stopProcess(instance);
        ServiceRequestObj remove = new ServiceRequestObj("timer_remove_timer", null);
        remove.setParameter("timerId", timerIds.get(0));
        // After stopProcess, removing the same timer id answers 420, which shows the stop already
        // removed it.
        assertEquals(420, remove.send("TimerService").getCodeNumber());
        // Sleeps past the original 3-second due time, after which Count must still be empty.
        Thread.sleep(4000);
        assertEquals("", count(instance, ""));
    }

    @Test
    public void aRepeatingTimerFiresAsOftenAsItsRepeatCountSays() throws Exception {
        TimerSpec timer = new TimerSpec();
        timer.setScheduleExpression("* * * * * ?");
        timer.setRepeatExpression("* * * * * ?");
        // A repeat count of 2 means two firings after the first, three in all, giving "xxx"; the
        // 2-second sleep below checks there is no fourth.
        timer.setRepeatCount(2);
        ReactorObjectId instance = startInstance(timer);
        assertEquals("xxx", count(instance, "xxx"));
        Thread.sleep(2000);
        assertEquals("xxx", count(instance, "xxx"));
    }

    @Test
    public void aPausedSchedulerFiresOnceResumed() throws Exception {
        // While the scheduler is paused, the timer falls due inside the 2.5-second sleep but Count
        // stays empty. Resuming lets it fire.
        assertEquals(200, new ServiceRequestObj("timer_pause", null).send("TimerService").getCodeNumber());
        ReactorObjectId instance = startInstance(inSeconds(1));
        Thread.sleep(2500);
        assertEquals("", count(instance, ""));
        assertEquals(200, new ServiceRequestObj("timer_resume", null).send("TimerService").getCodeNumber());
        assertEquals("x", count(instance, "x"));
    }

    @Test
    public void theFrontDeskReachesThePingAndABadExpressionIsRefused() throws Exception {
        // An anonymous request with no parameters and an empty response; the instance initializer
        // sets its type to timer_ping.
        ReactorRequest ping = new ReactorRequest() {
            {
                setRequestType("timer_ping");
            }

            protected ReactorResponse parseReturnValues(Element returnValues) {
                return new ReactorResponse();
            }

            protected List paramsToXML() {
                return Collections.EMPTY_LIST;
            }

            protected void parseParameters(Element params, LabelPathToIdMapper mapper) throws FailedRequestException {
            }
        };
        // Through the front desk the ping needs ann's token, and then it answers 200.
        ping.setAuthToken(proxy.getAuthToken());
        assertEquals(200, proxy.handleRequest(ping).getCodeNumber());
        TimerSpec timer = inSeconds(1);
        // "every day" is not a cron expression, and timer_add_timer answers 404 for it.
        timer.setScheduleExpression("every day");
        ServiceRequestObj add = new ServiceRequestObj("timer_add_timer", null);
        add.setParameter("timerSpec", timer);
        assertEquals(404, add.send("TimerService").getCodeNumber());
    }
}
