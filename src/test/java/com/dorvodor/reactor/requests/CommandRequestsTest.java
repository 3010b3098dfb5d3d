/*
 * Sends each process command through its XML and back, using the shared helpers. params checks
 * that the token and every set parameter survive from the sent request into a fresh one, and
 * response checks that the parsed response keeps its class and code number. Where a response
 * carries objects, they are compared through value, which reduces each process to its class, id
 * and label.
 */
package com.dorvodor.reactor.requests;

import static com.dorvodor.reactor.requests.RequestRoundTrip.*;
import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;

/** The process commands through their XML and back. */
public class CommandRequestsTest {

    static Set objects() {
        // A new set is built on each call and compared through value, so the checks never depend
        // on object identity.
        return Collections.singleton(process("R", "Order"));
    }

    @Test
    public void create() throws Exception {
        Create c = new Create("t");
        c.setObjects(objects());
        params(c, new Create());
        CreateResponse r = new CreateResponse();
        r.setCreatedObjects(objects());
        // Only the class, id and label of the created process are checked, because value keeps
        // nothing else.
        assertEquals(value(objects()), value(((CreateResponse) response(c, r)).getCreatedObjects()));
    }

    @Test
    public void setObjects() throws Exception {
        SetObjects s = new SetObjects("t");
        s.setObjectsToUpdate(objects());
        params(s, new SetObjects());
        SetObjectsResponse r = new SetObjectsResponse();
        r.setModifiedObjects(objects());
        assertEquals(value(objects()), value(((SetObjectsResponse) response(s, r)).getModifiedObjects()));
    }

    @Test
    public void delete() throws Exception {
        Delete d = new Delete("t");
        // A delete names its target by label path and type; setting delete-definition-only gives
        // the flag a value that params must see come back.
        d.setLabelPath(lp("def://Order/"));
        d.setType(Process.class);
        d.setDeleteDefinitionOnly(true);
        params(d, new Delete());
        response(d, new DeleteResponse());
        // any kind of object: sent as "object", read back as Object
        d.setType(ProcessMediationObject.class);
        Delete fresh = new Delete();
        // This configures from the XML object directly, without the text step params takes, to
        // check how the general type is read back.
        fresh.configureFromXML(d.toXML());
        assertEquals(Object.class, fresh.getType());
    }

    @Test
    public void purge() throws Exception {
        Purge p = new Purge("t");
        // Purge and Start name the process by id, while Stop below names it by label path.
        p.setId(id("R"));
        params(p, new Purge());
        response(p, new PurgeResponse());
    }

    @Test
    public void start() throws Exception {
        Start s = new Start("t");
        s.setProcessId(id("R.1"));
        params(s, new Start());
        response(s, new StartResponse());
    }

    @Test
    public void stop() throws Exception {
        Stop s = new Stop("t");
        s.setProcessLabelPath(lp("inst://Order/"));
        params(s, new Stop());
        response(s, new StopResponse());
    }

    @Test
    public void addStatus() throws Exception {
        AddStatus a = new AddStatus("t");
        a.setProcessId(id("R.1"));
        a.setStatusLabelPath(lp("status:/Order/Approved"));
        params(a, new AddStatus());
        response(a, new AddStatusResponse());
    }

    @Test
    public void removeStatus() throws Exception {
        RemoveStatus r = new RemoveStatus("t");
        r.setProcessLabelPath(lp("inst://Order/"));
        // The process and the status are named in opposite ways in AddStatus and RemoveStatus: id
        // and label path in one, label path and id in the other.
        r.setStatusId(id("R.1.A"));
        params(r, new RemoveStatus());
        response(r, new RemoveStatusResponse());
    }

    @Test
    public void cloneInstance() throws Exception {
        CloneInstance c = new CloneInstance("t");
        c.setProcessLabelPath(lp("def://Order/"));
        c.setCloneLabel("Order 7");
        params(c, new CloneInstance());
        CloneInstanceResponse r = new CloneInstanceResponse();
        // The new instance's id comes back as a plain string.
        r.setInstanceId("R.7");
        assertEquals("R.7", ((CloneInstanceResponse) response(c, r)).getInstanceId());
    }

    @Test
    public void lock() throws Exception {
        Lock l = new Lock("t");
        l.setObjectId(id("R.1"));
        // A lock carries an ACE, two roles and a status label path, each of which params checks.
        l.setLockACE(ace("ann"));
        l.setEligibleRole("clerk");
        l.setStandbyRole("chief");
        l.setStatusLabelPath(lp("status:/Order/Approved"));
        params(l, new Lock());
        response(l, new LockResponse());
    }

    @Test
    public void unlock() throws Exception {
        Unlock u = new Unlock("t");
        u.setObjectLabelPath(lp("inst://Order/"));
        u.setLockACE(ace("ann"));
        params(u, new Unlock());
        response(u, new UnlockResponse());
    }
}
