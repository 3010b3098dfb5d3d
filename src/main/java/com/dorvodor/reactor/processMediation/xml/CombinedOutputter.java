package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.util.Assert;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Outputter of ProcessMediationObjects to the XML format. Outputters are
 * <u>not</u> interchangeable; use the outputter for a specific type of object,
 * rather than the CombinedOutputter, whenever possible. This outputter is
 * designed for use only when you do not know the type of object to output.
 * CombinedOutputter objects can be constructed with an optional
 * boolean flag that will determine whether the object ID of the outputted
 * object is included in the object XML. True indicates the ID should be
 * included. False indicates that it should not. The default value is false.
 * This outputter only supports Process, Operand, Status, and Policy objects
 * (Events not supported). The object produced by the output methods will depend
 * on the class of the passed object.
 */
public class CombinedOutputter extends ObjectOutputter {

    /**
     * Delegate outputters are created lazily and reused, so they keep the includeId, version and
     * mapper settings read when they were first made.
     */
    private ProcessOutputter procOut = null;
    private OperandOutputter opOut = null;
    private StatusOutputter stOut = null;
    private PolicyOutputter poOut = null;
    /**
     * This field is separate from any version held by ObjectOutputter; outputElement reads the
     * version through getXmlVersion.
     */
    private int xmlVersion;
    private boolean versionInitialized = false;

    private boolean includeId = false;

    /**
     * Constructs a CombinedOutputter with no XML version specified and the
     * registry object id not included.
     */
    public CombinedOutputter() {
        super();
    }

    /**
     * Constructs a CombinedOutputter with the specified XML version and the
     * registry object id not included.
     * 
     * @param xmlVersion
     *            the desired XML version
     */
    public CombinedOutputter(int xmlVersion) {
        super(xmlVersion);
    }

    /**
     * Constructs a CombinedOutputter with no XML version specified
     * 
     * @param includeId
     *            indicates whether the registry ID of a ProcessMediationObject
     *            should be included in the outputted XML
     */
    public CombinedOutputter(boolean includeId) {
        super(includeId);
    }

    /**
     * Constructs a CombinedOutputter with the specified XML version
     * 
     * @param xmlVersion
     *            the desired XML version
     * @param includeId
     *            indicates whether the registry ID of a ProcessMediationObject
     *            should be included in the outputted XML
     */
    public CombinedOutputter(int xmlVersion, boolean includeId) {
        super(xmlVersion, includeId);
    }

    /**
     * Returns a Document representing the Process Mediation Object.
     * 
     * @param pmo
     *            the object to be output
     * @return a Document containing the object represented in the output XML
     *         format
     */
    public Document outputDocument(ProcessMediationObject pmo) {

        // outputElement throws on null before returning, so this check is reached only if a
        // delegate returns null.
        Element e = outputElement(pmo);
        if (e == null)
            Assert.fail("null was passed to outputter");
        return new Document(e);
    }

    /**
     * Returns a String representing the Process Mediation Object.
     * 
     * @param pmo
     *            the object to be output
     * @return a String containing the output XML representation
     */
    public String outputString(ProcessMediationObject pmo) {

        XMLObject xo = outputXMLObject(pmo);
        if (xo == null)
            Assert.fail("null was passed to outputter");
        return xo.toString();
    }

    /**
     * Returns a XMLObject representing the Process Mediation Object.
     * 
     * @param pmo
     *            the object to be output
     * @return an XMLObject containing the output XML representation
     */
    public XMLObject outputXMLObject(ProcessMediationObject pmo) {

        Element e = outputElement(pmo);
        if (e == null)
            Assert.fail("null was passed to outputter");
        return new XMLObject(e);
    }

    /**
     * Returns an Element representing the Process Mediation Object.
     * 
     * @param pmo
     *            the object to be output
     * @return a JDOM Element containing the object represented in the output
     *         XML format
     */
    public Element outputElement(ProcessMediationObject pmo) {

        // check argument
        if (pmo == null) {
            // Null is rejected up front because the instanceof chain below would otherwise fall
            // through to the invalid-class error.
            throw new IllegalArgumentException(
                    "Combined outputter output methods must not be passed null objects to output.");
        }

        // Choose the correct outputter to invoke
        if (pmo instanceof com.dorvodor.reactor.processMediation.Process) {
            if (procOut == null) {
                procOut = new ProcessOutputter();
                // Settings are copied only once, when the delegate is made, so changing includeId
                // or the mapper afterwards has no effect on that delegate.
                procOut.setIncludeId(this.getIncludeId());
                procOut.setXmlVersion(this.getXmlVersion());
                procOut.setMapper(this.getMapper());
            }
            return procOut
                    .outputElement((com.dorvodor.reactor.processMediation.Process) pmo);
        } else if (pmo instanceof Operand) {
            if (opOut == null) {
                opOut = new OperandOutputter();
                opOut.setIncludeId(this.getIncludeId());
                opOut.setXmlVersion(this.getXmlVersion());
                opOut.setMapper(this.getMapper());
            }
            return opOut.outputElement((Operand) pmo);
        } else if (pmo instanceof Status) {
            if (stOut == null) {
                stOut = new StatusOutputter();
                stOut.setIncludeId(this.getIncludeId());
                stOut.setXmlVersion(this.getXmlVersion());
                stOut.setMapper(this.getMapper());
            }
            return stOut.outputElement((Status) pmo);
        } else if (pmo instanceof Policy) {
            if (poOut == null) {
                poOut = new PolicyOutputter();
                poOut.setIncludeId(this.getIncludeId());
                poOut.setXmlVersion(this.getXmlVersion());
                poOut.setMapper(this.getMapper());
            }
            return poOut.outputElement((Policy) pmo);
        } else {
            // Only Process, Operand, Status and Policy are supported; other objects, such as
            // events, are rejected.
            throw new IllegalArgumentException(
                    "CombinedOutputter received instance of invalid class.  Expected: Process, Operand, Status, or Policy.  Got: "
                            + pmo.getClass().getName());
        }
    }
}
