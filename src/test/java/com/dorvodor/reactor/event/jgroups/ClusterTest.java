/*
 * Starts two server nodes, each in a separate JVM, on one test database and a JGroups group name
 * unique to this run. Each node gets its own RMI registry port and HTTP port. The test then asks
 * both nodes, through the XML client, for the same root process. It checks that exactly one node
 * owns each root by counting REMOTE_CALL lines in each node's output before and after each
 * request.
 */
package com.dorvodor.reactor.event.jgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvodor.reactor.JavaProcess;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.XMLReactorProxy;
import com.dorvodor.reactor.frontDesk.XMLServlet;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.services.ProcessServicesTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two cluster nodes on loopback, each a server (XMLServlet.main) in a JVM of
 * its own, in the EJB deployment on the stand-in container, on one database.
 * The stand-in logs "Remote call" when a node's front desk is called by the
 * other node.
 */
public class ClusterTest {

    /**
     * A rise in a node's count of this text after a request means the other node forwarded that
     * request to it.
     */
    private static final String REMOTE_CALL = "Remote call handleRequest";

    private static TestDatabase database;
    private static JavaProcess a;
    private static JavaProcess b;

    @BeforeClass
    public static void startNodes() throws Exception {
        database = new TestDatabase();
        // The process id and nanosecond time keep this run's group apart from other runs on the
        // same host.
        String group = "lsbpm-test-" + ProcessHandle.current().pid() + "-" + System.nanoTime();
        a = node("A", group);
        b = node("B", group);
    }

    private static JavaProcess node(String name, String group) throws Exception {
        File directory = JavaProcess.directory("node" + name);
        Properties jndi = new Properties();
        jndi.setProperty("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
        jndi.setProperty("java.naming.provider.url", "rmi://127.0.0.1:" + freePort());
        File jndiFile = new File(directory, "jndi.properties");
        try (OutputStream out = new FileOutputStream(jndiFile)) {
            jndi.store(out, null);
        }
        Properties settings = new Properties();
        settings.setProperty("deployment.type", "EJB");
        settings.setProperty("ejb.local.jndi.prefix", "");
        settings.setProperty("local-node.cluster-enabled", "true");
        settings.setProperty("local-node.jndi-name", "LsBpmNode" + name);
        settings.setProperty("local-node.jndi-properties.url", jndiFile.toURI().toString());
        settings.setProperty("local-node.jgroups-cluster.group-name", group);
        settings.setProperty("local-node.jgroups-properties.url",
                ClusterTest.class.getResource("/jgroups-stack.xml").toString());
        JavaProcess node = new JavaProcess(directory, settings, XMLServlet.class.getName(),
                "http://127.0.0.1:" + freePort() + "/lsbpm/reactor");
        // A node that does not log its start line in time is stopped before the assertion fails,
        // so its JVM is not left running.
        boolean up = node.waitFor("Serving XML requests at", 60);
        if (!up)
            node.stop();
        assertTrue(node.output(), up);
        return node;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed so that the node can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static XMLReactorProxy client(JavaProcess node) throws Exception {
        String output = node.output();
        // The node's URL is read from its own start line: the text after the marker, up to the end
        // of that line.
        int at = output.indexOf("Serving XML requests at ") + "Serving XML requests at ".length();
        XMLReactorProxy proxy = new XMLReactorProxy(new URL(output.substring(at, output.indexOf('\n', at)).trim()));
        proxy.login("ann", "ann");
        return proxy;
    }

    @AfterClass
    public static void stopNodes() throws Exception {
        // Each node is stopped only if its start got far enough to assign it, B before A.
        if (b != null)
            b.stop();
        if (a != null)
            a.stop();
        database.drop();
    }

    @Test
    public void eachRootProcessIsHandledByTheSameOwnerWhicheverNodeIsAsked() throws Exception {
        // Both nodes must log the other's node info before routing is tested.
        assertTrue(a.output(), a.waitFor("Received remote node info", 20));
        assertTrue(b.output(), b.waitFor("Received remote node info", 20));
        XMLReactorProxy toA = client(a);
        XMLReactorProxy toB = client(b);
        // the distribution codes of R1 and R2 differ in parity: each node owns one of them
        boolean[] ownedByB = new boolean[2];
        for (int i = 0; i < 2; i++) {
            String root = "R" + (i + 1);
            toA.createObjects(ProcessServicesTest.definition(root, "Order " + root));
            // Trace: if B owns the root, asking A raises B's count, and asking B leaves A's count
            // unchanged. If A owns it, the opposite happens. So the two flags must differ.
            int callsOfB = b.count(REMOTE_CALL);
            assertEquals("Order " + root, ((Process) toA.get(new ReactorObjectId(root))).getLabel());
            ownedByB[i] = b.count(REMOTE_CALL) > callsOfB;
            int callsOfA = a.count(REMOTE_CALL);
            assertEquals("Order " + root, ((Process) toB.get(new ReactorObjectId(root))).getLabel());
            assertNotEquals(root + " has one owner", ownedByB[i], a.count(REMOTE_CALL) > callsOfA);
        }
        assertNotEquals(ownedByB[0], ownedByB[1]);
    }
}
