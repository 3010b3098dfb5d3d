package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Outputter of ACE objects to the XML format. Do not use this class if you
 * intend to marshall a complete object to XML, as you will lose some
 * information (e.g., registry ID) that is only provided on outputs for the full
 * ReactorObject types. Use the specific outputter classes to create the
 * best-looking XML. Make sure to check XMLMapper to see if it handles a
 * particular XML version before attempting to use this class.
 */
public class ACEOutputter extends ObjectOutputter {

    /**
     * Constructs an ACEOutputter with no XML version specified
     */
    public ACEOutputter() {
        super();
    }

    /**
     * Constructs an ACEOutputter with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public ACEOutputter(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Returns a JDOM Document representing the ACE.
     * 
     * @param ace
     *            the ACE to be output
     * @return a JDOM Document containing the output XML representation
     */
    public Document outputDocument(ACE ace) {

        // outputElement never returns null here, so a null ace fails inside createProfile before
        // this check is reached.
        Element e = outputElement(ace);
        if (e == null)
            throw new Error("null was passed to outputter");
        return new Document(e);
    }

    /**
     * Returns a String representing the ACE.
     * 
     * @param ace
     *            the ACE to be output
     * @return a String containing the output XML representation
     */
    public String outputString(ACE ace) {

        XMLObject xo = outputXMLObject(ace);
        if (xo == null)
            throw new Error("null was passed to outputter");
        return xo.toString();
    }

    /**
     * Returns an XMLObject representing the ACE.
     * 
     * @param ace
     *            the ACE to be output
     * @return an XMLObject containing the output XML representation
     */
    public XMLObject outputXMLObject(ACE ace) {

        Element e = outputElement(ace);
        if (e == null)
            throw new Error("null was passed to outputter");
        return new XMLObject(e);
    }

    /**
     * Returns a JDOM Element representing the ACE.
     * 
     * @param ace
     *            the ACE to be output
     * @return a JDOM Element containing the output XML representation
     */
    public Element outputElement(ACE ace) {

        // Child order is profile then role, matching the order ACEBuilder reads them in.
        Element aceEle = new Element("ace", ReactorNamespaces.REACTOR_COMMON);
        aceEle.addContent(createProfile(ace));
        aceEle.addContent(createRole(ace));
        return aceEle;
    }

    /**
     * Helper method to create a populated profile Element.
     */
    protected Element createProfile(ACE ace) {

        // The element name chosen here must be one of the three names ACEBuilder probes for, or
        // the output cannot be read back.
        Element idEle = null;
        if (ace.isUser())
            idEle = new Element("user", ReactorNamespaces.REACTOR_COMMON);
        else if (ace.isTitle())
            idEle = new Element("title", ReactorNamespaces.REACTOR_COMMON);
        else if (ace.isGroup())
            idEle = new Element("group", ReactorNamespaces.REACTOR_COMMON);
        else
            throw new Error("ACE is not user, title, or group (" + ace + ")");

        // The name becomes the text of the user, title or group element, which ACEBuilder reads
        // back as the trimmed id.
        idEle.addContent(ace.getName());
        Element e = new Element("profile", ReactorNamespaces.REACTOR_COMMON);
        e.addContent(idEle);
        return e;
    }

    /**
     * Helper method to create a populated role Element.
     */
    protected Element createRole(ACE ace) {

        Element e = new Element("role", ReactorNamespaces.REACTOR_COMMON);
        e.addContent(ace.getRole());
        return e;
    }
}
