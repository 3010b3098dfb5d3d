/*
 * Sends each query through its XML and back. params checks that every parameter set on a query
 * reaches a fresh one. results sends a QueryResponse and compares the returned list through value,
 * which keeps list order and reduces processes to their class, id and label. The last test checks
 * that ServiceRequestTransformer turns service requests into the right request classes.
 */
package com.dorvodor.reactor.requests;

import static com.dorvodor.reactor.requests.RequestRoundTrip.*;
import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.services.ServiceRequestObj;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The five queries through their XML and back. */
public class QueryRequestsTest {

    static List processes() {
        // Two processes in a fixed order; value turns a List into an ArrayList, so the order must
        // survive too.
        return Arrays.asList(new Object[] {process("R.1", "Order 1"), process("R.2", "Order 2")});
    }

    static void results(ReactorRequest q, List sent) throws Exception {
        QueryResponse r = new QueryResponse();
        r.setObjectList(sent);
        // value keeps other elements, such as ReactorObjectIds, as they are, so id lists are
        // compared by equals.
        assertEquals(value(sent), value(((QueryResponse) response(q, r)).getObjectList()));
    }

    @Test
    public void queryGeneral() throws Exception {
        // Every option the general query has is set here, so params checks each one.
        QueryGeneral q = new QueryGeneral("t");
        q.setProcessLabelPath(lp("def://Order/"));
        q.setACE(ace("ann"));
        ACL acl = new ACL();
        acl.add(ace("bob"));
        q.setACL(acl);
        q.setStateEquals(Process.STATE_ABORTED);
        q.setMustBeInstance(true);
        q.setHasStatusLabel("Approved");
        q.setHasAssociatedOperandLabel("Amount");
        q.setHasAssociatedOperandValue("100");
        q.setIncludeOperands(true);
        q.setDepth(2);
        q.setMaxItems(20);
        q.setFirstItem(5);
        q.setSortOrder(QueryGeneral.ORDER_PROCESS_TITLE);
        q.setSortDirection(QueryGeneral.SORT_DESCENDING);
        params(q, new QueryGeneral());
        results(q, processes());
    }

    @Test
    public void queryProcesses() throws Exception {
        QueryProcesses q = new QueryProcesses("t");
        q.setACE(ace("ann"));
        q.setMustBeInstance(true);
        q.setMustBeStarted(true);
        // With return-refs set, the results are sent as ids rather than processes.
        q.setReturnRefs(true);
        params(q, new QueryProcesses());
        results(q, Arrays.asList(new Object[] {id("R.1"), id("R.2")}));
    }

    @Test
    public void queryProcessTree() throws Exception {
        QueryProcessTree q = new QueryProcessTree("t");
        q.setId(id("R.1"));
        q.setDefinitionTreeOnly(false);
        q.setDepth(3);
        q.setIncludeStatuses(true);
        params(q, new QueryProcessTree());
        results(q, processes());
    }

    @Test
    public void queryAllObjects() throws Exception {
        QueryAllObjects q = new QueryAllObjects("t");
        // With no parameters set, params checks only the token.
        params(q, new QueryAllObjects());
        results(q, processes());
    }

    @Test
    public void worklistQuery() throws Exception {
        WorklistQuery q = new WorklistQuery();
        // the default ordering is spelled like the constants the service knows
        assertEquals(WorklistQuery.ORDER_START_DATE, q.getOrder());
        q.setAuthToken("t");
        q.setACEs(new ACE[] {ace("ann"), new ACE(ACE.GROUP_TYPE, "sales", "clerk")});
        q.setMaxItems(25);
        q.setOrder(WorklistQuery.ORDER_DEF_LABEL);
        // Turning off def ids is paired with an empty DEF_IDS_MAP below, which is not checked
        // after parsing.
        q.setIncludeDefIds(false);
        params(q, new WorklistQuery());
        Map titles = Collections.singletonMap("R.1", "Order for Ann");
        Map labels = Collections.singletonMap("R.1", "Order");
        WorklistQueryResponse r = new WorklistQueryResponse();
        r.setReturnValue(WorklistQueryResponse.PROCESS_LIST, processes());
        r.setReturnValue(WorklistQueryResponse.TITLES_MAP, titles);
        r.setReturnValue(WorklistQueryResponse.DEF_IDS_MAP, new HashMap());
        r.setReturnValue(WorklistQueryResponse.DEF_LABELS_MAP, labels);
        // The process list, titles and def labels must all come back; the titles and labels maps
        // are compared by equals.
        WorklistQueryResponse back = (WorklistQueryResponse) response(q, r);
        assertEquals(value(processes()), value(back.getProcessList()));
        assertEquals(titles, back.getTitles());
        assertEquals(labels, back.getDefLabels());
    }

    @Test
    public void theTransformerGivesTheRequestOfTheQueryKindAndOfAPurge() throws Exception {
        // The transformers are initialized before transform is called. A query's class is chosen
        // by its type parameter, while a purge is chosen by its request name alone.
        ServiceRequestTransformer.initializeTransformers();
        ServiceRequestObj query = new ServiceRequestObj("process_object_query", "test");
        query.setParameter(QueryGeneral.TYPE_PARM_NAME, QueryGeneral.GENERAL_QUERY);
        assertEquals(QueryGeneral.class, ServiceRequestTransformer.transform(query).getClass());
        ServiceRequestObj purge = new ServiceRequestObj("process_command_purge", "test");
        assertEquals(Purge.class, ServiceRequestTransformer.transform(purge).getClass());
    }
}
