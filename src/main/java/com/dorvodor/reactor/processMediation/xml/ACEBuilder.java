package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builder of ACE objects from the XML format. ACE objects are not intended to
 * be marshalled or unmarshalled by themselves, so this class has limited
 * utility. Make sure to check XMLMapper to see if it handles a particular XML
 * version before attempting to use this class.
 */
public class ACEBuilder extends ObjectBuilder {

    /**
     * Constructs an ACEBuilder with no XML version specified
     */
    public ACEBuilder() {
        super();
    }

    /**
     * Constructs an ACEBuilder with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public ACEBuilder(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Returns an ACE parsed from the specified XML string.
     * 
     * @param s
     *            a String containing a top-level ACE element
     * @return an ACE with information from the specified XML string
     * @throws ACEConstructionException
     */
    public ACE build(String s) throws ACEConstructionException {

        if (s == null)
            throw new ACEConstructionException("XML string was null");

        return build(new XMLObject(s));
    }

    /**
     * Returns an ACE parsed from the XML contained in the specified document.
     * 
     * @param d
     *            a Document whose content begins with an ACE element
     * @return an ACE with information from the specified document
     * @throws ACEConstructionException
     */
    public ACE build(Document d) throws ACEConstructionException {

        if (d == null)
            throw new ACEConstructionException("XML document was null");

        return build(d.getRootElement());
    }

    /**
     * Returns an ACE parsed from the XML contained in the specified XMLObject.
     * 
     * @param xo
     *            an XMLObject whose content begins with an ACE element
     * @return an ACE with information from the specified XMLObject
     * @throws ACEConstructionException
     */
    public ACE build(XMLObject xo) throws ACEConstructionException {

        if (xo == null)
            throw new ACEConstructionException("XML object was null");

        return build(xo.toElement());
    }

    /**
     * Returns an ACE parsed from the XML contained in the specified JDOM
     * element.
     * 
     * @param e
     *            the JDOM representation of an ACE
     * @return an ACE with information from the specified element
     * @throws ACEConstructionException
     */
    public ACE build(Element e) throws ACEConstructionException {

        if (e == null)
            throw new ACEConstructionException("element was null");

        // The ACE element must hold a profile child in the common namespace; the ace element's own
        // name is not checked.
        Element profileEle = e.getChild("profile", ReactorNamespaces.REACTOR_COMMON);
        if (profileEle == null)
            throw new ACEConstructionException("element profile was not present");

        // The profile kind is found by probing user, then title, then group, so if several are
        // present the first in that order wins.
        Element profileTypeEle = profileEle.getChild("user", ReactorNamespaces.REACTOR_COMMON);
        if (profileTypeEle == null)
            profileTypeEle = profileEle.getChild("title", ReactorNamespaces.REACTOR_COMMON);
        if (profileTypeEle == null)
            profileTypeEle = profileEle.getChild("group", ReactorNamespaces.REACTOR_COMMON);
        if (profileTypeEle == null)
            throw new ACEConstructionException(
                    "profile type was not user or title or group");

        // The name read back is always one of the three probed names, so the null check and the
        // chain below always match a branch.
        String type = profileTypeEle.getName();

        if (type == null)
            throw new ACEConstructionException("name of profile type was null");

        // profile type codes expected by ACE: user, title, group
        int typeInt = 0;

        // These codes must agree with what ACE expects and with the isUser, isTitle and isGroup
        // tests used by ACEOutputter, or a round trip changes the profile kind.
        if (type.equals("user"))
            typeInt = ACE.USER_TYPE;
        else if (type.equals("title"))
            typeInt = ACE.TITLE_TYPE;
        else if (type.equals("group"))
            typeInt = ACE.GROUP_TYPE;

        // getTextTrim returns trimmed text, so an empty profile element gives an empty id rather
        // than null and is accepted.
        String id = profileTypeEle.getTextTrim();

        if (id == null)
            throw new ACEConstructionException("content of profile " + type
                    + " was null");

        // A missing role element yields null and fails here, while an empty role element yields an
        // empty string and is accepted.
        String role = e.getChildTextTrim("role", ReactorNamespaces.REACTOR_COMMON);

        if (role == null)
            throw new ACEConstructionException("role was null");

        // The ACE is built only after profile kind, id and role have all been read, so a failure
        // leaves nothing half built.
        return new ACE(typeInt, id, role);
    }
}
