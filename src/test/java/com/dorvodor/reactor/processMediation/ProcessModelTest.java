/*
 * Tests the process-mediation model on a sample definition that definition() builds. That
 * definition is written to XML and read back, once with plain ids and once with ids mapped to
 * label paths, and every object must still be sameAs its original. Other tests check that copies
 * are independent and how status and state conditions react to status additions, removals and
 * state changes. They also cover a precondition that starts a subprocess, lookups through
 * ReactorObjects, and the length bound on an operand's index value. The static helpers build model
 * objects, and each test builds its own, so no state is shared between tests.
 */
package com.dorvodor.reactor.processMediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorObjects;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.client.ClientIdToLabelPathMapper;
import com.dorvodor.reactor.client.ClientLabelPathToIdMapper;
import com.dorvodor.reactor.processMediation.xml.CombinedBuilder;
import com.dorvodor.reactor.processMediation.xml.CombinedOutputter;
import com.dorvodor.reactor.processMediation.xml.OperandBuilder;
import com.dorvodor.reactor.processMediation.xml.OperandOutputter;
import com.dorvodor.reactor.processMediation.xml.PolicyBuilder;
import com.dorvodor.reactor.processMediation.xml.PolicyOutputter;
import com.dorvodor.xml.XMLObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.junit.Test;

public class ProcessModelTest {

    /**
     * Objects in the model refer to processes, statuses and operands through these ids rather than
     * holding the objects themselves.
     */
    static ReactorObjectId id(String id) {
        return new ReactorObjectId(id);
    }

    /**
     * Raw HashSet of the given members, the form in which the conjunction and disjunction
     * conditions take their members.
     */
    static HashSet set(Object[] members) {
        return new HashSet(Arrays.asList(members));
    }

    /**
     * Condition that the process holds the status, both named only by id; before it is evaluated,
     * the tests hand it a map from id to process.
     */
    static ProcessHasStatusCondition has(String process, String status) {
        return new ProcessHasStatusCondition(id(process), id(status));
    }

    /**
     * The description is set to the label, so two statuses with the same label also share a
     * description.
     */
    static Status status(String id, String label, String process) {
        Status s = new Status();
        s.setId(id);
        s.setLabel(label);
        s.setDescription(label);
        s.setProcess(id(process));
        return s;
    }

    /**
     * Every policy built here belongs to process R and has the same event name, source, language
     * and security policy, so the three policies differ only in id, label, source-code type and
     * code.
     */
    static Policy policy(String id, String label, int type, String code) {
        Policy p = new Policy();
        p.setId(id);
        p.setLabel(label);
        p.setDescription("runs " + label);
        p.setProcess(id("R"));
        p.setSourceCodeType(type);
        p.setSourceCode(code);
        p.setEventName("approved");
        p.setEventSource("clerk");
        p.setLanguage("java");
        p.setSecurityPolicy("none");
        return p;
    }

    /**
     * A definition "Order" (R) with subprocess "Ship" (S), operand "Amount",
     * statuses "Approved" (A) and "Billed" (B), three policies, conditions and
     * a timer.
     */
    static Map definition() throws Exception {
        Process root = new Process();
        root.setId("R");
        root.setLabel("Order");
        root.setDescription("An order");
        root.getACL().add(new ACE(ACE.GROUP_TYPE, "clerks", "approver"));
        root.putMetadata("owner", "ann");
        // The subprocess is given its parent's id when it is constructed, and the root separately
        // lists it by id, so the link is recorded on both sides.
        Process sub = new Process(id("R"));
        sub.setId("S");
        sub.setLabel("Ship");
        sub.setDescription("Shipping");
        root.addSubprocess(id("S"));
        // Ship may start only once Order holds Billed; the precondition test traces this rule on
        // instances.
        sub.addPrecondition(new ProcessPrecondition(has("R", "B")));

        Operand amount = new Operand();
        amount.setId("O");
        amount.setLabel("Amount");
        amount.setDescription("The amount");
        amount.setProcess(id("R"));
        // Scope, index value, large value, ACL and an attribute are all set, so the round trip has
        // every operand field to compare.
        amount.setScope(true);
        amount.setIndexValue("12");
        amount.setLargeValue("twelve euros");
        amount.getACL().add(new ACE(ACE.USER_TYPE, "ann", "owner"));
        amount.putAttribute("unit", "EUR");
        // The root records its operand, statuses and policies only as ids; the objects themselves
        // go into the map this method returns.
        root.addOperand(id("O"));

        Status approved = status("A", "Approved", "R");
        Status billed = status("B", "Billed", "R");
        approved.putMetadata("color", "green");
        root.addStatus(id("A"));
        root.addStatus(id("B"));

        // The three policies cover the three source-code types: a class name, a URL and inline
        // code. P1's event attributes mix a String and a LabelPath, and P3's code holds a '<' that
        // must survive XML escaping.
        Policy byClass = policy("P1", "Notify", Policy.CLASSNAME, "com.example.Notify");
        byClass.getEventAttributes().put("who", "ann");
        byClass.getEventAttributes().put("where", new LabelPath("operand:/Order/Amount"));
        Policy byUrl = policy("P2", "Fetch", Policy.URL, "http://127.0.0.1/Fetch.java");
        Policy inline = policy("P3", "Inline", Policy.CODE, "class X { /* a < b */ }");
        root.addPolicy(id("P1"));
        root.addPolicy(id("P2"));
        root.addPolicy(id("P3"));

        // First change condition: when R holds Approved and does not hold Billed, Billed is added.
        root.addChangeCondition(new ProcessChangeCondition(
                new ProcessConditionConjunction(set(new Object[] {has("R", "A"),
                        new ProcessConditionInversion(has("R", "B"))})),
                new ProcessStatusAddition(id("B"))));
        // Second change condition: when R holds Billed or its state is aborted, the state changes
        // to finished.
        root.addChangeCondition(new ProcessChangeCondition(
                new ProcessConditionDisjunction(set(new Object[] {has("R", "B"),
                        new ProcessStateEqualsCondition(id("R"), Process.STATE_ABORTED)})),
                new ProcessStateChange(Process.STATE_FINISHED)));

        // The timer uses a fixed schedule date and carries a ReactorEvent aimed at R, so its date,
        // repeat settings and event all have to come back equal.
        TimerSpec timer = new TimerSpec();
        timer.setScheduleDate(new Date(1700000000000L));
        timer.setRepeatExpression("0 0 12 * * ?");
        timer.setRepeatCount(2);
        timer.setCalendar("workdays");
        timer.setDescription("reminder");
        Map attributes = new HashMap();
        attributes.put("kind", "reminder");
        timer.setEvent(new ReactorEvent("remind", "timer", attributes, id("R")));
        root.addTimer(timer);

        // Keyed by getId, this gives eight entries, one for each object in the array; both round
        // trips and ReactorObjects take this map.
        Map objects = new HashMap();
        Object[] all = {root, sub, amount, approved, billed, byClass, byUrl, inline};
        for (int i = 0; i < all.length; i++)
            objects.put(((ProcessMediationObject) all[i]).getId(), all[i]);
        return objects;
    }

    /** Writes the objects with CombinedOutputter and reads them back with CombinedBuilder. */
    static ReactorObjects roundTrip(Map objects, boolean withLabelPaths) throws Exception {
        // The outputter's flag is the inverse of withLabelPaths: true for the plain-id trip and
        // false when mappers are set.
        CombinedOutputter out = new CombinedOutputter(!withLabelPaths);
        CombinedBuilder in = new CombinedBuilder();
        if (withLabelPaths) {
            // Both mappers get the same object map. The outputter turns ids into label paths and
            // the builder turns them back, so every referenced object must be in the map, or
            // writing fails as the next-but-one test shows.
            out.setMapper(new ClientIdToLabelPathMapper(objects));
            in.setMapper(new ClientLabelPathToIdMapper(objects));
        }
        // Every object's element goes under one "objects" root, so a single build call reads the
        // whole definition.
        Element all = new Element("objects");
        for (Iterator i = objects.values().iterator(); i.hasNext();)
            all.addContent(out.outputElement((ProcessMediationObject) i.next()));
        // The element is turned into text and parsed again, so the builder reads real XML text
        // rather than the in-memory element.
        return in.build(new XMLObject(new XMLObject(all).toString()));
    }

    static void assertAllSame(Map objects, ReactorObjects back) {
        // Sizes are compared first, so an object that is dropped or added on the way back fails
        // here even if every original finds its match.
        assertEquals(objects.size(), back.size());
        for (Iterator i = objects.values().iterator(); i.hasNext();) {
            ProcessMediationObject o = (ProcessMediationObject) i.next();
            // The object's id is the failure message, which tells which object came back
            // different.
            assertTrue(o.getId(), o.sameAs(back.getMap().get(o.getId())));
        }
    }

    @Test
    public void aDefinitionIsWrittenAndReadBackTheSame() throws Exception {
        Map objects = definition();
        assertAllSame(objects, roundTrip(objects, false));
        // A single policy is then written on its own, to check how the builder handles edited XML.
        Element inline = new PolicyOutputter(true).outputElement((Policy) objects.get("P3"));
        // The builder trims surrounding whitespace: "\n  runs Inline\n" reads back as "runs
        // Inline".
        inline.getChild("description", ReactorNamespaces.REACTOR_COMMON).setText("\n  runs Inline\n");
        assertEquals("runs Inline", new PolicyBuilder().build(inline).getDescription());
        // With the three optional children removed, the builder still builds; the event name is
        // null and the inline code, '<' included, comes back unchanged.
        inline.removeChild("event_name", ReactorNamespaces.POLICY);
        inline.removeChild("language", ReactorNamespaces.POLICY);
        inline.removeChild("security_policy", ReactorNamespaces.POLICY);
        Policy bare = new PolicyBuilder().build(inline);
        assertNull(bare.getEventName());
        assertEquals("class X { /* a < b */ }", bare.getSourceCode());
    }

    @Test
    public void aDefinitionIsWrittenAndReadBackWithLabelPaths() throws Exception {
        Map objects = definition();
        ((Process) objects.get("R")).addCurrentStatus(id("A"));
        assertAllSame(objects, roundTrip(objects, true));
    }

    @Test
    public void aReferenceTheMapperCannotMapIsRefusedWhenWritten() throws Exception {
        Map objects = definition();
        ((Process) objects.get("R")).addCurrentStatus(id("Elsewhere"));
        Operand stray = new Operand();
        stray.setId("X");
        stray.setLabel("Stray");
        stray.setProcess(id("Elsewhere"));
        CombinedOutputter out = new CombinedOutputter(false);
        out.setMapper(new ClientIdToLabelPathMapper(objects));
        for (Object o : new Object[] {objects.get("R"), stray}) {
            try {
                out.outputElement((ProcessMediationObject) o);
                fail("wrote a reference to Elsewhere");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains("Elsewhere"));
            }
        }
    }

    @Test
    public void copiesAreTheSameButIndependent() throws Exception {
        Map objects = definition();
        for (Iterator i = objects.values().iterator(); i.hasNext();) {
            ProcessMediationObject o = (ProcessMediationObject) i.next();
            // Adding an ACE to the copy must make it differ from its original, which shows that
            // the copy does not share the original's ACL.
            ProcessMediationObject copy = o.copy();
            assertTrue(o.getId(), o.sameAs(copy));
            copy.getACL().add(new ACE(ACE.TITLE_TYPE, "boss", "reader"));
            assertFalse(o.getId(), o.sameAs(copy));
        }
    }

    /**
     * Instances are needed wherever state changes, since starting a plain new Process, which is a
     * definition, throws (see the start test).
     */
    static Process instance(String id) {
        Process p = new Process();
        p.setId(id);
        p.setIsDefinition(false);
        return p;
    }

    @Test
    public void statusConditionsFollowAdditionsRemovalsAndStarts() throws Exception {
        Process p = instance("R");
        Map map = new HashMap();
        map.put("R", p);
        ProcessCondition hasA = has("R", "A");
        ProcessCondition notA = new ProcessConditionInversion(has("R", "A"));
        // Both conditions share the map holding the one instance R, which is where they look up
        // R's statuses.
        notA.setObjectMap(map);
        hasA.setObjectMap(map);
        ProcessStatusAddition addA = new ProcessStatusAddition(id("A"));
        ProcessStatusRemoval removeA = new ProcessStatusRemoval(id("A"));
        ProcessStateChange start = new ProcessStateChange(Process.STATE_STARTED);

        // With no statuses, hasA is false and notA is true. Adding A to p would make hasA true,
        // but adding B, acting on another process, or removing an absent A changes nothing.
        assertFalse(hasA.isTrue());
        assertTrue(notA.isTrue());
        assertTrue(hasA.isMadeTrueBy(addA, p));
        // In these calls the process argument is given as a Process, a ReactorObjectId or a plain
        // String id.
        assertTrue(notA.isMadeFalseBy(addA, "R"));
        assertFalse(hasA.isMadeTrueBy(new ProcessStatusAddition(id("B")), p));
        assertFalse(hasA.isMadeTrueBy(addA, instance("other")));
        assertFalse(hasA.isMadeFalseBy(removeA, p));

        // Once A is held, adding it again cannot make hasA true. Removing A or starting the
        // process makes it false, because a start clears current statuses.
        p.addCurrentStatus(id("A"));
        assertTrue(hasA.isTrue());
        assertFalse(hasA.isMadeTrueBy(addA, p));
        assertTrue(hasA.isMadeFalseBy(removeA, id("R")));
        assertTrue(hasA.isMadeFalseBy(start, p));
        assertTrue(notA.isMadeTrueBy(removeA, p));
    }

    @Test
    public void compositeConditionsCombineTheirMembers() throws Exception {
        Process p = instance("R");
        Map map = new HashMap();
        map.put("R", p);
        // Both conditions combine the same two members: R holds A, and R's state is started.
        ProcessCondition both = new ProcessConditionConjunction(set(new Object[] {has("R", "A"),
                new ProcessStateEqualsCondition(id("R"), Process.STATE_STARTED)}));
        ProcessCondition either = new ProcessConditionDisjunction(set(new Object[] {has("R", "A"),
                new ProcessStateEqualsCondition(id("R"), Process.STATE_STARTED)}));
        both.setObjectMap(map);
        either.setObjectMap(map);
        ProcessStatusAddition addA = new ProcessStatusAddition(id("A"));

        // Nothing holds at first, so either is false; adding A alone would make either true but
        // not both. After the start, either is true and adding A would complete both. With A held,
        // removing it breaks both, while either still holds through the state.
        assertFalse(either.isTrue());
        assertTrue(either.isMadeTrueBy(addA, p));
        assertFalse(both.isMadeTrueBy(addA, p));
        p.setState(Process.STATE_STARTED);
        assertTrue(either.isTrue());
        assertTrue(both.isMadeTrueBy(addA, p));
        p.addCurrentStatus(id("A"));
        assertTrue(both.isTrue());
        assertTrue(both.isMadeFalseBy(new ProcessStatusRemoval(id("A")), p));
        assertFalse(either.isMadeFalseBy(new ProcessStatusRemoval(id("A")), p));
        // A copy of a conjunction is sameAs it, but a disjunction of the same members is not.
        assertTrue(both.sameAs(both.copy()));
        assertFalse(both.sameAs(either));
    }

    @Test
    public void startingAProcessSetsStateAndDateAndClearsStatuses() throws Exception {
        Process p = instance("R");
        p.addCurrentStatus(id("A"));
        // The time is cut to whole seconds, for example 1234567 ms becomes 1234000, so a start
        // date kept only to the second still compares as not before it.
        long before = System.currentTimeMillis() / 1000 * 1000;
        new ProcessStateChange(Process.STATE_STARTED).applyTo(p);
        assertEquals(Process.STATE_STARTED, p.getState());
        assertNotNull(p.getStartDateObj());
        assertTrue(p.getStartDateObj().getTime() >= before);
        // Starting also empties the current statuses, so the status A added above is gone.
        assertTrue(p.getCurrentStatuses().isEmpty());
        new ProcessStateChange(Process.STATE_ABORTED).applyTo(p);
        assertNotNull(p.getEndDateObj());
        assertEquals("ProcessStateChange[newState=Aborted]", new ProcessStateChange(Process.STATE_ABORTED).toString());
        try {
            // new Process() is a definition, and applying a start to it throws
            // ChangeNotApplicableException.
            new ProcessStateChange(Process.STATE_STARTED).applyTo(new Process());
            fail("a definition was started");
        } catch (com.dorvodor.mediation.ChangeNotApplicableException expected) {
        }
    }

    @Test
    public void aPreconditionStartsASubprocessWhenTheParentGetsTheStatus() throws Exception {
        Process parent = instance("R");
        Process sub = instance("S");
        Map map = new HashMap();
        map.put("R", parent);
        map.put("S", sub);
        ProcessPrecondition precondition = new ProcessPrecondition(has("R", "B"));
        // The precondition's condition looks up parent R through this map; S is in the map too but
        // the condition only checks R.
        precondition.getCondition().setObjectMap(map);
        ProcessStatusAddition addB = new ProcessStatusAddition(id("B"));

        // Adding B to the parent makes the precondition applicable. Once applied, the subprocess
        // is started; after B is removed, applying it again must throw.
        assertTrue(precondition.isMadeApplicableBy(addB, parent));
        addB.applyTo(parent);
        assertTrue(parent.hasCurrentStatus(id("B")));
        precondition.applyTo(sub);
        assertEquals(Process.STATE_STARTED, sub.getState());
        new ProcessStatusRemoval(id("B")).applyTo(parent);
        assertFalse(parent.hasCurrentStatus(id("B")));
        try {
            precondition.applyTo(sub);
            fail("applied with its condition false");
        } catch (com.dorvodor.mediation.ChangeNotApplicableException expected) {
        }
    }

    @Test
    public void reactorObjectsFindObjectsByIdLabelPathAndLocalLabel() throws Exception {
        // The lookups work by id, by label path ("def:/Order", "status:/Order/Billed"), by a label
        // local to a process, and by a policy's owning process; an unknown path or label gives
        // null.
        ReactorObjects objects = new ReactorObjects(definition());
        Process order = objects.getProcess(id("R"));
        assertEquals("Order", order.getLabel());
        assertSame(order, objects.getProcess(new LabelPath("def:/Order")));
        assertSame(objects.getProcess(id("S")), objects.getSubprocess(order, "Ship"));
        assertEquals("O", objects.getOperand(order, "Amount").getId());
        assertEquals("B", objects.getStatus(new LabelPath("status:/Order/Billed")).getId());
        assertSame(order, objects.getProcess(objects.getPolicy(id("P1"))));
        assertEquals(3, objects.getPolicies(order).size());
        assertNull(objects.getProcess(new LabelPath("def:/Nothing")));
        assertNull(objects.getOperand(order, "Nothing"));

        Map map = new HashMap();
        map.put("I", instance("I"));
        ClientLabelPathToIdMapper mapper = new ClientLabelPathToIdMapper(map);
        LabelPath here = new LabelPath(id("I"), ".");
        assertEquals(set(new Object[] {id("I")}), mapper.getIdSet(here, Process.class, false));
        assertTrue(mapper.getIdSet(here, Process.class, true).isEmpty());
    }

    @Test
    public void onlyTheIndexValueIsBounded() throws Exception {
        Operand o = new Operand();
        // One character over MAX_INDEX_VALUE_LENGTH is enough for setIndexValue to throw
        // OperandLengthException.
        char[] chars = new char[Operand.MAX_INDEX_VALUE_LENGTH + 1];
        Arrays.fill(chars, 'x');
        String longText = new String(chars);
        try {
            o.setIndexValue(longText);
            fail();
        } catch (OperandLengthException expected) {
        }
        o.setId("O");
        // setText takes the same long text without complaint: the text comes back whole, even
        // through XML, while the index value stays null.
        o.setText(longText);
        assertEquals(longText, o.getText());
        assertNull(o.getIndexValue());
        assertEquals(longText, new OperandBuilder().build(new OperandOutputter(true).outputElement(o)).getText());
        // Short text is kept as the index value, and the large value stays null.
        o.setText("short");
        assertEquals("short", o.getIndexValue());
        assertNull(o.getLargeValue());
    }
}
