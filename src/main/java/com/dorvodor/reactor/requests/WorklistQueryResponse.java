/*
 * Carries a worklist query's results as return values stored under the four keys below, which
 * WorklistQuery uses when filling and serializing the response. The getters cast those values back
 * to Map or List, and the constructors only forward to ReactorResponse.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;

import java.util.List;
import java.util.Map;

public class WorklistQueryResponse extends ReactorResponse
{
	/**
	 * DEF_IDS_MAP has no getter here; WorklistQuery.createRtnValXML reads it directly.
	 */
	public static String PROCESS_LIST = "processList";
	public static String TITLES_MAP = "titles";
	public static String DEF_IDS_MAP = "defIds";
	public static String DEF_LABELS_MAP = "defLabels";
	public WorklistQueryResponse ()
	{
		super();
	}
	public WorklistQueryResponse (int code)
	{
		super(code);
	}
	public WorklistQueryResponse (int code, String message)
	{
		super(code,message);
	}
	public WorklistQueryResponse (int code, String message, Throwable cause)
	{
		super(code,message,cause);
	}
	public WorklistQueryResponse (int code, Throwable cause)
	{
		super(code,cause);		
	}
	public Map getTitles()
	{
		return (Map)this.getReturnValue(TITLES_MAP,Map.class);
	}
	public Map getDefLabels()
	{
		return (Map)this.getReturnValue(DEF_LABELS_MAP,Map.class);
	}
	public List getProcessList()
	{
		return (List)this.getReturnValue(PROCESS_LIST,List.class);
	}
}
