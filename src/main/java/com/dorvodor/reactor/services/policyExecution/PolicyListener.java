package com.dorvodor.reactor.services.policyExecution;

import com.dorvodor.reactor.PolicyAction;
import com.dorvodor.reactor.PolicyScript;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.client.NavigatorProxy;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.authentication.LoginAttempt;
import com.dorvodor.util.Navigator;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The policy executor: takes the messages MessageSender puts on the policy
 * queue and runs policies. For an "execute policy" message (a text message
 * holding the policy's id) it runs that policy without a triggering event; for
 * an event (an object message holding a ReactorEvent whose scope is a
 * process) it runs each policy of that process that matches the event. One
 * listener runs per JVM, started by admin_start_server; its connection stays
 * open while the server runs, which keeps the embedded broker up. The JMS
 * session hands it one message at a time, on the session's thread; a policy
 * that fails is logged and the next one runs.
 * <p>
 * Policies run with a login of the server, the user and password of the
 * settings <code>policy.user</code> and <code>policy.password</code>, made
 * afresh for each message: the front desk refuses a token past its lifetime.
 */
public class PolicyListener implements MessageListener {

    private static Log log = LogFactory.getLog(PolicyListener.class);

    private static final String SETTINGS = "LsBpmServices.properties";

    /** The listener's connection, open while the server runs */
    private static QueueConnection connection;

    private String authToken;

    private PolicyListener(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Logs the executor in and starts listening on the policy queue, unless a
     * listener runs already.
     *
     * @return false when it could not start (logged)
     */
    public static synchronized boolean start() {
        // A non-null connection means a listener already runs. The method is synchronized so two
        // callers cannot both start one.
        if (connection != null) {
            return true;
        }
        try {
            Properties settings = ReactorProperties.getProperties(SETTINGS);
            // The login comes first: if it fails, connection stays null and a later start tries
            // again.
            PolicyListener listener = new PolicyListener(login(settings));
            InitialContext context = MessageSender.getInitialContext();
            QueueConnectionFactory factory = (QueueConnectionFactory) context
                    .lookup(settings.getProperty("jms.connection-factory"));
            Queue queue = (Queue) context.lookup(settings.getProperty("jms.queue"));
            QueueConnection newConnection = factory.createQueueConnection();
            QueueSession session = newConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createReceiver(queue).setMessageListener(listener);
            // Delivery begins only once the connection starts, so the listener is set before. The
            // field is set only after start succeeds, so a failed start leaves it null and allows
            // a retry.
            newConnection.start();
            connection = newConnection;
            return true;
        } catch (Exception e) {
            log.error("Could not start the policy listener", e);
            return false;
        }
    }

    /**
     * Any failed login throws, with the response in the message. The token is the return value
     * "authentication_token".
     */
    private static String login(Properties settings) throws Exception {
        ServiceRequestObj request = new ServiceRequestObj("authentication_login", "PolicyListener");
        request.setParameter("login", new LoginAttempt(settings.getProperty("policy.user"),
                settings.getProperty("policy.password")));
        ServiceResponseObj response = request.send("AuthenticationService");
        if (response.failed()) {
            throw new Exception("The policy executor could not log in: " + response);
        }
        return (String) response.getReturnValue("authentication_token", String.class);
    }

    public void onMessage(Message message) {
        try {
            // Because the exception is caught below, onMessage returns normally even when the
            // login or a lookup fails. With auto acknowledge the message is then acknowledged and
            // not delivered again.
            authToken = login(ReactorProperties.getProperties(SETTINGS));
            if (message instanceof TextMessage) {
                String policyId = ((TextMessage) message).getText();
                // With a null event the policy runs without a triggering event.
                run((Policy) new ReactorObjectId(policyId).dereference(Policy.class), null);
            } else if (message instanceof ObjectMessage) {
                ReactorEvent event = (ReactorEvent) ((ObjectMessage) message).getObject();
                Process process = (Process) event.getScopeNodeId().dereference(Process.class);
                // Policies run one after another on this thread. run catches everything a policy
                // throws, so one failing policy does not stop the rest.
                for (Iterator i = process.getPolicies().iterator(); i.hasNext();) {
                    Policy policy = (Policy) ((ReactorObjectId) i.next()).dereference(Policy.class);
                    if (matches(policy, event)) {
                        run(policy, event);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not run the policies of " + message, e);
        }
    }

    /**
     * A policy matches an event of its event name and source (a policy
     * without them matches only events without them) that has each of the
     * policy's event attributes, with an equal value.
     */
    static boolean matches(Policy policy, ReactorEvent event) {
        // A null name or source on the policy compares as "", so such a policy matches only events
        // whose name or source is "". The event's own name and source must not be null.
        if (!event.getEventName().equals(orEmpty(policy.getEventName()))
                || !event.getEventSource().equals(orEmpty(policy.getEventSource()))) {
            return false;
        }
        for (Iterator i = policy.getEventAttributes().entrySet().iterator(); i.hasNext();) {
            Map.Entry attribute = (Map.Entry) i.next();
            // A policy attribute the event lacks gives null, which no value equals. Attributes the
            // event has beyond the policy's are ignored. The policy's attribute values must not be
            // null.
            if (!attribute.getValue().equals(event.getEventAttributes().get(attribute.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Runs a policy: source code type 1 names a class implementing
     * PolicyAction, given a NavigatorProxy; types 2 (the URL of the source)
     * and 3 (the source) are Java source of a class implementing
     * PolicyScript, compiled here and given a Navigator.
     */
    private void run(Policy policy, ReactorEvent event) {
        // Throwable is caught, not only Exception, so errors from loading or linking a policy's
        // classes end just that policy.
        try {
            if (log.isDebugEnabled()) {
                log.debug("Running policy " + policy.getId() + " on " + event);
            }
            if (policy.getSourceCodeType() == Policy.CLASSNAME) {
                // The named class needs a public no-argument constructor for newInstance. It is
                // loaded and instantiated afresh for each run.
                PolicyAction action = (PolicyAction) Class.forName(policy.getSourceCode()).newInstance();
                action.setTriggeringEvent(event);
                action.setPolicy(policy);
                action.setNavigator(new NavigatorProxy(policy, authToken));
                action.run();
            } else {
                String source = policy.getSourceCode();
                if (policy.getSourceCodeType() == Policy.URL) {
                    // A URL source is fetched on every run and read as UTF-8.
                    InputStream in = new URL(source).openStream();
                    try {
                        source = new String(in.readAllBytes(), "UTF-8");
                    } finally {
                        in.close();
                    }
                }
                // The script is compiled on every run, each time in a class loader of its own.
                PolicyScript script = (PolicyScript) ScriptCompiler.compile(source, PolicyScript.class).newInstance();
                script.setTriggeringEvent(event);
                script.setPolicy(policy);
                script.setNavigator(new Navigator(policy, authToken));
                script.run();
            }
        } catch (Throwable t) {
            // A policy is outside code: whatever it throws ends only this policy.
            log.error("Policy " + policy.getId() + " failed", t);
        }
    }
}
