/*
 * Base for query requests that converts query results between reactor objects and XML in both
 * directions. On the producing side, createRtnValXML turns the response's "resultSet" list into a
 * return_values element holding full object elements, label-path references or id references. On
 * the consuming side, parseReturnValues walks the children of an objects element, and addObject
 * routes each child by element name to a builder or to reference parsing, collecting the results
 * in a QueryResponse. The builders are created lazily and kept in fields. On every build, the
 * useLabelPaths flag decides whether they receive the shared label-path-to-id mapper.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.client.ClientLabelPathToIdMapper;
import com.dorvodor.reactor.client.ClientLabelPathToIdMapperAndCreator;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.xml.CombinedOutputter;
import com.dorvodor.reactor.processMediation.xml.OperandBuilder;
import com.dorvodor.reactor.processMediation.xml.PolicyBuilder;
import com.dorvodor.reactor.processMediation.xml.ProcessMediationObjectConstructionException;
import com.dorvodor.reactor.processMediation.xml.ReactorObjectIdConstructionException;
import com.dorvodor.reactor.processMediation.xml.StatusBuilder;
import com.dorvodor.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public abstract class QueryRequest extends ReactorRequest
{

    /**
     * Each builder is created on first use by its add method and reused for later elements; its
     * mapper is reset before every build.
     */
    protected com.dorvodor.reactor.processMediation.xml.ProcessBuilder processBuilder;
    protected OperandBuilder operandBuilder;
    protected StatusBuilder statusBuilder;
    protected PolicyBuilder policyBuilder;
    /**
     * Created once in the constructor. If creation fails it is null, and builders then get a null
     * mapper even when useLabelPaths is true.
     */
    protected ClientLabelPathToIdMapper lp2idMapper;
    /**
     * When true, builders are handed lp2idMapper; it starts out false.
     */
    protected boolean useLabelPaths;

    public QueryRequest()
    {
        try
        {
            lp2idMapper = new ClientLabelPathToIdMapperAndCreator(new HashMap());
        }
        catch (ProcessMediationException e)
        {
            // mapper stays null if it cannot be created
        }
        useLabelPaths = false;
    }

    public void setUseLabelPaths(boolean value)
    {
        useLabelPaths = value;
    }

    public boolean getUseLabelPaths()
    {
        return useLabelPaths;
    }

    /**
     * Always returns an element with an objects child, even when the result set is missing or
     * empty, so callers see the same outer shape. With a null mapper, ids are written raw and the
     * CombinedOutputter is built with a flag of true; with a mapper, ids are written as label
     * paths. For example, two ids and a mapper give two reactor_common:object_reference elements,
     * each wrapping a label path element.
     */
    protected Element createRtnValXML(ReactorResponse res, IdToLabelPathMapper mapper)
        throws FailedRequestException
    {
        Element values = new Element("return_values");
        Element objects = new Element("objects");
        values.addContent(objects);
        List resultList = (List)res.getReturnValue("resultSet", java.util.List.class);
        int size = 0;
        if (resultList != null)
            size = resultList.size();
        if (size <= 0)
            return values;
        // the first element decides whether the result set holds ids or full objects
        boolean isIdSet = resultList.iterator().next() instanceof ReactorObjectId;
        // Every entry must be the same kind as the first, since each loop below casts its entries
        // without checking them.
        if (!isIdSet)
        {
            CombinedOutputter outputter = new CombinedOutputter(mapper == null);
            if (mapper != null)
                outputter.setMapper(mapper);
            java.util.Iterator i = resultList.iterator();
            while (i.hasNext()) 
                objects.addContent(outputter.outputElement((ProcessMediationObject)i.next()));
        }
        else
        if (mapper != null)
        {
            // Each id is resolved to its label path through the mapper before being wrapped in a
            // reference.
            java.util.Iterator i = resultList.iterator();
            while (i.hasNext()) 
            {
                ReactorObjectId id = (ReactorObjectId)i.next();
                LabelPath lp = null;
                try
                {
                    lp = mapper.getLabelPath(id);
                }
                catch (IdentifierMappingException e)
                {
                    Assert.fail("query returned id of object that couldn't be mapped to label path: " + e.toString());
                }
                if (lp == null)
                    Assert.fail("query returned id of non-existent object: " + id);
                Element objRefElem = new Element("object_reference", ReactorNamespaces.REACTOR_COMMON);
                objRefElem.addContent(lp.toElement());
                objects.addContent(objRefElem);
            }
        } else
        {
            // Without a mapper, the id itself goes inside the reference.
            java.util.Iterator i = resultList.iterator();
            while (i.hasNext()) 
            {
                ReactorObjectId id = (ReactorObjectId)i.next();
                Element objRefElem = new Element("object_reference", ReactorNamespaces.REACTOR_COMMON);
                objRefElem.addContent(id.toElement());
                objects.addContent(objRefElem);
            }
        }
        return values;
    }

    /**
     * Dispatch looks only at the element's local name, not its namespace. An unknown name and any
     * builder failure both surface as CODE408_BAD_RESPONSE, and the builder's exception is kept as
     * the cause.
     */
    protected void addObject(QueryResponse response, Element e)
        throws FailedRequestException
    {
        String type = e.getName();
        try
        {
            if (type.equals("process"))
                addProcess(response, e);
            else
            if (type.equals("operand"))
                addOperand(response, e);
            else
            if (type.equals("status"))
                addStatus(response, e);
            else
            if (type.equals("policy"))
                addPolicy(response, e);
            else
            if (type.equals("object_reference"))
                addReference(response, e);
            else
                throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Got unexpected element: " + type);
        }
        catch (ProcessMediationObjectConstructionException err)
        {
            throw new FailedRequestException(Responses.CODE408_BAD_RESPONSE, "Could not construct object: " + err.getMessage(), err);
        }
    }

    protected void addProcess(QueryResponse response, Element e)
        throws ProcessMediationObjectConstructionException
    {
        if (processBuilder == null)
            processBuilder = new com.dorvodor.reactor.processMediation.xml.ProcessBuilder();
        // Set on every call rather than only at creation, so changing useLabelPaths between parses
        // affects the next build.
        processBuilder.setMapper(useLabelPaths ? lp2idMapper : null);
        response.addObject(processBuilder.build(e));
    }

    protected void addOperand(QueryResponse response, Element e)
        throws ProcessMediationObjectConstructionException
    {
        if (operandBuilder == null)
            operandBuilder = new OperandBuilder();
        operandBuilder.setMapper(useLabelPaths ? lp2idMapper : null);
        response.addObject(operandBuilder.build(e));
    }

    protected void addStatus(QueryResponse response, Element e)
        throws ProcessMediationObjectConstructionException
    {
        if (statusBuilder == null)
            statusBuilder = new StatusBuilder();
        statusBuilder.setMapper(useLabelPaths ? lp2idMapper : null);
        response.addObject(statusBuilder.build(e));
    }

    protected void addPolicy(QueryResponse response, Element e)
        throws ProcessMediationObjectConstructionException
    {
        if (policyBuilder == null)
            policyBuilder = new PolicyBuilder();
        policyBuilder.setMapper(useLabelPaths ? lp2idMapper : null);
        response.addObject(policyBuilder.build(e));
    }

    /**
     * An id child takes priority over a label_path child when both are present. A blank id is
     * rejected outright rather than falling back to the label path.
     */
    protected void addReference(QueryResponse response, Element e)
        throws ProcessMediationObjectConstructionException
    {
        Element idEl = e.getChild("id", ReactorNamespaces.REACTOR_COMMON);
        if (idEl != null)
        {
            String idStr = idEl.getTextTrim();
            if (idStr == null || idStr.length() == 0)
                throw new ProcessMediationObjectConstructionException("object reference had empty ID");
            response.addObject(new ReactorObjectId(idStr));
            return;
        }
        Element lpEl = e.getChild("label_path", ReactorNamespaces.REACTOR_COMMON);
        if (lpEl != null)
            response.addObject(getLabelPathFromReference(e));
        else
            throw new ProcessMediationObjectConstructionException("could not find ID or label path in object reference");
    }

    /**
     * Validates the reference shape and rebuilds the path. The optional root sets the default root
     * only when its trimmed text is non-empty, and each label is appended, trimmed, in document
     * order. For example, labels " a " and "b" with no root give the two-label path a, b.
     */
    protected LabelPath getLabelPathFromReference(Element refEl)
        throws ReactorObjectIdConstructionException
    {
        if (refEl == null)
            throw new ReactorObjectIdConstructionException("got null element");
        if (!refEl.getName().equals("object_reference"))
            throw new ReactorObjectIdConstructionException("got '" + refEl.getName() + "' instead of " + "reactor_common:object_reference element");
        Element e = refEl.getChild("label_path", ReactorNamespaces.REACTOR_COMMON);
        if (e == null)
            throw new ReactorObjectIdConstructionException("object_reference had no " + "reactor_common:label_path element");
        LabelPath labelPath = new LabelPath();
        Element rootIdEl = e.getChild("root", ReactorNamespaces.REACTOR_COMMON);
        if (rootIdEl != null)
        {
            String rootIdStr = rootIdEl.getTextTrim();
            if (rootIdStr != null && rootIdStr.length() > 0)
                labelPath.setDefaultRoot(new ReactorObjectId(rootIdStr));
        }
        int size = 0;
        List list = e.getChildren("label", ReactorNamespaces.REACTOR_COMMON);
        if (list != null)
            size = list.size();
        // A path with no labels is an error even when a root is given.
        if (size == 0)
            throw new ReactorObjectIdConstructionException("missing " + "reactor_common:label elements");
        java.util.Iterator i = list.iterator();
        do
        {
            if (!i.hasNext())
                break;
            Element lEl = (Element)i.next();
            labelPath.append(lEl.getTextTrim());
        } while (true);
        return labelPath;
    }

    /**
     * A null argument yields an empty OK response. The objects child is looked up without a
     * namespace. Any child that fails in addObject aborts the whole parse, and objects added
     * before it are not returned.
     */
    protected ReactorResponse parseReturnValues(Element returnValues)
        throws FailedRequestException
    {
        QueryResponse response = new QueryResponse();
        if (returnValues == null)
            return response;
        Element parent = returnValues.getChild("objects");
        if (parent != null)
        {
            List children = parent.getChildren();
            if (children != null)
            {
                java.util.Iterator i = children.iterator();
                while (i.hasNext()) 
                {
                    Element e = (Element)i.next();
                    addObject(response, e);
                }
            }
        }
        return response;
    }
}
