package com.dorvodor.reactor;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.util.AssertionException;
import com.dorvodor.xml.XMLEncoder;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class that represents a label path in the LSBPM system.  A
 * label path consists of three parts: a type, an optional
 * default root, and the remaining labels.  A type is one of the
 * following (in order of narrowing scope):
 *
 * <pre>
 * object       An arbitrary object.
 * def          A workflow, policy, process or ability definition object. 
 * inst         A process or policy instance.
 * process      A workflow, process or policy instance (combination of def and inst).
 * policy       A policy or policy instance.
 * operand      An operand.
 * status       A status object.
 * </pre><p>
 *
 * The old <code>object_reference/label_path syntax</code>:
 * <pre>
 * <code>
 * &lt;reactor_common:object_reference default_root=""&gt;
 *    &lt;reactor_common:label_path&gt;
 *      &lt;reactor_common:root objectId="FOLDER_12345"/&gt;&lt;-- Optional
 *      &lt;reactor_common:label&gt;Folder1&lt;/label&gt;
 *      &lt;reactor_common:label&gt;SubFolder1&lt;/label&gt;
 *      &lt;reactor_common:label&gt;TestDoc.txt&lt;/label&gt;
 *    &lt;/reactor_common:label_path&gt;
 * &lt;/reactor_common:object_reference&gt;
 * </code>
 * </pre><p>
 *
 * has been collapsed to a simpler <code>label_path</code> element 
 * with a type attribute:
 *
 * <pre>
 * <code>
 * &lt;reactor_common:label_path type="object"&gt;
 *    &lt;reactor_common:root&gt;root_object_id&lt;/reactor_common:root&gt;&lt;-- optional
 *    &lt;reactor_common:label&gt;Folder1&lt;/reactor_common:label&gt;
 *    &lt;reactor_common:label&gt;SubFolder1&lt;/reactor_common:label&gt;
 *    &lt;reactor_common:label&gt;TestDoc.txt&lt;/reactor_common:label&gt;
 * &lt;/reactor_common:label_path&gt;
 * </code>
 * </pre>
 */
public class LabelPath implements Serializable {
    public static final String TYPE_SEPARATOR = ":";
    public static final String ROOT_SEPARATOR = "//";
    public static final String SEPARATOR = "/";
    public static final String PARENT_NODE = "..";
    public static final String CURRENT_NODE = ".";

    public static final int DEFINITION_TYPE = 1;
    public static final int INSTANCE_TYPE = 2;
    public static final int PROCESS_TYPE = 3;
    public static final int OPERAND_TYPE = 4;
    public static final int STATUS_TYPE = 5;
    public static final int POLICY_TYPE = 6;
    public static final int OBJECT_TYPE = 7;
    public static final int INVALID_TYPE = -1;

    public static final String DEFINITION_TYPE_NAME = "def";
    public static final String INSTANCE_TYPE_NAME = "inst";
    public static final String PROCESS_TYPE_NAME = "process";
    public static final String OPERAND_TYPE_NAME = "operand";
    public static final String STATUS_TYPE_NAME = "status";
    public static final String POLICY_TYPE_NAME = "policy";
    public static final String OBJECT_TYPE_NAME = "object";
    public static final String INVALID_TYPE_NAME = "INVALID_TYPE";

    //*** 	Debug logging
	private static Log log = LogFactory.getLog(LabelPath.class);	
	
    protected StringBuffer path = new StringBuffer();
    protected ReactorObjectId defaultRoot = null;
    /**
     * A path built with the no-argument constructor defaults to object type, with no root and no
     * labels.
     */
    protected int type = OBJECT_TYPE;

    /** Construct an empty label path of OBJECT type. */
    public LabelPath() {
        // nothing to do
    }

    /** 
     * Construct a LabelPath by parsing a path string.
     *
     * @param inputString the path string from which to extract
     * the type, root id, and labels
     *
     * @throws LabelPathFormatException if the path string has an
     * invalid format
     */
    public LabelPath(String inputString) throws LabelPathFormatException {
        if (inputString == null) {
            throw new LabelPathFormatException("null string cannot be converted to LabelPath");
        }
        if (inputString.length() <= 0) {
            throw new LabelPathFormatException("empty string cannot be converted to LabelPath");
        }

        int inputLength = inputString.length();
        int offset = 0;

        // The type ends at the first colon, so a colon inside the labels is kept as part of the
        // labels.
        int n = inputString.indexOf(TYPE_SEPARATOR);
        if (n == -1) {
            throw new LabelPathFormatException("no type specified in "
                + "label path " + inputString);
        }
        String typeName = inputString.substring(0, n);
        offset = n + TYPE_SEPARATOR.length();
        type = getTypeForName(typeName);
        if (type == INVALID_TYPE) {
            throw new LabelPathFormatException("no valid type specified in "
                + "label path " + inputString);
        }

        if (inputString.startsWith(ROOT_SEPARATOR, offset)) {
            // extract default root
            offset += ROOT_SEPARATOR.length();
            // A string ending right after "//" has neither a root nor labels.
            if (offset >= inputLength) {
                throw new LabelPathFormatException("no root or labels specified in "
                    + "label path " + inputString);
            }
            n = inputString.indexOf(SEPARATOR, offset);
            if (n == -1) {
                throw new LabelPathFormatException("no separator after root object in "
                    + "label path " + inputString);
            }
            defaultRoot = new ReactorObjectId(inputString.substring(offset, n));
            offset = n;
        }

        if (!inputString.startsWith(SEPARATOR, offset)) {
            throw new LabelPathFormatException("no separator before labels in "
                + "label path " + inputString);
        }

        offset += SEPARATOR.length();
        if (offset >= inputLength) {
            // A root with no labels is valid; for the def, inst and process types, "." is stored
            // so the path refers to the root itself.
            if (defaultRoot == null) {
                throw new LabelPathFormatException("no labels specified in "
                    + "label path " + inputString);
            }
            // no labels
            if (isProcessType(type)) {
                // extend to reference attached folder
                path.append(CURRENT_NODE);
            }
        }
        else {
            // extract labels
            String labels = inputString.substring(offset);
            // Only one trailing slash is removed; "a//" keeps "a/".
            if (labels.endsWith(SEPARATOR)) {
                // remove trailing /
                labels = labels.substring(0, labels.length() - 1);
            }
            path.append(labels);
        }
    }

    /**
     * Construct a LabelPath with OBJECT type, the given default
     * root id, and path.
     */
    public LabelPath(ReactorObjectId root, String path) {
        this(OBJECT_TYPE, root, path);
    }

    /**
     * Construct a LabelPath with the given type, default root id,
     * and path.
     */
    public LabelPath(int type, ReactorObjectId root, String path) {
        this.type = type;
        this.defaultRoot = root;
        this.path.append(path);
    }

    /** 
     * Construct a LabelPath by parsing an Element.
     * Exceptionally, this method doesn't throw IdentifierMappingException,
     * but AssertionException if a parsing error occurs.
     *
     * @param element an Element containing a label path or an object
     * reference. If it is an object reference, then only the first
     * label path contained therein is used.
     *
     * @throws AssertionException if a parsing error occurs
     */
    public LabelPath(Element element) throws AssertionException {
        Element pathEl = null;
        String name = element.getName();
        if (name.equals("object_reference")) {
            pathEl = element.getChild("label_path", ReactorNamespaces.REACTOR_COMMON);
        }
        else if (name.equals("label_path")) {
            pathEl = element;
        }

        if (pathEl == null) {
            String error = Localizer.localizeWithParams(
                    "LsBpmErrors", "error.labelPathSyntax.fmt", name);
            log.error(error);
            throw new AssertionException(error);
        }

        String typeName = pathEl.getAttributeValue("type");
        if (typeName == null || typeName.length() <= 0) {
            typeName = OBJECT_TYPE_NAME;
        }
        // An unknown type attribute yields INVALID_TYPE without an error, unlike the string
        // constructor.
        this.type = getTypeForName(typeName);

        String defaultRootString =
            pathEl.getChildTextTrim("root", ReactorNamespaces.REACTOR_COMMON);
        if (defaultRootString != null) {
            this.defaultRoot = new ReactorObjectId(defaultRootString);
        }

        Iterator i = pathEl.getChildren("label", ReactorNamespaces.REACTOR_COMMON).iterator();
        while (i.hasNext()) {
            Element e = (Element)i.next();
            // Labels are joined with "/", so a label text containing "/" later splits into several
            // labels.
            append(e.getTextTrim());
        }
    }
    
    /**
     * A null name maps to object type, but an unrecognised name maps to INVALID_TYPE.
     */
    public static int getTypeForName(String name) {
        if (name == null) {
            return OBJECT_TYPE;
        }
        if (name.equals(DEFINITION_TYPE_NAME)) {
            return DEFINITION_TYPE;
        }
        if (name.equals(INSTANCE_TYPE_NAME)) {
            return INSTANCE_TYPE;
        }
        if (name.equals(PROCESS_TYPE_NAME)) {
            return PROCESS_TYPE;
        }
        if (name.equals(OPERAND_TYPE_NAME)) {
            return OPERAND_TYPE;
        }
        if (name.equals(STATUS_TYPE_NAME)) {
            return STATUS_TYPE;
        }
        if (name.equals(POLICY_TYPE_NAME)) {
            return POLICY_TYPE;
        }
        if (name.equals(OBJECT_TYPE_NAME)) {
            return OBJECT_TYPE;
        }
        return INVALID_TYPE;
    }
    /**
     * Returns true if the given type is a process type. This is the
     * same as the test
     * 
     * <pre><code>
     * type == DEFINITION_TYPE || type == INSTANCE_TYPE || type == PROCESS_TYPE
     * </code></pre>
     */
    public static boolean isProcessType(int type) {
        if (type == DEFINITION_TYPE) {
            return true;
        }
        if (type == INSTANCE_TYPE) {
            return true;
        }
        if (type == PROCESS_TYPE) {
            return true;
        }
        return false;
    }

    /** Returns a name for a type. */
    public static String getNameForType(int type) {
        String name = null;
        switch (type) {
        case DEFINITION_TYPE:
            name = DEFINITION_TYPE_NAME;
            break;
        case INSTANCE_TYPE:
            name = INSTANCE_TYPE_NAME;
            break;
        case PROCESS_TYPE:
            name = PROCESS_TYPE_NAME;
            break;
        case OPERAND_TYPE:
            name = OPERAND_TYPE_NAME;
            break;
        case STATUS_TYPE:
            name = STATUS_TYPE_NAME;
            break;
        case POLICY_TYPE:
            name = POLICY_TYPE_NAME;
            break;
        case OBJECT_TYPE:
            name = OBJECT_TYPE_NAME;
            break;
        case INVALID_TYPE:
        default:
            name = INVALID_TYPE_NAME;
            break;

        }
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ReactorObjectId getDefaultRoot() {
        return defaultRoot;
    }

    public void setDefaultRoot(ReactorObjectId defaultRoot) {
        this.defaultRoot = defaultRoot;
    }

    /** Get the full path (excluding default root and separators). */
    public String getPath() {
        return path.toString();
    }

    /** Set the path from a string. */
    public void setPath(String path) {
        this.path = new StringBuffer(path);
    }

    /** Get the labels as an array. */
    public String[] getLabelArray() {
        // StringTokenizer skips empty tokens, so "a//b" gives two labels and an empty path gives
        // an empty array.
        StringTokenizer t = new StringTokenizer(getPath(), SEPARATOR);
        int size = t.countTokens();
        String[] labels = new String[size];
        int i = 0;
        while (t.hasMoreTokens()) {
            labels[i] = t.nextToken();
            i += 1;
        }
        return labels;
    }

    /** Append a label to the end of the label path. */
    public void append(String label) {
        if (path.length() != 0) {
            path.append(SEPARATOR);
        }
        path.append(label);
    }

    /** Prepend a label to the beginning of the label path. */
    public void prepend(String label) {
        // The separator is inserted before the label so that the label ends up first, followed by
        // "/".
        if (path.length() != 0) {
            path.insert(0, SEPARATOR);
        }
        path.insert(0, label);
    }

    /**
     * Returns an Element representation as by the string returned by
     * <code>toElementString()</code>.
     */
    public Element toElement() {

        // <reactor_common:label_path type="...">
        //   <root>...</root>
        //   <label>...</label>*
        // </reactor_common:label_path>
        Element pathElement = new Element("label_path", ReactorNamespaces.REACTOR_COMMON);
        pathElement.setAttribute(new Attribute("type", getNameForType(type)));

        // <root>
        if (defaultRoot != null) {
            Element root = new Element("root", ReactorNamespaces.REACTOR_COMMON);
            root.addContent(defaultRoot.toString());
            pathElement.addContent(root);
        }

        // <label>*
        StringTokenizer t = new StringTokenizer(getPath(), SEPARATOR);
        while (t.hasMoreTokens()) {
            Element e = new Element("label", ReactorNamespaces.REACTOR_COMMON);
            e.addContent(t.nextToken());
            pathElement.addContent(e);
        }

        return pathElement;
    }

    /**
     * Returns an Element string representing this label path.
     * It will be of the form
     *
     * <pre>
     * <code>
     * &lt;reactor_common:label_path type="object"&gt;
     *    &lt;reactor_common:root&gt;root_object_id&lt;/reactor_common:root&gt;&lt;-- optional
     *    &lt;reactor_common:label&gt;Folder1&lt;/reactor_common:label&gt;
     *    &lt;reactor_common:label&gt;SubFolder1&lt;/reactor_common:label&gt;
     *    &lt;reactor_common:label&gt;TestDoc.txt&lt;/reactor_common:label&gt;
     * &lt;/reactor_common:label_path&gt;
     * </code>
     * </pre><p>
     */
    public String toElementString() {
        String xmlns = ReactorNamespaces.getXmlns("reactor_common");

        // <reactor_common:label_path type="...">
        //   <root>...</root>
        //   <label>...</label>*
        // </reactor_common:label_path>
        StringBuffer buf = new StringBuffer();
        buf.append("<reactor_common:label_path ").append(xmlns);
        buf.append(" type=\"").append(getNameForType(type)).append("\">");

        // <root>
        if (defaultRoot != null) {
            buf.append("<reactor_common:root ").append(xmlns).append(">");
            buf.append(XMLEncoder.encode(defaultRoot.toString()));
            buf.append("</reactor_common:root>");
        }

        // <label>*
        StringTokenizer t = new StringTokenizer(getPath(), SEPARATOR);
        while (t.hasMoreTokens()) {
            buf.append("<reactor_common:label ").append(xmlns).append(">");
            buf.append(XMLEncoder.encode(t.nextToken()));
            buf.append("</reactor_common:label>");
        }

        buf.append("</reactor_common:label_path>");
        return buf.toString();
    }

    /** 
     * Returns true if the given object has the same class and 
     * default root, is of an equivalent type (action type, etc) and
     * has the same path.
     * @see areTypesEquivalent
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // Exact class match, so a subclass is never equal to a LabelPath.
        if (!getClass().equals(object.getClass())) {
            return false;
        }
        LabelPath that = (LabelPath)object;
        if (this.defaultRoot == null && that.defaultRoot != null) {
            return false;
        }
        if (this.defaultRoot != null && !this.defaultRoot.equals(that.defaultRoot)) {
            return false;
        }
        // Type equivalence is symmetric for the known types: an object-type path equals a path of
        // any type, but a def path does not equal a policy path.
        if (!areTypesEquivalent(this.type, that.type)) {
            return false;
        }
        return this.path.toString().equals(that.path.toString());
    }

    /**
     * Test, if two types (action type, etc) are equivalent, i.e. the type
     * values are not equal but refer to the same type of objects.
     * 
     * <pre><code>
     * DEFINITION_TYPE == PROCESS_TYPE
     * DEFINITION_TYPE == OBJECT_TYPE
     * INSTANCE_TYPE == PROCESS_TYPE
     * INSTANCE_TYPE == OBJECT_TYPE
     * PROCESS_TYPE == OBJECT_TYPE
     * DEFINITION_TYPE == DEFINITION_TYPE
     * INSTANCE_TYPE == INSTANCE_TYPE
     * PROCESS_TYPE == PROCESS_TYPE
     * OPERAND_TYPE == OPERAND_TYPE
     * STATUS_TYPE == STATUS_TYPE
     * POLICY_TYPE == POLICY_TYPE
     * OBJECT_TYPE == *
     * </code></pre>
     * 
     * All other combinations are non-equivalent.
     */
    public boolean areTypesEquivalent(int a, int b) {
        // Any a that is not a known type, including INVALID_TYPE, is never equivalent to anything,
        // not even to itself.
        switch (a) {
            case DEFINITION_TYPE:
                if (b == DEFINITION_TYPE || b == PROCESS_TYPE || b == OBJECT_TYPE) {
                    return true;
                }
                break;
            case INSTANCE_TYPE:
                if (b == INSTANCE_TYPE || b == PROCESS_TYPE || b == OBJECT_TYPE) {
                    return true;
                }
                break;
            case PROCESS_TYPE:
                if (LabelPath.isProcessType(b) || b == OBJECT_TYPE) {
                    return true;
                }
                break;
            case OPERAND_TYPE:
                if (b == OPERAND_TYPE || b == OBJECT_TYPE) {
                    return true;
                }
                break;
            case STATUS_TYPE:
                if (b == STATUS_TYPE || b == OBJECT_TYPE) {
                    return true;
                }
                break;
            case POLICY_TYPE:
                if (b == POLICY_TYPE || b == OBJECT_TYPE) {
                    return true;
                }
                break;
            case OBJECT_TYPE:
                return true;
        }

        return false;
    }

    /** 
     * Returns a hash code for this label path, based on it's path string.
     */
    @Override
    public int hashCode() {
        // Only the path is hashed, which keeps hashing consistent with equals' looser type and
        // root checks.
        return this.path.toString().hashCode();
    }

    /* returns a copy (shallow) of this label path */
    public LabelPath copy() {
        // The root object is shared between copies; only the path buffer is new.
        return (new LabelPath(this.getType(), this.getDefaultRoot(), this.getPath()));
    }

    /**
     * Returns the label path as string of the form 
     * <code>def://root_objectId/relative/path/here</code>.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getNameForType(type));
        buf.append(TYPE_SEPARATOR);
        if (defaultRoot != null) {
            buf.append(ROOT_SEPARATOR);
            // Uses the root's id here but toString() in the XML forms, which may not produce the
            // same text.
            buf.append(defaultRoot.getId());
        }
        buf.append(SEPARATOR);
        buf.append(path.toString());
        return buf.toString();
    }
}
