package com.dorvodor.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *
 * This class is used to store different representations of a body of XML.
 * The 2 different representations are either a String containing the XML or
 * a DOM tree containing the XML. These representations are converted when access
 * methods are called.
 *
 *
 */
public class XMLObject implements Serializable {

    protected String stringValue = null;
    protected Element jdomElement = null;
    protected Document jdomDocument = null;
    protected JDOMException jdomException = null;

    private static final String LINESEP
      = System.getProperty( "line.separator" );

    /**
     *
     * This constructor assumes that the only representation of XML is in
     * the form of a String. The String is only converted to a DOM when
     * needed.
     *
     * @param text the representation of the XML body as a String
     *
     */

    public XMLObject( String text ) {
        stringValue = text;
        jdomDocument = null;
    }

    /**
     *
     * This constructor assumes that the only representation of XML is in
     * the form of a Document. The Document is only converted to a String when
     * needed. 
     *
     * @param document an XML Document.
     *
     */
    public XMLObject( Document document ) {
        jdomDocument = document;
        stringValue = null;
    }

    /**
     *
     * This constructor assumes that the only representation of XML is in
     * the form of an Element. The Element is only converted to a String when
     * needed.
     *
     * @param element The representation of XML as DOM.
     *
     */
    public XMLObject( Element element ) {
        jdomElement = element;
        stringValue = null;
    }

    /**
     * This returns the String representation of the XML which is a String xml
     * if that is in the object, else it does a conversion using the JDOM
     * XMLOutputter and returns that.
     *
     * @return A String representation of the XML this object represents.
     *
     */
    public String toString() {

        // A cached string is returned only while no document exists; once a document is built, it
        // is serialized again.
        if ( stringValue != null && jdomDocument == null )
            return stringValue;

        else if ( jdomDocument == null && jdomElement != null )
            jdomDocument = new Document( jdomElement );

        if ( jdomDocument == null ) return "";

        XMLOutputter outputter = new XMLOutputter();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            // An output error gives an empty string instead of an exception.
            outputter.output( jdomDocument, bytes );
        } catch ( IOException l_ioe ) { return ""; }

        try {
            // The string is always decoded as UTF-8, which matches XMLOutputter's default
            // encoding.
            stringValue = bytes.toString( "UTF8" );
        } catch ( UnsupportedEncodingException l_uee ) {
            return "";
        }

        return stringValue;
    }

    /**
     *
     * Generates an indented and line-broken String representation of
     * the XML object.
     *
     * @return The prettified XML.
     *
     */
    public String prettyString() {
        XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat() );
        Document doc = toDocument();
        if ( doc == null ) {
            return "Couldn't parse XML" + LINESEP + toString();
        }
        return outputter.outputString( doc );
    }

    /**
     *
     * Returns the parsed Document representation of this XML.
     *
     * @return The Document or null if the XML could not be parsed.
     *
     * @see #toElement()
     *
     */
    public Document toDocument() {

        // Wrapping the element in a new Document makes the Document its parent. Later calls to
        // toElement then return clones of it.
        if ( jdomDocument == null && jdomElement != null )
            jdomDocument = new Document( jdomElement );

        if ( jdomDocument != null )
            return jdomDocument;

        // The exception is cleared before parsing, so it only ever shows the result of the latest
        // attempt.
        jdomException = null;

        try {
            if ( stringValue == null )
                throw new JDOMException( "XML string was null" );

            // The SAXBuilder does not validate, and external entities and external DTDs are
            // switched off before the string is parsed.
            SAXBuilder builder = new SAXBuilder( false );
            // Don't resolve external entities or DTDs
            builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            builder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            jdomDocument = builder.build(
              new StringReader( stringValue )
            );

            if ( jdomDocument == null )
                throw new JDOMException(
                  "could not parse XML: '" + stringValue + "'"
                );
        } catch ( JDOMException err ) {
            jdomDocument = null;
            jdomException = err;
        } catch ( IOException e ) {
            // An IOException leaves the exception field null, so callers get a null document with
            // no cause.
            jdomDocument = null;
        }

        return jdomDocument;
    }

    /**
     *
     * Gets the Element representation of this XML.  If this is
     * the root element of the XML document, it is just a normal Element
     * object.  Any adorning elements are ignored.
     *
     * @return The Element representation, or null if an Element
     *         object could not be built.
     *
     * @see #toDocument()
     */
    public Element toElement() {

        if ( jdomElement != null ) {
            // An element without a parent is returned as it is, not copied, so changes to it
            // affect this object.
            if ( jdomElement.getParent() == null )
                return jdomElement;
            else
                // Return a copy of the element so my parent's stays the same
                return (Element)jdomElement.clone();
        }

        toDocument();

        if ( jdomDocument == null ) return null;

        jdomException = null;

        Element element = null;
        try {
            element = jdomDocument.getRootElement();
            if ( element == null )
                throw new JDOMException( "no root element" );
        } catch ( JDOMException err ) {
            jdomException = err;
            return null;
        }

        // Return a copy of the element so my parent's stays the same

        return (Element)element.clone();
    }


    /**
     * @return The JDOMException that was last thrown by the
     *         toElement() or toDocument() method.
     */
    public JDOMException getJDOMException() {
        return jdomException;
    }
}
