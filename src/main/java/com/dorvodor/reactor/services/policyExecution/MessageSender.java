package com.dorvodor.reactor.services.policyExecution;

import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorProperties;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Queues work for the policy executor on the policy queue: "execute this
 * policy" (a text message holding the policy's id) and "this event happened"
 * (an object message holding the ReactorEvent). The queue and its connection
 * factory are found through JNDI with the <code>jms.*</code> settings of
 * LsBpmServices.properties.
 */
public class MessageSender {

    private static final String SETTINGS = "LsBpmServices.properties";
    private static final String JNDI_PREFIX = "jms.jndi.";

    private QueueConnection connection;
    private QueueSession session;
    private QueueSender sender;

    /**
     * @return a sender connected to the policy queue; close it after use
     */
    public static MessageSender getMessageSender() throws JMSException, NamingException {
        return new MessageSender();
    }

    /**
     * The connection is never started: a JMS connection must be started only to receive, and
     * sending works on one that is not started.
     */
    private MessageSender() throws JMSException, NamingException {
        Properties settings = ReactorProperties.getProperties(SETTINGS);
        InitialContext context = getInitialContext();
        QueueConnectionFactory factory = (QueueConnectionFactory) context
                .lookup(settings.getProperty("jms.connection-factory"));
        Queue queue = (Queue) context.lookup(settings.getProperty("jms.queue"));
        connection = factory.createQueueConnection();
        // A session that is not transacted with auto acknowledge: each send goes out at once, with
        // no commit.
        session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        sender = session.createSender(queue);
    }

    /**
     * The JNDI context of the JMS provider, from the settings'
     * <code>jms.jndi.*</code> keys with that prefix taken off.
     */
    public static InitialContext getInitialContext() throws NamingException {
        Properties settings = ReactorProperties.getProperties(SETTINGS);
        Hashtable environment = new Hashtable();
        // Only keys under the prefix reach JNDI. For example, "jms.jndi.java.naming.provider.url"
        // is passed as "java.naming.provider.url".
        for (Iterator i = settings.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            if (key.startsWith(JNDI_PREFIX)) {
                environment.put(key.substring(JNDI_PREFIX.length()), settings.getProperty(key));
            }
        }
        return new InitialContext(environment);
    }

    /** Queues the execution of the policy. */
    public void sendExecute(ReactorObjectId policyId) throws JMSException {
        // A JMS session is single-threaded, so one MessageSender must serve one thread at a time.
        sender.send(session.createTextMessage(policyId.getId()));
    }

    /** Queues the event, for the policies of its scope process. */
    public void sendEvent(ReactorEvent event) throws JMSException {
        sender.send(session.createObjectMessage(event));
    }

    /**
     * Closing the connection closes its session and sender too, so nothing else needs closing.
     */
    public void close() throws JMSException {
        connection.close();
    }
}
