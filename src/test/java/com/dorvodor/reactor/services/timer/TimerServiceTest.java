package com.dorvodor.reactor.services.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessStateChange;
import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.policyExecution.MessageSender;

import java.util.Date;
import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TimerService on the Quartz scheduler, whose timers are kept in the
 * test's database and whose fired events are taken off the policy queue here.
 * The scheduler is one per JVM, so all its tests are in this class.
 */
public class TimerServiceTest {

    private static TestDatabase database;
    private static QueueConnection connection;
    private static QueueReceiver receiver;

    @BeforeClass
    public static void startServer() throws Exception {
        database = new TestDatabase();
        Properties settings = ReactorProperties.getProperties("LsBpmServices.properties");
        InitialContext context = MessageSender.getInitialContext();
        connection = ((QueueConnectionFactory) context.lookup(settings.getProperty("jms.connection-factory")))
                .createQueueConnection();
        receiver = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)
                .createReceiver((Queue) context.lookup(settings.getProperty("jms.queue")));
        connection.start();
        // the server's start starts the scheduler
        assertEquals(200, new ServiceRequestObj("admin_start_server", null).send("AdminService").getCodeNumber());
    }

    @AfterClass
    public static void removeTimers() throws Exception {
        send("timer_remove_all_timers", null, null);
        connection.close();
        database.drop();
    }

    private static ServiceResponseObj send(String type, String parameter, Object value) {
        ServiceRequestObj request = new ServiceRequestObj(type, null);
        request.setParameter(parameter, value);
        return request.send("TimerService");
    }

    /** A timer due a second from now, whose event has the name and process R1 as its scope. */
    private static TimerSpec timer(String eventName) {
        TimerSpec timer = new TimerSpec();
        timer.setScheduleDate(new Date(System.currentTimeMillis() + 1000));
        timer.setEvent(new ReactorEvent(eventName, "test", null, new ReactorObjectId("R1")));
        return timer;
    }

    private static String add(TimerSpec timer) {
        ServiceResponseObj response = send("timer_add_timer", "timerSpec", timer);
        assertEquals(200, response.getCodeNumber());
        return (String) response.getReturnValue("timerId", String.class);
    }

    /** The next event on the policy queue, or null when none comes within the time. */
    private static ReactorEvent nextEvent(long millis) throws Exception {
        ObjectMessage message = (ObjectMessage) receiver.receive(millis);
        return message == null ? null : (ReactorEvent) message.getObject();
    }

    @Test
    public void aTimerQueuesItsEventWhenDue() throws Exception {
        TimerSpec timer = timer("once");
        add(timer);
        ReactorEvent event = nextEvent(10000);
        assertTrue(System.currentTimeMillis() > timer.getScheduleDate().getTime() - 100);
        assertEquals("once", event.getEventName());
        assertEquals("R1", event.getScopeNodeId().getId());
    }

    @Test
    public void startingAProcessStartsItsTimersWithEventsForIt() throws Exception {
        Process process = new Process();
        process.setId("R7");
        process.setIsDefinition(false);
        process.addTimer(timer("started"));
        process.addTimer(new TimerSpec()); // without an event: not started
        new ProcessStateChange(2).applyTo(process);
        assertEquals(1, process.getTimerIds().size());
        ReactorEvent event = nextEvent(10000);
        assertEquals("started", event.getEventName());
        assertEquals("R7", event.getScopeNodeId().getId());
        assertEquals("R7", event.getEventAttributes().get("ProcessID"));
    }

    @Test
    public void aRemovedTimerNeverFiresAndIsThenUnknown() throws Exception {
        String id = add(timer("removed"));
        assertEquals(200, send("timer_remove_timer", "timerId", id).getCodeNumber());
        assertEquals(420, send("timer_remove_timer", "timerId", id).getCodeNumber());
        assertNull(nextEvent(1500));
    }

    @Test
    public void aRepeatingTimerFiresOnceAndThenRepeatCountTimes() throws Exception {
        TimerSpec timer = timer("repeated");
        timer.setRepeatExpression("* * * * * ?");
        timer.setRepeatCount(2);
        add(timer);
        for (int i = 0; i < 3; i++)
            assertEquals("repeated", nextEvent(5000).getEventName());
        assertNull(nextEvent(1500));
    }

    @Test
    public void aPausedTimerFiresOnceResumed() throws Exception {
        add(timer("paused"));
        assertEquals(200, send("timer_pause", null, null).getCodeNumber());
        assertNull(nextEvent(1500));
        assertEquals(200, send("timer_resume", null, null).getCodeNumber());
        assertEquals("paused", nextEvent(5000).getEventName());
    }

    @Test
    public void aScheduleExpressionThatDoesNotParseGives404() {
        TimerSpec timer = timer("never");
        timer.setScheduleExpression("every day");
        assertEquals(404, send("timer_add_timer", "timerSpec", timer).getCodeNumber());
    }

    @Test
    public void thePingAnswersAndUnknownRequestsAreTurnedAway() {
        assertEquals(200, send("timer_ping", null, null).getCodeNumber());
        assertEquals(405, send("timer_unknown", null, null).getCodeNumber());
    }
}
