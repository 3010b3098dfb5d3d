/*
 * Stores process definitions and instances through StoredObjects, in a fresh database for each
 * test. It reads them back with ProcessMediationObjectLoader and ProcessMediationObjectSet. The
 * definition helper builds a root with every kind of component, condition and timer, so comparing
 * each loaded object by sameAs covers the whole mapping. Ids given relative to a root, such as
 * "S", or already qualified, such as "Q.S", both end up stored as root-qualified ids exactly once.
 * The tests also cover lookups by relative id within a root's tree and adding a subprocess to an
 * already stored process.
 */
package com.dorvodor.reactor.processMediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.services.processObject.StoredObjects;
import com.dorvodor.reactor.services.processObject.ProcessObjectServiceException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PersistenceTest {

    TestDatabase db;

    /**
     * Each test gets a database of its own, so ids stored by one test never meet those of another.
     */
    @Before
    public void createDatabase() throws Exception {
        db = new TestDatabase();
    }

    @After
    public void dropDatabase() throws Exception {
        db.drop();
    }

    static ReactorObjectId id(String id) {
        return new ReactorObjectId(id);
    }

    static ProcessHasStatusCondition has(String process, String status) {
        return new ProcessHasStatusCondition(id(process), id(status));
    }

    /**
     * Fills the fields shared by every component and ties it to process r. It returns the same
     * object, so the caller can cast it back.
     */
    static AbstractProcessAssociatedObject component(AbstractProcessAssociatedObject o, String id, String label, String r) {
        o.setId(id);
        o.setLabel(label);
        o.setDescription("the " + label);
        o.setProcess(id(r));
        return o;
    }

    /**
     * A definition r ("Order") with subprocess S, operand O, statuses A (current)
     * and B, policies P1 and P2, ACLs, metadata, a precondition on S, two change
     * conditions and a timer; and a started instance rI of it with a started
     * timer. The ids of all but the root processes start with q.
     */
    static Map definition(String r, String q) throws Exception {
        Process root = new Process();
        root.setId(r);
        root.setLabel("Order");
        root.getACL().add(new ACE(ACE.GROUP_TYPE, "clerks", "approver"));
        root.putMetadata("owner", "ann");
        // The subprocess is built with its parent's id.
        Process sub = new Process(id(r));
        sub.setId(q + "S");
        sub.setLabel("Ship");
        // The subprocess may run only when the root has status B.
        sub.addPrecondition(new ProcessPrecondition(has(r, q + "B")));
        root.addSubprocess(id(q + "S"));

        // The operand sets an index value, a large value, an ACL entry and an attribute, so each
        // of these fields goes through storage.
        Operand amount = (Operand) component(new Operand(), q + "O", "Amount", r);
        amount.setScope(true);
        amount.setIndexValue("12");
        amount.setLargeValue("twelve euros");
        amount.getACL().add(new ACE(ACE.USER_TYPE, "ann", "owner"));
        amount.putAttribute("unit", "EUR");
        Status approved = (Status) component(new Status(), q + "A", "Approved", r);
        approved.putMetadata("color", "green");
        Status billed = (Status) component(new Status(), q + "B", "Billed", r);
        Policy notify = (Policy) component(new Policy(), q + "P1", "Notify", r);
        notify.setSourceCodeType(Policy.CLASSNAME);
        notify.setSourceCode("com.example.Notify");
        notify.setEventName("approved");
        notify.getEventAttributes().put("who", "ann");
        // A LabelPath attribute value, beside a string, checks that non-string values come back
        // from storage.
        notify.getEventAttributes().put("where", new LabelPath("operand:/Order/Amount"));
        Policy inline = (Policy) component(new Policy(), q + "P2", "Inline", r);
        inline.setSourceCodeType(Policy.CODE);
        // Inline source containing a comment and "<" must come back unchanged.
        inline.setSourceCode("class X { /* a < b */ }");
        root.addOperand(id(q + "O"));
        root.addStatus(id(q + "A"));
        root.addStatus(id(q + "B"));
        root.addCurrentStatus(id(q + "A"));
        root.addPolicy(id(q + "P1"));
        root.addPolicy(id(q + "P2"));
        // First change condition: when the root has A and not B, add B.
        root.addChangeCondition(new ProcessChangeCondition(new ProcessConditionConjunction(new HashSet(Arrays.asList(
                new Object[] {has(r, q + "A"), new ProcessConditionInversion(has(r, q + "B"))}))),
                new ProcessStatusAddition(id(q + "B"))));
        // Second change condition: when subprocess r.S is aborted or the root has B, remove A.
        // With r "Q" the id is "Q.S", which is already qualified.
        root.addChangeCondition(new ProcessChangeCondition(new ProcessConditionDisjunction(new HashSet(Arrays.asList(
                new Object[] {new ProcessStateEqualsCondition(id(r + ".S"), Process.STATE_ABORTED), has(r, q + "B")}))),
                new ProcessStatusRemoval(id(q + "A"))));

        TimerSpec timer = new TimerSpec();
        timer.setScheduleDate(new Date(1700000000123L));
        timer.setRepeatExpression("0 0 12 * * ?");
        timer.setRepeatCount(2);
        timer.setCalendar("workdays");
        Map attributes = new HashMap();
        attributes.put("kind", "reminder");
        attributes.put("about", new LabelPath("status:/Order/Billed"));
        timer.setEvent(new ReactorEvent("remind", "timer", attributes, id(r)));
        root.addTimer(timer);

        // The instance id is r plus "I", with no q prefix. The instance refers back to definition
        // r and holds a copy of the timer plus the id of a started timer.
        Process instance = new Process();
        instance.setId(r + "I");
        instance.setIsDefinition(false);
        instance.setProcessDefinition(id(r));
        instance.addTimer(timer.copy());
        instance.getTimerIds().add("timer-1");
        instance.setState(Process.STATE_STARTED);
        instance.setStartDateObj(new Date(1700000000000L));

        Map objects = new HashMap();
        Object[] all = {root, sub, amount, approved, billed, notify, inline, instance};
        // Keyed by each object's id as given, relative or qualified.
        for (int i = 0; i < all.length; i++)
            objects.put(((ProcessMediationObject) all[i]).getId(), all[i]);
        return objects;
    }

    /** Saves the objects in one session, through ProcessMediationObjectSet as the services do. */
    void save(Collection objects) throws Exception {
        Session session = db.openSession();
        Transaction tx = session.beginTransaction();
        new StoredObjects(session).save(new HashSet(objects));
        tx.commit();
        session.close();
    }

    @Test
    public void definitionsLoadBackTheSameWithIdsQualifiedOnce() throws Exception {
        // R's components use relative ids such as "S", and Q's use ids already qualified such as
        // "Q.S". Both sets are saved in one call.
        Collection objects = new HashSet(definition("R", "").values());
        objects.addAll(definition("Q", "Q.").values());
        save(objects);

        Session session = db.openSession();
        ProcessMediationObjectLoader loader = new ProcessMediationObjectLoader(session);
        String[] roots = {"R", "Q"};
        for (int r = 0; r < roots.length; r++) {
            // Rebuilt with the prefix root plus ".", so for R the ids are "R.S", "R.O" and so on,
            // the qualified forms the loader must return.
            Map expected = definition(roots[r], roots[r] + ".");
            for (Iterator i = expected.values().iterator(); i.hasNext();) {
                ProcessMediationObject o = (ProcessMediationObject) i.next();
                assertTrue(o.getId(), o.sameAs(loader.load(o.getId(), ProcessMediationObject.class)));
            }
        }
        Process order = (Process) loader.load("R", Process.class);
        assertEquals("ann", order.getMetadata("owner"));
        // A subprocess's root id is its top-level process, "R", not its parent.
        assertEquals("R", ((Process) loader.load("R.S", Process.class)).getRootProcessId());
        assertEquals(id("R"), ((Process) loader.load("RI", Process.class)).getProcessDefinition());
        // Loading an id as the wrong class gives null.
        assertEquals(null, loader.load("R.S", Status.class));
        session.close();
    }

    @Test
    public void theLookupsFindStoredProcessesAndStatusesOrFail() throws Exception {
        save(definition("R", "").values());
        Session session = db.openSession();
        ProcessMediationObjectSet pmoSet = new ProcessMediationObjectSet(session);
        assertEquals("Ship", pmoSet.findProcess("R.S").getLabel());
        assertEquals("Billed", pmoSet.findStatus("R.B").getLabel());
        // relative ids referred to from the tree of R
        assertEquals("Ship", pmoSet.findProcess("S", "R").getLabel());
        assertEquals("Order", pmoSet.findProcess("R", "R").getLabel());
        assertEquals("Billed", pmoSet.findStatus("B", "R").getLabel());
        try {
            // Without a root, a relative id is not resolved and the lookup throws.
            pmoSet.findProcess("S");
            fail("found a subprocess by its relative id alone");
        } catch (ProcessObjectServiceException expected) {
        }
        try {
            pmoSet.findStatus("C", "R");
            fail("found a status that is not stored");
        } catch (ProcessObjectServiceException expected) {
        }
        session.close();
    }

    @Test
    public void aSubprocessIsAddedToAStoredProcess() throws Exception {
        save(definition("R", "").values());
        // T gets the qualified parent "R.S" but a relative id of its own. Its precondition names
        // "R.T" and the relative status "A".
        Process added = new Process(id("R.S"));
        added.setId("T");
        added.addPrecondition(new ProcessPrecondition(has("R.T", "A")));
        Operand value = (Operand) component(new Operand(), "N", "Note", "T");
        added.addOperand(id("N"));
        save(Arrays.asList(new Object[] {added, value}));

        Session session = db.openSession();
        ProcessMediationObjectLoader loader = new ProcessMediationObjectLoader(session);
        // T was saved under id "T" with parent R.S, and loads back as "R.T" because that parent
        // lies under R.
        Process back = (Process) loader.load("R.T", Process.class);
        assertEquals(id("R.S"), back.getParent());
        assertEquals("R", back.getRootProcessId());
        assertEquals(new HashSet(Arrays.asList(new Object[] {id("R.N")})), back.getOperands());
        // The relative status "A" in the precondition is stored qualified as "R.A".
        assertTrue(new ProcessPrecondition(has("R.T", "R.A")).sameAs(back.getPreconditions().iterator().next()));
        assertEquals(id("R.T"), ((Operand) loader.load("R.N", Operand.class)).getProcess());
        // Saving the child also records it on the parent that was already stored.
        assertTrue(((Process) loader.load("R.S", Process.class)).hasSubprocess(id("R.T")));
        // Four processes are stored: R, R.S, RI and R.T.
        assertEquals(4, session.find("from HibProcess").size());
        session.close();
    }
}
