package com.dorvodor.xml;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 *
 * This class is extra utility functions that perform operations on XML Documents.
 *
 */
public class XMLUtil {

    /**
     *
     * Returns the text of the first child of a node, which must be a
     * Text node.
     *
     * @param element The element to work with
     * @return The value of the Element
     *
     */
    public String getNodeData( Node element ) {
        // This throws a ClassCastException if the first child is not Text, and a
        // NullPointerException if there are no children.
        Text dn = (Text) element.getFirstChild();
        return dn.getData();
    }

    /**
     * Returns a hashtable of values from the XML document, traversing the structure
     * recursively. If a node contains TAG:value, recursive calls on that node will
     * be stored and then placed in the hashtable
     *
     * @param element the XML Element that we are parsing
     * @param table the Hashtable into which we put the information
     */
    public void getXMLValues( Element element, Hashtable table ) {
        NamedNodeMap names = element.getAttributes();
        for ( int i=0; i < names.getLength(); i++ ) {
            Node n = names.item( i );
            // Every value shares one flat table, so a later attribute or tag with the same name
            // overwrites an earlier one.
            table.put( n.getNodeName(), n.getNodeValue() );
        }
        // An element with no children adds only its attributes.
        if ( ! element.hasChildNodes() ) return;
        Node node = element.getFirstChild();
        while ( node != null ) {
            if ( node instanceof Text ) {
                // Each text child overwrites the previous one under the same tag, so with mixed
                // content only the last trimmed text is kept.
                table.put(
                  element.getTagName(), ( (Text) node ).getData().trim()
                );
            } else if ( node instanceof Element ) {
                // Children that are neither Text nor Element, such as comments, are skipped.
                getXMLValues( (Element) node, table );
            }
            node = node.getNextSibling();
        }
    }


    /**
     * Returns an internal XML element given a specific root element.
     *
     * @param key the Tag name of the element we are looking for
     * @param element the XML element that we are parsing
     * @return the XML element with the tag key
     */
    public Element getXMLElement( String key, Element element ) {
        if ( element.getTagName().equals( key ) ) {
            // A tag that matches but has no children returns null straight away, and its
            // descendants are never searched.
            if ( element.hasChildNodes() )
                return element;
            else
                return null;
        }
        // An element that has a non-empty attribute named key also counts as a match. The search
        // is depth-first, and the first match is returned.
        if ( ! element.getAttribute( key ).equals( "" ) ) {
            return element;
        }
        if ( ! element.hasChildNodes() ) {
            return null;
        }
        Node node = element.getFirstChild();
        while ( node != null ) {
            Element e = null;
            if ( node instanceof Element ) {
                e = getXMLElement( key, (Element) node );
            }
            if ( e != null ) {
                return e;
            }
            node = node.getNextSibling();
        }
        return null;
    }
}
