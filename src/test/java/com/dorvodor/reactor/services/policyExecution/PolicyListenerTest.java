/*
 * Creates a process definition "PL" once for the class, with three operands, three statuses and
 * five policies. Each test clones an instance of it and sends events through MessageSender.
 * Policies run asynchronously, so await and currentStatuses poll for up to 20 seconds. Definition
 * objects take a letter prefix plus their label ("OAmount", "SSeen", "PBill"), and an instance's
 * copies are reached as instanceId.relativeId through id. Policies match on event name, the source
 * "order" and, for Script, the event attribute kind. The last test fills templates from a cloned
 * instance with NavigatorProxy, OperandSubstitutor and ProcessTemplate.
 */
package com.dorvodor.reactor.services.policyExecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorObjects;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.JVMReactorProxy;
import com.dorvodor.reactor.client.NavigatorProxy;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.util.OperandSubstitutor;
import com.dorvodor.util.ProcessTemplate;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Policies run by the listener the server starts, on events sent through
 * MessageSender and on executePolicy; the navigators' template helpers.
 */
public class PolicyListenerTest {

    private static TestDatabase database;
    /**
     * Shared by every test; it is logged in as ann before the definition is created.
     */
    private static JVMReactorProxy proxy;

    /**
     * A definition with operands Amount, Note and Later, statuses Seen,
     * Scripted and Queued, and policies: Bill (class, on billed: Amount :=
     * paid, Seen, then queues Later), Other (class, on other), Script (inline
     * AppendingScript on scripted with kind=full: Note += kind, Scripted),
     * Broken (inline, on broken, does not compile) and Later (AppendingScript
     * by URL, no event: Later += queued, Queued).
     */
    @BeforeClass
    public static void createDefinition() throws Exception {
        database = new TestDatabase();
        proxy = new JVMReactorProxy();
        proxy.login("ann", "ann");
        Process process = new Process();
        process.setId("PL");
        process.setLabel("Policies");
        // The helpers add each child's id to process, and the set holds that same process object.
        // So policies added to the set later are still registered on it when createObjects sends
        // everything.
        Set objects = new HashSet(Arrays.asList(new Object[] {process,
                operand(process, "Amount", "12"), operand(process, "Note", "n"), operand(process, "Later", "l"),
                status(process, "Seen"), status(process, "Scripted"), status(process, "Queued")}));
        // The script text is read from the test class path and stored inline as Policy.CODE for
        // Script. The policy Later refers to the same resource by URL instead.
        String script = new String(PolicyListenerTest.class.getResourceAsStream("/AppendingScript.java").readAllBytes(),
                StandardCharsets.UTF_8);
        // Bill's parameter next=Later makes SettingPolicy queue Later after it sets Amount and
        // adds Seen.
        objects.add(policy(process, "Bill", Policy.CLASSNAME, SettingPolicy.class.getName(), "billed",
                new String[] {"operand", "Amount", "value", "paid", "status", "Seen", "next", "Later"}));
        objects.add(policy(process, "Other", Policy.CLASSNAME, SettingPolicy.class.getName(), "other",
                new String[] {"operand", "Note", "value", "wrong", "status", "Scripted"}));
        Policy scripted = policy(process, "Script", Policy.CODE, script, "scripted",
                new String[] {"operand", "Note", "status", "Scripted"});
        // Only events whose kind attribute is "full" match Script, so a "draft" event is ignored.
        scripted.setEventAttributes(Collections.singletonMap("kind", "full"));
        objects.add(scripted);
        // The source "class Broken {" cannot compile, and the second test checks that events sent
        // after it are still processed.
        objects.add(policy(process, "Broken", Policy.CODE, "class Broken {", "broken", new String[0]));
        // Later has a null event name and so no event source either; it runs only when queued
        // through executePolicy.
        objects.add(policy(process, "Later", Policy.URL, PolicyListenerTest.class.getResource("/AppendingScript.java")
                .toString(), null, new String[] {"operand", "Later", "value", "queued", "status", "Queued"}));
        proxy.createObjects(objects);
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        database.drop();
    }

    /**
     * Builds an operand with id "O" + label in process and registers that id on process. The text
     * is the initial value, so Amount starts as "12".
     */
    private static Operand operand(Process process, String label, String value) {
        Operand operand = new Operand();
        operand.setId("O" + label);
        operand.setLabel(label);
        operand.setProcess(new ReactorObjectId(process.getId()));
        operand.setText(value);
        process.addOperand(new ReactorObjectId("O" + label));
        return operand;
    }

    private static Status status(Process process, String label) {
        Status status = new Status();
        status.setId("S" + label);
        status.setLabel(label);
        status.setProcess(new ReactorObjectId(process.getId()));
        process.addStatus(new ReactorObjectId("S" + label));
        return status;
    }

    private static Policy policy(Process process, String label, int type, String source, String event,
            String[] parameters) {
        Policy policy = new Policy();
        policy.setId("P" + label);
        policy.setLabel(label);
        policy.setProcess(new ReactorObjectId(process.getId()));
        policy.setSourceCodeType(type);
        policy.setSourceCode(source);
        policy.setEventName(event);
        policy.setEventSource(event == null ? null : "order");
        // Parameters are name/value pairs flattened into one array, so its length must be even.
        // For example {"operand", "Note", "status", "Scripted"} becomes two attributes.
        for (int i = 0; i < parameters.length; i += 2) {
            policy.putAttribute(parameters[i], parameters[i + 1]);
        }
        process.addPolicy(new ReactorObjectId("P" + label));
        return policy;
    }

    /**
     * Sends one event with source "order", which every policy with an event expects, and adds the
     * attribute kind only when one is given. The sender is closed after each event.
     */
    private static void send(ReactorObjectId instance, String name, String kind) throws Exception {
        MessageSender sender = MessageSender.getMessageSender();
        sender.sendEvent(new ReactorEvent(name, "order", kind == null ? null : Collections.singletonMap("kind", kind),
                instance));
        sender.close();
    }

    private static ReactorObjectId id(ReactorObjectId instance, String relativeId) {
        // For an instance id X and relative id "OAmount", this gives X.OAmount.
        return new ReactorObjectId(instance.getId() + "." + relativeId);
    }

    private static String value(ReactorObjectId instance, String operand) throws Exception {
        return ((Operand) proxy.get(id(instance, "O" + operand))).getIndexValue();
    }

    /** The operand's value once it is the one expected, or after 20 seconds. */
    private static String await(ReactorObjectId instance, String operand, String expected) throws Exception {
        // Polls every 100 ms. On timeout it still returns the current value, so the assertion that
        // follows reports what was actually there.
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(value(instance, operand)) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return value(instance, operand);
    }

    /**
     * The current statuses once they are as expected, or after 20 seconds: a
     * policy adds its status after it sets its operand.
     */
    private static Set currentStatuses(ReactorObjectId instance, Set expected) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The whole set is compared, so an extra status keeps it polling just as a missing one
        // does.
        Set statuses = ((Process) proxy.get(instance)).getCurrentStatuses();
        while (!expected.equals(statuses) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            statuses = ((Process) proxy.get(instance)).getCurrentStatuses();
        }
        return statuses;
    }

    @Test
    public void anEventRunsTheMatchingClassPolicyWhichQueuesAScriptByUrl() throws Exception {
        ReactorObjectId instance = proxy.cloneInstance(new ReactorObjectId("PL"));
        send(instance, "billed", null);
        // Bill sets Amount to "paid" and adds Seen, then queues Later, which appends "queued" to
        // "l". Waiting for Later therefore also covers Bill's steps. Note keeps "n" because no
        // Note policy matched.
        assertEquals("lqueued", await(instance, "Later", "lqueued"));
        assertEquals("paid", value(instance, "Amount"));
        assertEquals("n", value(instance, "Note"));
        Set expected = new HashSet(Arrays.asList(new Object[] {id(instance, "SSeen"), id(instance, "SQueued")}));
        assertEquals(expected, currentStatuses(instance, expected));
    }

    @Test
    public void anInlineScriptRunsOnMatchingAttributesAfterAScriptThatDoesNotCompile() throws Exception {
        ReactorObjectId instance = proxy.cloneInstance(new ReactorObjectId("PL"));
        // The draft event does not match Script and the broken event hits a policy that cannot
        // compile. Only the third event appends "full" to "n". The result "nfull" also shows that
        // the draft event appended nothing; otherwise Note would be "ndraftfull".
        send(instance, "scripted", "draft");
        send(instance, "broken", null);
        send(instance, "scripted", "full");
        assertEquals("nfull", await(instance, "Note", "nfull"));
        Set expected = Collections.singleton(id(instance, "SScripted"));
        assertEquals(expected, currentStatuses(instance, expected));
    }

    /** A message's policies run with a login of their own: an earlier login of the listener has expired. */
    @Test
    public void aClassPolicyRunsThroughTheFrontDeskOnceEarlierLoginsExpired() throws Exception {
        try (Connection c = database.connect(); Statement s = c.createStatement()) {
            // Sets the expiration of every auth_token row for user admin to now, so those tokens
            // are no longer valid when the event below is sent.
            s.executeUpdate("update auth_token set expiration = now() where user_name = 'admin'");
        }
        ReactorObjectId instance = proxy.cloneInstance(new ReactorObjectId("PL"));
        // Other sets Note to "wrong" and adds Scripted, and only the status is checked.
        send(instance, "other", null);
        Set expected = Collections.singleton(id(instance, "SScripted"));
        assertEquals(expected, currentStatuses(instance, expected));
    }

    @Test
    public void templatesAreFilledFromTheInstancesOperands() throws Exception {
        // The label given to the clone is what ${process:label} prints below.
        ReactorObjectId instance = proxy.cloneInstance(new ReactorObjectId("PL"), "Order 7");
        // The navigator works relative to this instance's copy of Bill, with ann's token.
        NavigatorProxy navigator = new NavigatorProxy((Policy) proxy.get(id(instance, "PBill")), proxy.getAuthToken());
        // Note now holds the literal text "${Amount}". The expected "Note: 12" shows that a
        // substituted value is itself resolved, to Amount's value 12.
        navigator.setOperandValue(navigator.getRelativeLabelPath("Note"), "${Amount}");
        OperandSubstitutor substitutor = new OperandSubstitutor(navigator, "Note: ${Note}");
        assertTrue(substitutor.replaceOperands());
        assertEquals("Note: 12", substitutor.getReplacedString());
        ReactorObjects objects = new ReactorObjects();
        // This get fills objects with the process, and the next one adds the Amount operand, which
        // ProcessTemplate needs to resolve ${operand:Amount}.
        Process process = (Process) proxy.get(instance, objects);
        proxy.get(id(instance, "OAmount"), objects);
        assertEquals("Order 7: 12", ProcessTemplate.toString("${process:label}: ${operand:Amount}", process, objects));
        // A user ACE resolves to the user's directory email.
        assertEquals("ann@example.com", navigator.lookupEmail(new ACE(ACE.USER_TYPE, "ann", "reader")));
    }
}
