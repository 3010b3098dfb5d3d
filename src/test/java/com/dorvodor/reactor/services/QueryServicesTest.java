/*
 * Builds one fixture for every test: definitions Q1 and Q2 from ProcessServicesTest.definition, a
 * bare Q3 with one status, three live instances and one deleted instance, plus operand values, a
 * started state and ACLs. The tests then run criteria queries, tree and process queries,
 * worklists, locks and operand look-ups against that fixture. Results are reduced to id lists by
 * ids(). They are compared in order where the query sorts and as sets where it does not. The lock
 * test changes Q3's ACL and status but unlocks again before it ends.
 */
package com.dorvodor.reactor.services;

import static com.dorvodor.reactor.services.ProcessServicesTest.definition;
import static com.dorvodor.reactor.services.ProcessServicesTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.JVMReactorProxy;
import com.dorvodor.reactor.client.QueryCriteria;
import com.dorvodor.reactor.client.ReactorProxyException;
import com.dorvodor.reactor.client.XMLReactorProxy;
import com.dorvodor.reactor.frontDesk.XMLServlet;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.requests.GetOperandIdsByLabelAndValue;
import com.dorvodor.reactor.requests.GetProcessIdsForOperandsByLabelAndValue;
import com.dorvodor.reactor.requests.QueryAllObjects;
import com.dorvodor.reactor.requests.QueryProcessTree;
import com.dorvodor.reactor.requests.QueryProcesses;
import com.dorvodor.reactor.requests.QueryResponse;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.requests.WorklistQuery;
import com.dorvodor.reactor.requests.WorklistQueryResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queries, worklist, ACLs, locks and operand look-ups of the process
 * services, on definitions Loan (Q1), Claim (Q2) and Lockable (Q3), and
 * instances "Loan for Ann" (started, amount 500, ACL group clerks), "Loan for
 * Bob" (ACL title manager), "Claim 1" and a deleted one.
 */
public class QueryServicesTest {

    /** A proxy that keeps the last response, whose result list query() leaves unordered. */
    static class RecordingProxy extends JVMReactorProxy {
        ReactorResponse last;

        /**
         * Records each raw response, so query(QueryCriteria) can read the QueryResponse object
         * list from last instead of the proxy's return value.
         */
        protected ReactorResponse sendRequest(ReactorRequest request) throws ReactorProxyException {
            return last = super.sendRequest(request);
        }
    }

    private static TestDatabase database;
    private static RecordingProxy proxy;
    /**
     * Instance ids are chosen by the server at clone time, so they are kept here for the expected
     * lists.
     */
    private static String ann, bob, claim;

    @BeforeClass
    public static void createObjects() throws Exception {
        database = new TestDatabase();
        proxy = new RecordingProxy();
        proxy.login("ann", "ann");
        proxy.createObjects(definition("Q1", "Loan"));
        proxy.createObjects(definition("Q2", "Claim"));
        // Q3 is built by hand with only one status, C, and no operand, subprocess or policy.
        Process lockable = new Process();
        lockable.setId("Q3");
        lockable.setLabel("Lockable");
        lockable.addStatus(id("C"));
        proxy.createObjects(new HashSet(Arrays.asList(new Object[] {lockable,
                ProcessServicesTest.status("C", "Claimed", "Q3")})));
        ann = proxy.cloneInstance(id("Q1"), "Loan for Ann").getId();
        bob = proxy.cloneInstance(id("Q1"), "Loan for Bob").getId();
        claim = proxy.cloneInstance(id("Q2"), "Claim 1").getId();
        // A fourth Q1 instance is cloned and deleted at once, so the queries can show that deleted
        // objects are left out.
        proxy.delete(proxy.cloneInstance(id("Q1"), "Deleted"), Process.class);
        // Only ann's amount becomes 500. Bob's and Claim 1's amounts keep the "12" from the
        // definition, which the last test relies on.
        Operand amount = (Operand) proxy.get(id(ann + ".O"));
        amount.setIndexValue("500");
        proxy.setObjects(new HashSet(Arrays.asList(new Object[] {amount})));
        // Only ann's instance is started, so a query for the started state finds only that
        // instance.
        proxy.startProcess(id(ann));
        // Ann's ACL names the group clerks and bob's names the title manager, and neither names a
        // user directly. The user-based queries therefore find them only when the user is
        // expanded.
        proxy.setACLOnObject(id(ann), acl(new ACE(ACE.GROUP_TYPE, "clerks", "performer"), null), Process.class);
        proxy.setACLOnObject(id(bob), acl(new ACE(ACE.TITLE_TYPE, "manager", "performer"), null), Process.class);
    }

    @AfterClass
    public static void dropDatabase() throws Exception {
        database.drop();
    }

    /**
     * Builds an ACL from one or two entries; a null second entry is skipped.
     */
    static ACL acl(ACE first, ACE second) {
        ACL acl = new ACL();
        acl.add(first);
        if (second != null) {
            acl.add(second);
        }
        return acl;
    }

    static List list(String[] ids) {
        return Arrays.asList(ids);
    }

    /** The ids of the objects (or ReactorObjectIds) of a result list, in order. */
    static List ids(List objects) {
        List ids = new ArrayList();
        for (Object o : objects) {
            ids.add(o instanceof ReactorObjectId ? ((ReactorObjectId) o).getId() : ((ProcessMediationObject) o).getId());
        }
        return ids;
    }

    static List query(QueryCriteria criteria) throws Exception {
        // The return value is dropped; the ids come from the response that RecordingProxy
        // recorded.
        proxy.query(criteria, null);
        return ids(((QueryResponse) proxy.last).getObjectList());
    }

    static List query(ReactorRequest request) throws Exception {
        // Requests built by hand carry no token until it is set here.
        request.setAuthToken(proxy.getAuthToken());
        return ids(((QueryResponse) proxy.handleRequest(request)).getObjectList());
    }

    @Test
    public void aGeneralQueryGivesTheProcessesThatMeetItsCriteriaSortedAndPaged() throws Exception {
        QueryCriteria started = new QueryCriteria();
        started.setStateEquals(Process.STATE_STARTED);
        assertEquals(list(new String[] {ann}), query(started));

        QueryCriteria loans = new QueryCriteria();
        loans.setHasDefinitionId(id("Q1"));
        loans.setSortOrder(QueryCriteria.ORDER_PROCESS_TITLE);
        loans.setSortDirection(QueryCriteria.SORT_DESCENDING);
        // Descending by title: "Loan for Bob" sorts after "Loan for Ann", so bob comes first.
        assertEquals(list(new String[] {bob, ann}), query(loans));
        // firstItem counts from zero. Skipping 1 of [bob, ann] and taking at most 1 leaves [ann].
        loans.setFirstItem(1);
        loans.setMaxItems(1);
        assertEquals(list(new String[] {ann}), query(loans));

        QueryCriteria claims = new QueryCriteria();
        claims.setHasDefinitionLabel("Claim");
        claims.setIncludeOperands(true);
        // With includeOperands, the instance's operand follows its process in the result.
        assertEquals(list(new String[] {claim, claim + ".O"}), query(claims));

        QueryCriteria amount = new QueryCriteria();
        amount.setHasAssociatedOperandLabel("Amount");
        amount.setHasAssociatedOperandValue("500");
        assertEquals(list(new String[] {ann}), query(amount));

        QueryCriteria roots = new QueryCriteria();
        roots.setMustBeDefinition(true);
        roots.setMustBeRoot(true);
        roots.setSortOrder(QueryCriteria.ORDER_ACTIVITY_LABEL);
        // Sorted by label, "Claim" < "Loan" < "Lockable" gives Q2, Q1, Q3. Without a sort order,
        // only the set of ids is compared.
        assertEquals(list(new String[] {"Q2", "Q1", "Q3"}), query(roots));
        roots.setSortOrder(null);
        assertEquals(new HashSet(list(new String[] {"Q1", "Q2", "Q3"})), new HashSet(query(roots)));

        QueryCriteria tree = new QueryCriteria();
        tree.setProcessId(id(bob));
        // The tree of bob's instance is the instance and its subprocess. Depth 1 under parent bob
        // leaves only the child.
        assertEquals(list(new String[] {bob, bob + ".S"}), query(tree));
        tree.setDepth(1);
        tree.setHasParentId(id(bob));
        assertEquals(list(new String[] {bob + ".S"}), query(tree));

        QueryCriteria clerks = new QueryCriteria();
        clerks.setACE(new ACE(ACE.USER_TYPE, "ann", null));
        clerks.setMustBeInstance(true);
        // The user ann matches ann's instance only through expansion, because its ACL names a
        // group. With expandUser off, nothing matches.
        assertEquals(list(new String[] {ann}), query(clerks));
        clerks.setExpandUser(false);
        assertEquals(list(new String[] {}), query(clerks));

        QueryCriteria none = new QueryCriteria();
        none.setStateEquals(Process.STATE_FINISHED);
        // No instance has been given status A, so none is finished.
        assertEquals(list(new String[] {}), query(none));
    }

    @Test
    public void theProcessTreeProcessesAndAllObjectsQueries() throws Exception {
        QueryProcessTree tree = new QueryProcessTree();
        tree.setId(id("Q1"));
        tree.setIncludeOperands(true);
        // The definition tree with operands lists Q1, its operand and its subprocess, but not its
        // statuses or policy.
        assertEquals(list(new String[] {"Q1", "Q1.O", "Q1.S"}), query(tree));
        // Leaving the definition tree also takes in the live instances of Q1 (not the deleted
        // one), so the result is compared as a set.
        tree.setDefinitionTreeOnly(false);
        tree.setIncludeOperands(false);
        assertEquals(new HashSet(list(new String[] {"Q1", "Q1.S", ann, ann + ".S", bob, bob + ".S"})),
                new HashSet(query(tree)));
        tree.setId(id("Q1.S"));
        tree.setDefinitionTreeOnly(true);
        // Starting from the subprocess, includeSuperprocess adds its parent ahead of it.
        tree.setIncludeSuperprocess(true);
        assertEquals(list(new String[] {"Q1", "Q1.S"}), query(tree));

        QueryProcesses processes = new QueryProcesses();
        processes.setMustBeStarted(true);
        // returnRefs makes the list hold ReactorObjectIds rather than processes, which the next
        // assertion checks.
        processes.setReturnRefs(true);
        assertEquals(list(new String[] {ann}), query(processes));
        assertTrue(((QueryResponse) proxy.last).getObjectList().get(0) instanceof ReactorObjectId);
        processes = new QueryProcesses();
        // An ACE of unspecified type with role performer matches both ann's group entry and bob's
        // title entry.
        processes.setACE(new ACE(ACE.UNSPECIFIED_TYPE, null, "performer"));
        processes.setMustBeInstance(true);
        assertEquals(new HashSet(list(new String[] {ann, bob})), new HashSet(query(processes)));

        List all = query(new QueryAllObjects());
        // Q1 and Q2 and the three live instances hold six objects each (30), plus Q3 and its
        // status C makes 32. The deleted instance is not counted.
        assertEquals(6 * 5 + 2, all.size());
        // The instance carries its own copy of the policy, under the instance id.
        assertTrue(all.contains(claim + ".P"));
    }

    /**
     * Builds a worklist for one user as performer, sorted by process title in descending order.
     */
    static WorklistQueryResponse worklist(String user, boolean expandUser) throws Exception {
        WorklistQuery worklist = new WorklistQuery();
        worklist.setAuthToken(proxy.getAuthToken());
        worklist.setACEs(new ACE[] {new ACE(ACE.USER_TYPE, user, "performer")});
        worklist.setExpandUser(expandUser);
        worklist.setOrder(WorklistQuery.ORDER_PROCESS_TITLE);
        worklist.setSortDirection(WorklistQuery.SORT_DESCENDING);
        return (WorklistQueryResponse) proxy.handleRequest(worklist);
    }

    @Test
    public void aWorklistHoldsTheInstancesOnWhoseACLsTheUserIsExpandedOrNot() throws Exception {
        WorklistQueryResponse anns = worklist("ann", true);
        assertEquals(list(new String[] {ann}), ids(anns.getProcessList()));
        assertEquals("Loan for Ann", anns.getTitles().get(ann));
        // The definition id of each entry is read from the raw return map rather than through a
        // typed getter.
        assertEquals("Q1", ((java.util.Map) anns.getReturnValue(WorklistQueryResponse.DEF_IDS_MAP, java.util.Map.class)).get(ann));
        assertEquals("Loan", anns.getDefLabels().get(ann));
        // Unexpanded, ann matches nothing, since no ACL names her directly.
        assertEquals(list(new String[] {}), ids(worklist("ann", false).getProcessList()));
        // Expanded, bob matches both instances, ordered by descending title, so his expansion
        // reaches both the manager title and the clerks group.
        assertEquals(list(new String[] {bob, ann}), ids(worklist("bob", true).getProcessList()));
    }

    @Test
    public void aWorklistOverHttpMatchesAnACEWithoutARole() throws Exception {
        Server server = XMLServlet.start(new URL("http://127.0.0.1:0/lsbpm/reactor"));
        try {
            XMLReactorProxy http = ProcessServicesTest.login(server);
            WorklistQuery worklist = new WorklistQuery();
            worklist.setAuthToken(http.getAuthToken());
            // Over HTTP, an ACE with a null role still matches ann's instance.
            worklist.setACEs(new ACE[] {new ACE(ACE.USER_TYPE, "ann", null)});
            worklist.setExpandUser(true);
            assertEquals(list(new String[] {ann}),
                    ids(((WorklistQueryResponse) http.handleRequest(worklist)).getProcessList()));
        } finally {
            server.stop();
        }
    }

    /**
     * Locks or unlocks Q3 as the given user in the owner role; it returns 200 on success,
     * otherwise the response code.
     */
    static int codeOf(boolean lock, String user) {
        try {
            if (lock) {
                proxy.lock(id("Q3"), new ACE(ACE.USER_TYPE, user, "owner"));
            } else {
                proxy.unlock(id("Q3"), new ACE(ACE.USER_TYPE, user, "owner"));
            }
            return 200;
        } catch (ReactorProxyException e) {
            return e.getResponseCodeNbr();
        }
    }

    @Test
    public void anACLIsSetAndALockChangesItAndTheStatusUntilUnlocked() throws Exception {
        ACE clerks = new ACE(ACE.GROUP_TYPE, "clerks", "performer");
        ACE bobs = new ACE(ACE.USER_TYPE, "bob", "performer");
        ACE annOwns = new ACE(ACE.USER_TYPE, "ann", "owner");
        proxy.setACLOnObject(id("Q3"), acl(clerks, bobs), Process.class);
        assertEquals(acl(clerks, bobs), ((Process) proxy.get(id("Q3"))).getACL());

        // Locking moves every performer entry to observer, adds ann's owner entry and makes Q3.C
        // current.
        proxy.lock(id("Q3"), annOwns, "performer", "observer", id("Q3.C"));
        Process locked = (Process) proxy.get(id("Q3"));
        ACL expected = acl(new ACE(ACE.GROUP_TYPE, "clerks", "observer"), new ACE(ACE.USER_TYPE, "bob", "observer"));
        expected.add(annOwns);
        assertEquals(expected, locked.getACL());
        assertEquals(new HashSet(Arrays.asList(new Object[] {id("Q3.C")})), locked.getCurrentStatuses());
        // While ann holds the lock, bob can neither lock nor unlock Q3 (413).
        assertEquals(413, codeOf(true, "bob"));
        assertEquals(413, codeOf(false, "bob"));

        // Unlocking with the same roles and status restores the earlier ACL and clears the status.
        proxy.unlock(id("Q3"), annOwns, "performer", "observer", id("Q3.C"));
        Process unlocked = (Process) proxy.get(id("Q3"));
        assertEquals(acl(clerks, bobs), unlocked.getACL());
        assertTrue(unlocked.getCurrentStatuses().isEmpty());
    }

    @Test
    public void operandsAndTheirProcessesAreFoundByLabelAndValue() throws Exception {
        GetOperandIdsByLabelAndValue operands = new GetOperandIdsByLabelAndValue(proxy.getAuthToken());
        operands.setLabel("Amount");
        // Only ann's operand was changed to 500, so it is the only match.
        operands.setValue("500");
        assertEquals(new HashSet(list(new String[] {ann + ".O"})),
                proxy.handleRequest(operands).getReturnValue("resultSet", Set.class));
        GetProcessIdsForOperandsByLabelAndValue processes = new GetProcessIdsForOperandsByLabelAndValue(
                proxy.getAuthToken());
        processes.setLabel("Amount");
        // "12" is still held by the operands of both definitions and of the bob and claim
        // instances. The result names their processes, not the operands.
        processes.setValue("12");
        assertEquals(new HashSet(list(new String[] {"Q1", "Q2", bob, claim})),
                proxy.handleRequest(processes).getReturnValue("resultSet", Set.class));
    }
}
