/*
 * Query response that keeps its results as one list stored under the resultSet return value, with
 * list and set views over that list.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryResponse extends ReactorResponse
{

    /**
     * Same key as the literal "resultSet" used in QueryRequest. Change both together.
     */
    public static final String RESULTS_PARM = "resultSet";

    public QueryResponse()
    {
        super(Responses.CODE200_OK);
    }

    public QueryResponse(int resultCode, String userMessage, Throwable err)
    {
        super(resultCode, userMessage, err);
    }

    public QueryResponse(int resultCode, String debugInfo)
    {
        super(resultCode, debugInfo);
    }

    public void setObjectList(List objs)
    {
        setReturnValue(RESULTS_PARM, objs);
    }

    /**
     * When no list is stored yet, getObjectList hands back a fresh list, so storing it again is
     * what keeps the first added object. For example, adding x to a new response stores [x].
     */
    public void addObject(Object obj)
    {
        List objs = getObjectList();
        objs.add(obj);
        setObjectList(objs);
    }

    public List getObjectList()
    {
        List objs = (List)getReturnValue(RESULTS_PARM, java.util.List.class);
        if (objs == null)
            objs = new ArrayList();
        return objs;
    }

    /**
     * The list follows the set's iteration order.
     */
    public void setObjects(Set objects)
    {
        setObjectList(new ArrayList(objects));
    }

    /**
     * Converting to a HashSet drops duplicates and list order; the set is a copy, so changing it
     * leaves the stored list untouched.
     */
    public Set getObjects()
    {
        return new HashSet(getObjectList());
    }
}
