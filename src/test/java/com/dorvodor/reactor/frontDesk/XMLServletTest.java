/*
 * Starts the server once, in a daemon thread of this JVM, on a free loopback port and against a
 * test database, and tests it over HTTP. The tests cover login through XMLReactorProxy, a request
 * file posted by the XMLClient program in a child JVM, the front-desk label-path mappers, and a
 * 405 reply to an unknown request type. The database is dropped after all tests, and the server
 * thread ends with the JVM.
 */
package com.dorvodor.reactor.frontDesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.dorvodor.net.XMLClient;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.XMLReactorProxy;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.requests.Login;
import com.dorvodor.reactor.services.ProcessServicesTest;
import com.dorvodor.xml.XMLObject;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server as its start class runs it, reached over HTTP.
 */
public class XMLServletTest {

    private static TestDatabase database;
    private static URL url;

    @BeforeClass
    public static void startServer() throws Exception {
        database = new TestDatabase();
        // Binding port 0 finds a free port; the socket is closed before the server binds that
        // port.
        ServerSocket socket = new ServerSocket(0);
        url = new URL("http://127.0.0.1:" + socket.getLocalPort() + "/lsbpm/reactor");
        socket.close();
        Thread server = new Thread() {
            public void run() {
                try {
                    XMLServlet.main(new String[] {url.toString()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A daemon thread, so that the running server does not keep the test JVM alive.
        server.setDaemon(true);
        server.start();
        // Polls up to 100 times at 100 ms, about ten seconds. It goes on even if the server never
        // comes up, and the tests then fail on their own.
        for (int i = 0; i < 100 && !isUp(); i++)
            Thread.sleep(100);
    }

    private static boolean isUp() {
        try {
            new ServerSocket(url.getPort(), 1, java.net.InetAddress.getByName("127.0.0.1")).close();
            return false;
        } catch (Exception inUse) {
            return true;
        }
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        database.drop();
    }

    private static Element resultCode(String response) {
        return new XMLObject(response).toElement().getChild("result_code");
    }

    @Test
    public void aLoginOverHttpGetsAToken() throws Exception {
        assertNotNull(new XMLReactorProxy(url).login("ann", "ann"));
    }

    @Test
    public void theCommandLineClientPostsARequestFile() throws Exception {
        Login login = new Login();
        login.setUsername("bob");
        login.setPassword("bob");
        File file = File.createTempFile("login", ".xml");
        Files.write(file.toPath(), login.toXML().toString().getBytes("UTF-8"));
        // Runs XMLClient in a new JVM with this JVM's java binary and class path, passing the URL
        // and then the file. Error output is merged into the one stream read below.
        Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), XMLClient.class.getName(), url.toString(),
                file.getPath()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String response = new String(client.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, client.waitFor());
        file.delete();
        // Code 200 and an authentication token show that bob's credentials were accepted.
        assertEquals("200", resultCode(response).getChildText("code_number"));
        assertNotNull(new XMLObject(response).toElement().getChild("return_values")
                .getChildText("authentication_token"));
    }

    /** The label-path mappers' caches keep apart look-ups from a root and of definitions only. */
    @Test
    public void theMappersCacheEachKindOfLookUpApart() throws Exception {
        XMLReactorProxy proxy = new XMLReactorProxy(url);
        proxy.login("ann", "ann");
        proxy.createObjects(ProcessServicesTest.definition("FD", "FD"));
        ReactorObjectId instance = proxy.cloneInstance(new ReactorObjectId("FD"));
        // The expected operand id is the cloned instance's id with ".O" appended.
        Set amount = Collections.singleton(new ReactorObjectId(instance.getId() + ".O"));
        LabelPath path = new LabelPath("operand:/Amount");
        FrontDeskLabelPathToIdMapper mapper = new FrontDeskLabelPathToIdMapper();
        // Looked up with the instance as root. The same path and root with the definitions-only
        // flag give the empty set, so the two results must be cached apart.
        assertEquals(amount, mapper.getIdSet(path, Operand.class, instance));
        // the instance is no definition
        assertEquals(Collections.EMPTY_SET, mapper.getIdSet(path, Operand.class, instance, true));
        FrontDeskLabelPathToIdMapperAndCreator creator = new FrontDeskLabelPathToIdMapperAndCreator();
        assertEquals(amount, creator.getIdSet(path, Operand.class, instance));
        // the id made for an object not there is made once
        LabelPath absent = new LabelPath("operand:/Absent");
        // Two calls give equal sets: the id made on the first call is returned again, not replaced
        // by a new one.
        assertEquals(creator.getIdSet(absent, Operand.class, instance), creator.getIdSet(absent, Operand.class, instance));
        creator.setDefinitionsOnly(true);
        // With definitions only, the same path no longer finds the instance's operand.
        assertNotEquals(amount, creator.getIdSet(path, Operand.class, instance));
    }

    @Test
    public void anUnknownRequestTypeIsRefusedInXml() throws Exception {
        XMLClient client = new XMLClient(url);
        // Raw XML whose request_type matches no handler.
        client.sendRequest("<reactor_request><request_type>no_such_request</request_type></reactor_request>");
        assertEquals("405", resultCode(client.getResponse()).getChildText("code_number"));
    }
}
