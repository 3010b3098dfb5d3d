package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.xml.XMLObject;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Outputter of ACL objects to the XML format. Do not use this class if you
 * intend to marshall a complete object to XML, as you will lose some
 * information (e.g., registry ID) that is only provided on outputs for the full
 * ReactorObject types. Use the specific outputter classes to create the
 * best-looking XML. Make sure to check XMLMapper to see if it handles a
 * particular XML version before attempting to use this class.
 */
public class ACLOutputter extends ObjectOutputter {

    /**
     * Constructs an ACLOutputter with no XML version specified
     */
    public ACLOutputter() {
        super();
    }

    /**
     * Constructs an ACLOutputter with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public ACLOutputter(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Returns a JDOM Document representing the ACL.
     * 
     * @param acl
     *            the ACL to be output
     * @return a JDOM Document containing the output XML representation
     */
    public Document outputDocument(ACL acl) {

        Element e = outputElement(acl);
        if (e == null)
            throw new Error("null was passed to outputter");
        return new Document(e);
    }

    /**
     * Returns a String representing the ACL.
     * 
     * @param acl
     *            the ACL to be output
     * @return a String containing the output XML representation
     */
    public String outputString(ACL acl) {

        XMLObject xo = outputXMLObject(acl);
        if (xo == null)
            throw new Error("null was passed to outputter");
        return xo.toString();
    }

    /**
     * Returns an XMLObject representing the ACL.
     * 
     * @param acl
     *            the ACL to be output
     * @return an XMLObject containing the output XML representation
     */
    public XMLObject outputXMLObject(ACL acl) {

        Element e = outputElement(acl);
        if (e == null)
            throw new Error("null was passed to outputter");
        return new XMLObject(e);
    }

    /**
     * Returns a JDOM Element representing the ACL.
     * 
     * @param acl
     *            the ACL to be output
     * @return a JDOM Element containing the output XML representation
     */
    public Element outputElement(ACL acl) {

        // Each ACE is written with the same XML version as this ACL outputter.
        ACEOutputter aceOutputter = new ACEOutputter(xmlVersion);
        Element aclEle = new Element("acl", ReactorNamespaces.REACTOR_COMMON);

        // A null ACL is written as an empty acl element rather than failing.
        if (acl != null) {
            Iterator iterator = acl.iterator();

            while (iterator.hasNext()) {
                // ACEs appear in the order the ACL's iterator yields them.
                aclEle.addContent(aceOutputter.outputElement((ACE) iterator
                        .next()));
            }
        }

        return aclEle;
    }
}
