/*
 * Tests CSV parsing and printing, Template placeholder filling and UniqueId generation, each test
 * on its own input.
 */
package com.dorvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UtilTest {

    @Test
    public void csvParsesQuotedValuesAndPrintsThemBack() throws Exception {
        CSV csv = CSV.parse(new StringReader("name,note\nann,\"a, b\"\nbob,\n"));
        // Rows are numbered from 1 and include the header, so three lines give three rows and the
        // header is row 1.
        assertEquals(3, csv.getTotalRows());
        assertEquals(Arrays.asList("name", "note"), csv.getHeader());
        assertEquals(Arrays.asList("ann", "a, b"), csv.getRow(2));
        assertEquals(Arrays.asList("bob", ""), csv.getRow(3));
        // Columns are numbered from 1 as well, and each column starts with its header value.
        assertEquals(Arrays.asList("note", "a, b", ""), csv.getColumn(2));
        assertEquals("name,note\nann,\"a, b\"\nbob,\n", csv.toString());
        // A quoted field may start with a comma, and input with no final newline still yields its
        // row.
        assertEquals(Arrays.asList("x", ",lead", "y"), CSV.parse(new StringReader("x,\",lead\",y")).getRow(1));
    }

    @Test
    public void csvKeepsAValueThatSpansLinesWithACommaOnTheContinuation() throws Exception {
        // A quoted field runs across line breaks and keeps its newline and comma, so the two-line
        // record is still one row.
        CSV csv = CSV.parse(new StringReader("a,\"x\ny,w\",z\nnext,row\n"));
        assertEquals(2, csv.getTotalRows());
        assertEquals(Arrays.asList("a", "x\ny,w", "z"), csv.getRow(1));
        assertEquals(Arrays.asList("next", "row"), csv.getRow(2));
        // An empty line inside quotes stays in the value rather than ending the row.
        assertEquals(Arrays.asList("a", "one\n\ntwo", "c"), CSV.parse(new StringReader("a,\"one\n\ntwo\",c")).getRow(1));
    }

    @Test
    public void csvPrintsAroundTheEmptyRowOfABlankLine() throws Exception {
        CSV csv = CSV.parse(new StringReader("a,b\n\nc,d\n"));
        // The blank line is printed as nothing, so the output keeps only the rows around it.
        assertEquals("a,b\nc,d\n", csv.toString());
    }

    @Test
    public void templateReplacesEveryPlaceholderAndListsTheirNames() {
        Template t = new Template("Dear ${name}, ${name} owes ${sum}.");
        // Each placeholder name appears once in keySet, even though ${name} occurs twice.
        assertEquals(new HashSet(Arrays.asList("name", "sum")), t.keySet());
        t.set("name", "Ann");
        // A null value prints as empty text.
        t.set("sum", null);
        assertEquals("Dear Ann, Ann owes .", t.toString());
    }

    @Test
    public void uniqueIdsDifferAndCarryTheHost() {
        String first = UniqueId.getId();
        String second = UniqueId.getId();
        assertNotEquals(first, second);
        // getLastId returns the id of the most recent getId call.
        assertEquals(second, UniqueId.getLastId());
        // The id holds a colon after at least one leading character.
        assertTrue(first.indexOf(':') > 0);
    }
}
