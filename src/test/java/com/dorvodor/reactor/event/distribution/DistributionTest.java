package com.dorvodor.reactor.event.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DistributionTest {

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
        assertEquals(1, ModulusDistributionAlgorithm.getNodeIndex(7, 3));
        NodeI node = new ModulusDistributionAlgorithm().distributeEvent(new Event(),
                StandaloneNodeSet.getSoleInstance());
        assertSame(NullNode.getSoleInstance(), node);
        try {
            node.handleEvent(new Event());
            fail();
        } catch (DistributionException expected) {
        }
    }
}
