/*
 * Sends the object read requests and the ACL change through their XML and back. params checks the
 * request parameters and response checks each response's class and code. A returned process is
 * compared through value (class, id and label), and id sets are compared directly by equals.
 */
package com.dorvodor.reactor.requests;

import static com.dorvodor.reactor.requests.RequestRoundTrip.*;
import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Process;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The object reads and the ACL change through their XML and back. */
public class ObjectRequestsTest {

    /**
     * Plain Strings rather than ReactorObjectIds; the responses must give back an equal set.
     */
    static final Set IDS = new HashSet(Arrays.asList(new String[] {"R.1", "R.2"}));

    @Test
    public void get() throws Exception {
        Get g = new Get("t");
        g.setId(id("R.1"));
        g.setType(Process.class);
        // An explicit population spec is set so that params checks it comes back unchanged.
        g.setPopulationSpec(40);
        params(g, new Get());
        GetResponse r = new GetResponse();
        r.setObject(process("R.1", "Order 1"));
        assertEquals(value(process("R.1", "Order 1")), value(((GetResponse) response(g, r)).getObject()));
    }

    @Test
    public void setACL() throws Exception {
        SetACL s = new SetACL("t");
        s.setObjectLabelPath(lp("def://Order/"));
        s.setType(Process.class);
        // The ACL holds two ACEs, and the new ACL must survive as a parameter.
        ACL acl = new ACL();
        acl.add(ace("ann"));
        acl.add(ace("bob"));
        s.setNewACL(acl);
        params(s, new SetACL());
        response(s, new SetACLResponse());
    }

    @Test
    public void getOperandIdsByLabelAndValue() throws Exception {
        GetOperandIdsByLabelAndValue g = new GetOperandIdsByLabelAndValue("t");
        g.setLabel("Amount");
        g.setValue("100");
        params(g, new GetOperandIdsByLabelAndValue());
        GetOperandIdsByLabelAndValueResponse r = new GetOperandIdsByLabelAndValueResponse();
        r.setObjects(IDS);
        assertEquals(IDS, ((GetOperandIdsByLabelAndValueResponse) response(g, r)).getObjects());
    }

    @Test
    public void getProcessIdsForOperandsByLabelAndValue() throws Exception {
        GetProcessIdsForOperandsByLabelAndValue g = new GetProcessIdsForOperandsByLabelAndValue("t");
        g.setLabel("Amount");
        g.setValue("100");
        params(g, new GetProcessIdsForOperandsByLabelAndValue());
        GetProcessIdsForOperandsByLabelAndValueResponse r = new GetProcessIdsForOperandsByLabelAndValueResponse();
        r.setObjects(IDS);
        assertEquals(IDS, ((GetProcessIdsForOperandsByLabelAndValueResponse) response(g, r)).getObjects());
    }
}
