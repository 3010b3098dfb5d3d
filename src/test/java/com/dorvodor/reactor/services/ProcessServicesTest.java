/*
 * Exercises the process services the way a client does, through one JVMReactorProxy logged in as
 * ann, against a TestDatabase made once for the class and dropped after it. Each test builds its
 * own copy of definition() under a distinct root id (R1 to R7), so tests that share the database
 * do not clash. The objects are stored under short ids and come back qualified by the root, so "S"
 * is read back as "R1.S". Failures are read as response codes from ReactorProxyException: 414 for
 * an id stored twice, 420 for an unknown or deleted object, and 404 for the stray operand sent
 * over HTTP. The last test starts the XML servlet on a free port and repeats creation, lookup and
 * update over HTTP with label paths switched on.
 */
package com.dorvodor.reactor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.JVMReactorProxy;
import com.dorvodor.reactor.client.ReactorProxyException;
import com.dorvodor.reactor.client.XMLReactorProxy;
import com.dorvodor.reactor.frontDesk.XMLServlet;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.OperandLengthException;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessChangeCondition;
import com.dorvodor.reactor.processMediation.ProcessHasStatusCondition;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.ProcessPrecondition;
import com.dorvodor.reactor.processMediation.ProcessStateChange;
import com.dorvodor.reactor.processMediation.ProcessStatusAddition;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.requests.Create;
import com.dorvodor.reactor.requests.Get;
import com.dorvodor.reactor.requests.PopulateConstants;
import com.dorvodor.reactor.requests.SetObjects;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process services, reached as a client reaches them.
 */
public class ProcessServicesTest {

    /**
     * Shared by every test in the class; the proxy logs in once in createDatabase and keeps that
     * session.
     */
    private static TestDatabase database;
    private static JVMReactorProxy proxy;

    @BeforeClass
    public static void createDatabase() throws Exception {
        database = new TestDatabase();
        proxy = new JVMReactorProxy();
        proxy.login("ann", "ann");
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        database.drop();
    }

    static ReactorObjectId id(String id) {
        return new ReactorObjectId(id);
    }

    /**
     * A definition (root id given) with an operand, statuses A and B, a
     * policy, the change conditions "when A is added, add B" and "when B is
     * current, finish", and a subprocess that starts when its parent has B.
     */
    public static Set definition(String root, String label) {
        // Every id in the set is short and relative ("S", "O", "A"); the tests rely on the server
        // prefixing each one with the root id when it stores the set.
        Process order = new Process();
        order.setId(root);
        order.setLabel(label);
        order.setDescription("An order");
        // The constructor argument is the parent, which the first test reads back through
        // ship.getParent().
        Process ship = new Process(id(root));
        ship.setId("S");
        ship.setLabel("Ship");
        ship.setDescription("Shipping");
        ship.addPrecondition(new ProcessPrecondition(new ProcessHasStatusCondition(id(root), id("B"))));
        order.addSubprocess(id("S"));
        Operand amount = new Operand();
        amount.setId("O");
        amount.setLabel("Amount");
        amount.setDescription("The amount");
        amount.setProcess(id(root));
        amount.setText("12");
        amount.setLargeValue("twelve");
        order.addOperand(id("O"));
        Status a = status("A", "Approved", root);
        Status b = status("B", "Billed", root);
        order.addStatus(id("A"));
        order.addStatus(id("B"));
        Policy notify = new Policy();
        notify.setId("P");
        notify.setLabel("Notify");
        notify.setDescription("Notifies");
        notify.setProcess(id(root));
        notify.setSourceCodeType(Policy.CLASSNAME);
        notify.setSourceCode("com.example.Notify");
        notify.setEventName("billed");
        notify.setEventSource("order");
        notify.setLanguage("java");
        notify.setSecurityPolicy("none");
        order.addPolicy(id("P"));
        // The two conditions chain: adding A adds B, and B being current finishes the process.
        // anInstanceRunsAsItsConditionsSay depends on both of them.
        order.addChangeCondition(new ProcessChangeCondition(new ProcessHasStatusCondition(id(root), id("A")),
                new ProcessStatusAddition(id("B"))));
        order.addChangeCondition(new ProcessChangeCondition(new ProcessHasStatusCondition(id(root), id("B")),
                new ProcessStateChange(Process.STATE_FINISHED)));
        // A HashSet has no fixed order, so callers may only rely on its contents, not on which
        // object comes first.
        return new HashSet(Arrays.asList(new Object[] {order, ship, amount, a, b, notify}));
    }

    /**
     * Builds a status of the given process; the label doubles as its description.
     */
    static Status status(String id, String label, String root) {
        Status s = new Status();
        s.setId(id);
        s.setLabel(label);
        s.setDescription(label);
        s.setProcess(id(root));
        return s;
    }

    @Test
    public void aCreatedDefinitionComesBackByIdAndByLabelPath() throws Exception {
        Set created = proxy.createObjects(definition("R1", "Order 1"));
        assertEquals(6, created.size());
        Process order = (Process) proxy.get(id("R1"));
        // A "def:" label path resolves to the definition, so looking it up by path, by id and by
        // dereferencing the id must all give the same process.
        assertTrue(order.sameAs(proxy.get(new LabelPath("def:/Order 1"))));
        assertTrue(order.sameAs(id("R1").dereference(Process.class)));
        assertEquals(new HashSet(Arrays.asList(new Object[] {id("R1.A"), id("R1.B")})), order.getStatuses());
        assertEquals(2, order.getChangeConditions().size());
        Process ship = (Process) proxy.get(new LabelPath("def:/Order 1/Ship"));
        assertEquals("R1.S", ship.getId());
        assertEquals(id("R1"), ship.getParent());
        assertTrue(new ProcessPrecondition(new ProcessHasStatusCondition(id("R1"), id("R1.B")))
                .sameAs(ship.getPreconditions().iterator().next()));
        Operand amount = (Operand) proxy.get(new LabelPath("operand:/Order 1/Amount"));
        assertEquals("12", amount.getIndexValue());
        // Whichever object the set yields first, its id carries the root prefix, because every
        // stored id is qualified.
        assertTrue(((ProcessMediationObject) created.iterator().next()).getId().startsWith("R1"));
        try {
            // The same root with a different label is refused with 414, so the clash comes from
            // the ids and not from the label.
            proxy.createObjects(definition("R1", "Again"));
            fail("an id was stored twice");
        } catch (ReactorProxyException e) {
            assertEquals(414, e.getResponseCodeNbr());
        }
        // After cloning, one label resolves by prefix: "def:" still gives R1 and "inst:" gives the
        // clone.
        ReactorObjectId clone = proxy.cloneInstance(id("R1"));
        assertEquals("R1", proxy.get(new LabelPath("def:/Order 1")).getId());
        assertEquals(clone.getId(), proxy.get(new LabelPath("inst:/Order 1")).getId());
    }

    @Test
    public void anOperandValueIsSetAndReadBack() throws Exception {
        proxy.createObjects(definition("R2", "Order 2"));
        Operand amount = (Operand) proxy.get(id("R2.O"));
        // The change is made on the fetched copy and takes effect only once setObjects sends it
        // back.
        amount.setIndexValue("42");
        proxy.setObjects(new HashSet(Arrays.asList(new Object[] {amount})));
        assertEquals("42", ((Operand) proxy.get(id("R2.O"))).getIndexValue());
        Process order = (Process) proxy.get(id("R2"));
        Operand note = new Operand();
        // A new operand is given its full qualified id, and it is stored in the same setObjects
        // call as the process that now lists it.
        note.setId("R2.N");
        note.setLabel("Note");
        note.setProcess(id("R2"));
        note.setText("new");
        order.addOperand(id("R2.N"));
        proxy.setObjects(new HashSet(Arrays.asList(new Object[] {order, note})));
        assertEquals("new", ((Operand) proxy.get(id("R2.N"))).getText());
        // One character more than MAX_INDEX_VALUE_LENGTH. The setter itself raises
        // OperandLengthException, before any request is sent.
        char[] tooLong = new char[Operand.MAX_INDEX_VALUE_LENGTH + 1];
        Arrays.fill(tooLong, '9');
        try {
            amount.setIndexValue(new String(tooLong));
            fail();
        } catch (OperandLengthException expected) {
        }
    }

    @Test
    public void anInstanceRunsAsItsConditionsSay() throws Exception {
        proxy.createObjects(definition("R3", "Order 3"));
        ReactorObjectId instanceId = proxy.cloneInstance(id("R3"), "Order 3 for Ann");
        Process instance = (Process) proxy.get(instanceId);
        assertFalse(instance.isDefinition());
        assertEquals("Order 3 for Ann", instance.getLabel());
        assertEquals(id("R3"), instance.getProcessDefinition());
        assertEquals(Process.STATE_UNSTARTED, instance.getState());
        // Objects inside an instance are named by the instance id plus the short id from the
        // definition.
        ReactorObjectId a = id(instanceId.getId() + ".A");
        ReactorObjectId b = id(instanceId.getId() + ".B");
        ReactorObjectId ship = id(instanceId.getId() + ".S");
        assertTrue(instance.getStatuses().contains(a));

        proxy.startProcess(instanceId);
        try {
            // Z is not among the definition's statuses, so the request is refused with 420.
            proxy.addStatusToProcess(instanceId, id(instanceId.getId() + ".Z"));
            fail("an unknown status was added");
        } catch (ReactorProxyException e) {
            assertEquals(420, e.getResponseCodeNbr());
        }
        instance = (Process) proxy.get(instanceId);
        assertEquals(Process.STATE_STARTED, instance.getState());
        assertNotNull(instance.getStartDateObj());

        // Adding A fires the first condition, which adds B. B being current then finishes the
        // instance, and the subprocess's precondition (its parent has B) starts Ship.
        proxy.addStatusToProcess(instanceId, a);
        instance = (Process) proxy.get(instanceId);
        assertEquals(new HashSet(Arrays.asList(new Object[] {a, b})), instance.getCurrentStatuses());
        assertEquals(Process.STATE_FINISHED, instance.getState());
        assertEquals(Process.STATE_STARTED, ((Process) proxy.get(ship)).getState());

        // Removing A leaves only B current. Stopping the subprocess marks it aborted.
        proxy.removeStatusFromProcess(instanceId, a);
        assertEquals(new HashSet(Arrays.asList(new Object[] {b})), ((Process) proxy.get(instanceId)).getCurrentStatuses());
        proxy.stopProcess(ship);
        assertEquals(Process.STATE_ABORTED, ((Process) proxy.get(ship)).getState());
    }

    /**
     * Turns a get into a code: 200 when it succeeds, otherwise the response code of the exception.
     */
    static int codeOfGet(ReactorObjectId id) {
        try {
            proxy.get(id);
            return 200;
        } catch (ReactorProxyException e) {
            return e.getResponseCodeNbr();
        }
    }

    @Test
    public void deletedObjectsAreNotFoundAndAPurgeRemovesADefinition() throws Exception {
        proxy.createObjects(definition("R4", "Order 4"));
        ReactorObjectId instanceId = proxy.cloneInstance(id("R4"));
        // Deleting the instance leaves its definition in place (200). Deleting one policy hides
        // only that object.
        proxy.delete(instanceId, Process.class);
        assertEquals(420, codeOfGet(instanceId));
        assertEquals(200, codeOfGet(id("R4")));
        proxy.delete(id("R4.P"), Policy.class);
        assertEquals(420, codeOfGet(id("R4.P")));
        // Purging the definition removes the definition and its children as well, such as the
        // operand R4.O.
        proxy.purgeDefinition(id("R4"));
        assertEquals(420, codeOfGet(id("R4")));
        assertEquals(420, codeOfGet(id("R4.O")));
    }

    @Test
    public void aPopulationSpecLeavesOutWhatItDoesNotAskFor() throws Exception {
        proxy.createObjects(definition("R5", "Order 5"));
        // The mask is every populate flag except operands. The process comes back without operands
        // while its two statuses are still filled in.
        Process order = (Process) proxy.get(id("R5"),
                new Integer(PopulateConstants.POPULATE_ALL & ~PopulateConstants.POPULATE_OPERANDS));
        assertTrue(order.getOperands().isEmpty());
        assertEquals(2, order.getStatuses().size());
    }

    /** A client of the server over HTTP, logged in as ann. */
    static XMLReactorProxy login(Server server) throws Exception {
        // The server was started on port 0, so the real port is read back from its first
        // connector.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        XMLReactorProxy http = new XMLReactorProxy(new URL("http://127.0.0.1:" + port + "/lsbpm/reactor"));
        http.login("ann", "ann");
        return http;
    }

    @Test
    public void aDefinitionCreatedOverHttpWithLabelPathsComesBackByLabelPath() throws Exception {
        // Port 0 lets the server pick a free port.
        Server server = XMLServlet.start(new URL("http://127.0.0.1:0/lsbpm/reactor"));
        try {
            XMLReactorProxy http = login(server);
            // Building the Create request by hand lets the test switch on useLabelPaths and read
            // the raw response code and debug info.
            Create create = new Create(http.getAuthToken());
            create.setObjects(definition("R6", "Order 6"));
            create.setUseLabelPaths(true);
            ReactorResponse created = http.handleRequest(create);
            assertEquals(created.getDebugInfo(), 200, created.getCodeNumber());
            Process ship = (Process) http.get(new LabelPath("def:/Order 6/Ship"));
            assertEquals("Ship", ship.getLabel());
            assertEquals(1, ship.getPreconditions().size());

            Get get = new Get(http.getAuthToken());
            get.setLabelPath(new LabelPath("def:/Order 6/Ship"));
            get.setUseLabelPaths(true);
            ReactorResponse got = http.handleRequest(get);
            assertEquals(got.getDebugInfo(), 200, got.getCodeNumber());
            assertEquals("Ship", ((Process) got.getReturnValue("object", Process.class)).getLabel());

            // A fresh definition with the same ids sent through SetObjects updates the stored
            // objects. The operand's text "13" becomes the index value read back by label path.
            Set changed = definition("R6", "Order 6");
            for (Object o : changed) {
                if (o instanceof Operand) {
                    ((Operand) o).setText("13");
                }
            }
            SetObjects set = new SetObjects(http.getAuthToken());
            set.setObjectsToUpdate(changed);
            set.setUseLabelPaths(true);
            ReactorResponse setResponse = http.handleRequest(set);
            assertEquals(setResponse.getDebugInfo(), 200, setResponse.getCodeNumber());
            // The update returns all six objects it wrote.
            assertEquals(6, ((Set) setResponse.getReturnValue("objects", Set.class)).size());
            assertEquals("13", ((Operand) http.get(new LabelPath("operand:/Order 6/Amount"))).getIndexValue());

            http.createObjects(definition("R7", "Order 7"));
            try {
                http.createObjects(definition("R7", "Again"));
                fail("an id was stored twice");
            } catch (ReactorProxyException e) {
                assertEquals(414, e.getResponseCodeNbr());
            }
            // The Create request is reused with its auth token and label-path flag. This single
            // operand, with id "Note" and process R7, is refused with 404.
            Operand stray = new Operand();
            stray.setId("Note");
            stray.setLabel("Note");
            stray.setProcess(id("R7"));
            create.setObjects(new HashSet(Arrays.asList(stray)));
            assertEquals(404, http.handleRequest(create).getCodeNumber());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }
}
