/*
 * Checks the event distribution layer. The standalone node set handles events locally. The modulus
 * algorithm maps a distribution code to a node index that is never negative. A set with no remote
 * nodes yields the null node, which refuses events. The process command and process object
 * wrappers take a serialization key from the root process named in a request.
 */
package com.dorvodor.reactor.event.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceWrapper;
import com.dorvodor.reactor.services.ProcessServicesTest;
import com.dorvodor.reactor.services.processCommand.ProcessCommandServiceWrapper;
import com.dorvodor.reactor.services.processObject.ProcessObjectServiceWrapper;

import org.junit.Test;

public class DistributionTest {

    /**
     * The distribution code is fixed at 7, and each handler returns a string that shows which path
     * ran.
     */
    static class Event implements DistributableEventI {
        public Object handleLocally() {
            return "local";
        }

        public Object handleRemotely(NodeI node) {
            return "remote";
        }

        public int getDistributionCode() {
            return 7;
        }
    }

    @Test
    public void theStandaloneNodeSetHandlesEveryEventLocally() throws Exception {
        assertEquals("local", DistributionFacade.getSoleInstance().handleEvent(new Event()));
    }

    @Test
    public void theModulusPicksANodeAndTheNullNodeRefuses() throws Exception {
        // 7 mod 3 is 1. For -7 the result is 2 rather than Java's -1, so a negative code still
        // gives an index in 0..2.
        assertEquals(1, ModulusDistributionAlgorithm.getNodeIndex(7, 3));
        assertEquals(2, ModulusDistributionAlgorithm.getNodeIndex(-7, 3));
        NodeI node = new ModulusDistributionAlgorithm().distributeEvent(new Event(),
                StandaloneNodeSet.getSoleInstance());
        assertSame(NullNode.getSoleInstance(), node);
        try {
            node.handleEvent(new Event());
            fail();
        } catch (DistributionException expected) {
        }
    }

    @Test
    public void statusAndLockRequestsAreRoutedByTheRootProcessTheyName() throws Exception {
        ServiceWrapper wrapper = new ProcessCommandServiceWrapper();
        ServiceRequestObj addStatus = new ServiceRequestObj("process_command_add_status", "test");
        addStatus.setParameter("processId", new ReactorObjectId("R7.S"));
        // The key is the root part of the process id: "R7.S" gives "R7".
        assertEquals("R7", wrapper.getSerializationValue(addStatus));
        ServiceRequestObj lock = new ServiceRequestObj("process_command_lock", "test");
        // A lock names its object under "objectId"; "R8.O" gives the root "R8".
        lock.setParameter("objectId", new ReactorObjectId("R8.O"));
        assertEquals("R8", wrapper.getSerializationValue(lock));
        ServiceRequestObj unlock = new ServiceRequestObj("process_command_unlock", "test");
        // An unlock named only by a label path is still serialized.
        unlock.setParameter("objectLabelPath", new LabelPath("def:/Order/Amount"));
        assertTrue(wrapper.shouldSerializeRequest(unlock));
        ServiceRequestObj create = new ServiceRequestObj("process_command_create", "test");
        // A create request is keyed by the root of the definition it carries, here R9.
        create.setParameter("objects", ProcessServicesTest.definition("R9", "New"));
        assertEquals("R9", wrapper.getSerializationValue(create));
        ServiceRequestObj mapping = new ServiceRequestObj("process_object_id_to_label_path", "test");
        mapping.setParameter("id", "R9.S");
        // The object wrapper does not serialize this mapping request, although its id lies under
        // root R9.
        assertFalse(new ProcessObjectServiceWrapper().shouldSerializeRequest(mapping));
    }
}
