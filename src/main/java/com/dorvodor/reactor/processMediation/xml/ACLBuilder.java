package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.xml.XMLObject;

import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builder of ACLs from the XML format. ACL objects are not intended to
 * be marshalled or unmarshalled by themselves, so this class has limited
 * utility. Make sure to check XMLMapper to see if it handles a particular XML
 * version before attempting to use this class.
 */
public class ACLBuilder extends ObjectBuilder {

    /**
     * Constructs an ACLBuilder with no XML version specified
     */
    public ACLBuilder() {
        super();
    }

    /**
     * Constructs an ACLBuilder with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public ACLBuilder(int xmlVersion) throws ACEConstructionException,
            ACLConstructionException {
        super(xmlVersion);
    }

    /**
     * Returns an ACL parsed from the specified XML string.
     * 
     * @param s
     *            a String containing a top-level ACL element
     * @return an ACL with information from the specified XML string
     * @throws ACLConstructionException
     */
    public ACL build(String s) throws ACEConstructionException,
            ACLConstructionException {

        if (s == null)
            throw new ACLConstructionException("XML string was null");

        return build(new XMLObject(s));
    }

    /**
     * Returns an ACL parsed from the XML contained in the specified document.
     * 
     * @param d
     *            a Document whose content begins with an ACL element
     * @return an ACL with information from the specified document
     * @throws ACLConstructionException
     */
    public ACL build(Document d) throws ACEConstructionException,
            ACLConstructionException {

        if (d == null)
            throw new ACLConstructionException("XML document was null");

        return build(d.getRootElement());
    }

    /**
     * Returns an ACL parsed from the XML contained in the specified XMLObject.
     * 
     * @param xo
     *            an XMLObject whose content begins with an ACL element
     * @return an ACL with information from the specified XMLObject
     * @throws ACLConstructionException
     */
    public ACL build(XMLObject xo) throws ACEConstructionException,
            ACLConstructionException {

        if (xo == null)
            throw new ACLConstructionException("XML object was null");

        return build(xo.toElement());
    }

    /**
     * Returns an ACL parsed from the XML contained in the specified JDOM
     * element.
     * 
     * @param e
     *            the JDOM representation of an ACL
     * @return an ACL with information from the specified element
     * @throws ACLConstructionException
     */
    public ACL build(Element e) throws ACEConstructionException,
            ACLConstructionException {

        // Each ACE is parsed with the same XML version as this ACL builder.
        ACEBuilder aceBuilder = new ACEBuilder(xmlVersion);
        ACL acl = new ACL();

        if (e == null)
            throw new ACLConstructionException("element was null");

        // The root name is checked but not its namespace, while the ace children are matched only
        // in the common namespace.
        if (!e.getName().equals("acl"))
            throw new ACLConstructionException("got " + e.getName()
                    + " instead of acl");

        // Only direct ace children are read; any other children are ignored, and an acl with no
        // ace children gives an empty ACL.
        ListIterator li = e.getChildren("ace", ReactorNamespaces.REACTOR_COMMON).listIterator();

        while (li.hasNext()) {
            Element aceEle = (Element) li.next();
            // The first ACE that fails to build stops the whole ACL, and its
            // ACEConstructionException passes straight to the caller.
            acl.add(aceBuilder.build(aceEle));
        }

        return acl;
    }
}
