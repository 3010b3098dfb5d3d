package com.dorvodor.reactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dorvodor.util.AssertionException;

import org.jdom.Element;
import org.junit.Test;

public class LabelPathTest {

    @Test
    public void aPathStringIsParsedAndPrinted() throws Exception {
        // The double slash after "operand:" makes R1 the default root, and the trailing slash adds
        // no empty label, so the printed form drops it.
        LabelPath p = new LabelPath("operand://R1/Sub/Amount/");
        assertEquals(LabelPath.OPERAND_TYPE, p.getType());
        assertEquals(new ReactorObjectId("R1"), p.getDefaultRoot());
        assertArrayEquals(new String[] {"Sub", "Amount"}, p.getLabelArray());
        assertEquals("operand://R1/Sub/Amount", p.toString());
        // A path with a root but no labels prints "." in place of the label list.
        assertEquals("def://R1/.", new LabelPath("def://R1/").toString());
    }

    @Test
    public void theElementFormGivesTheSamePath() throws Exception {
        LabelPath p = new LabelPath("status:/Order/Done");
        assertEquals(p, new LabelPath(p.toElement()));
        assertEquals(p, new LabelPath(new com.dorvodor.xml.XMLObject(p.toElementString()).toElement()));
        // The "&" and "<" in this path must be escaped in the element string and come back
        // unchanged when it is parsed.
        LabelPath marked = new LabelPath("operand://R&1/a<b>/c");
        assertEquals(marked, new LabelPath(new com.dorvodor.xml.XMLObject(marked.toElementString()).toElement()));
    }

    @Test
    public void aProcessPathAndAnObjectPathAreEqualEitherWay() throws Exception {
        assertEquals(new LabelPath("object:/Order/Done"), new LabelPath("process:/Order/Done"));
        assertEquals(new LabelPath("process:/Order/Done"), new LabelPath("object:/Order/Done"));
    }

    @Test
    public void malformedPathsAreRejected() {
        String[] bad = {"", "Order/Done", "nothing:/a", "def://", "def://R1", "def:/"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new LabelPath(bad[i]);
                fail(bad[i]);
            } catch (LabelPathFormatException expected) {
            }
        }
        try {
            // An element of any other name is refused with AssertionException, not
            // LabelPathFormatException.
            new LabelPath(new Element("other"));
            fail();
        } catch (AssertionException expected) {
            assertEquals("Syntax error in the label path element other.", expected.getMessage());
        }
    }
}
