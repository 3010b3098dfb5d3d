/*
 * Tests XML comparison, conversion between text and elements, value extraction, escaping and
 * response rendering, each by building input from strings or temporary files and asserting on the
 * output. The two helpers feed the tests: one writes files, the other runs a comparison of two
 * strings, calling compare before reading the differences.
 */
package com.dorvodor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvodor.reactor.XMLReactorResponse;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class XMLTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file of the rule's temporary folder, which the rule
     * clears after each test.
     */
    private File file(String text) throws Exception {
        File f = dir.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private String differences(String a, String b) throws Exception {
        XMLComparison c = new XMLComparison(new XMLObject(a), new XMLObject(b));
        // compare must run before getDifferences has anything to report.
        c.compare();
        return c.getDifferences();
    }

    @Test
    public void comparisonOfTwoFilesFindsOnlyRealDifferences() throws Exception {
        File a = file("<a x='1'><b> text </b><c/></a>");
        // Expects null when files differ only in quote style, indentation and surrounding spaces
        // of text, so " text " equals "text".
        assertNull(XMLComparison.getDifferences(a, file("<a x=\"1\">\n <b>text</b>\n <c/>\n</a>")));
        String diffs = XMLComparison.getDifferences(a, file("<a x='1'><b>other</b><c/></a>"));
        assertTrue(diffs, diffs.contains("text") && diffs.contains("other"));
    }

    @Test
    public void differentAttributeNamesAreListed() throws Exception {
        String diffs = differences("<a x='1' y='2'/>", "<a x='1' z='2'/>");
        assertTrue(diffs, diffs.contains("Different attribute names"));
        // Each side lists its attribute names, with "<" marking the first document and ">" the
        // second.
        assertTrue(diffs, diffs.contains("< x y") && diffs.contains("> x z"));
    }

    @Test
    public void aDefaultNamespaceShowsItsUri() throws Exception {
        String diffs = differences("<a xmlns='urn:x'/>", "<a/>");
        assertTrue(diffs, diffs.contains("< xmlns=\"urn:x\""));
        // A side without a default namespace shows "[none]" in place of the URI.
        assertTrue(diffs, diffs.contains("> [none]"));
    }

    @Test
    public void xmlObjectConvertsBetweenTextAndElements() {
        XMLObject o = new XMLObject("<a><b>x &amp; y</b></a>");
        assertEquals("x & y", o.toElement().getChildText("b"));
        assertTrue(new XMLObject(o.toElement()).toString().contains("<a><b>x &amp; y</b></a>"));
        // An unclosed root makes toElement return null, and the parse exception is kept on the
        // object instead of thrown.
        XMLObject bad = new XMLObject("<a>");
        assertNull(bad.toElement());
        assertTrue(bad.getJDOMException() != null);
    }

    @Test
    public void xmlValuesSkipCommentsAndKeepTheAttributesOfEmptyElements() throws Exception {
        org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<a><!-- note --><b>x</b><c id='7'/></a>"))).getDocumentElement();
        Hashtable values = new Hashtable();
        // Expects element text keyed by element name, and the attributes of an empty element keyed
        // by attribute name, with the comment ignored.
        new XMLUtil().getXMLValues(root, values);
        assertEquals("x", values.get("b"));
        assertEquals("7", values.get("id"));
    }

    @Test
    public void encoderEscapesAndDecodesMarkup() {
        assertEquals("a &lt;b&gt; &amp; c", XMLEncoder.encode("a <b> & c"));
        assertEquals("a <b> & c", XMLEncoder.decode("a &lt;b&gt; &amp; c"));
    }

    @Test
    public void responseDebugInfoIsEscapedOnce() {
        // The text survives toString and a reparse unchanged, so it is escaped exactly once; code
        // 500 yields the user message "Internal Error".
        XMLReactorResponse r = new XMLReactorResponse(500, "at Foo.<init>");
        XMLObject back = new XMLObject(r.toString());
        assertEquals("at Foo.<init>",
                back.toElement().getChild("result_code").getChildText("debug_info"));
        assertEquals("Internal Error",
                back.toElement().getChild("result_code").getChildText("user_message"));
    }
}
