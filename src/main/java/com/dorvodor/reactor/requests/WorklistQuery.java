/*
 * Builds and reads a worklist query request and its response as JDOM XML. Parameters live in the
 * inherited parameter store under the label keys below. The constructor seeds each one with a
 * default, setters overwrite them, and the parse methods overwrite only those whose elements
 * appear. paramsToXML writes a query/worklist_query tree plus a population-spec element, and
 * parseParameters reads that same shape back, so the two must change together. On the reply side,
 * createRtnValXML writes the process list and key/value maps that parseReturnValues turns into a
 * WorklistQueryResponse.
 */
package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.xml.ACEBuilder;
import com.dorvodor.reactor.processMediation.xml.ACEConstructionException;
import com.dorvodor.reactor.processMediation.xml.ACEOutputter;
import com.dorvodor.reactor.processMediation.xml.ProcessOutputter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class WorklistQuery extends ReactorRequest
{
	// logger:
	private static Log log = LogFactory.getLog(WorklistQuery.class);

	// Names of parameters.
	public static final String TYPE_PARM_NAME = "type";

	// Names of parameter values.
	public static final String WORKLIST_QUERY = "worklist_query";
	/**
	 * REQUEST_TYPE is the request type set on every instance; WORKLIST_QUERY is both the value of
	 * the type parameter and the name of the element nested inside query.
	 */
	public static final String REQUEST_TYPE = "process_object_query";
	
	// XML Labels
	private static String MAX_ITEM_PARAM = "maxItems";
	/**
	 * These names are keys in the inherited parameter store; paramsToXML and the parse helpers
	 * write and read XML elements with the same names, mostly as string literals, so renaming a
	 * key means renaming its literals too.
	 */
	private static String FIRST_ITEM_PARAM = "firstItem";
	private static String ACES_PARAM = "aces";
	private static String ORDERING_PARAM = "ordering";
	private static String INCLUDE_TITLES_PARAM = "includeTitles";
	private static String INCLUDE_DEFINITION_IDS = "includeDefIds";
	private static String INCLUDE_DEFINITION_LABELS = "includeDefLabels";
	private static String EXPAND_USER_PARAM = "expandUser";
	private static String SORT_DIRECTION_PARAM = "sortDirection";
	
	// Orderings
	public static String ORDER_START_DATE = "OrderByStartDate";
	/**
	 * setOrder stores any string without checking it against these, and the text is copied
	 * verbatim into the ordering element; ORDER_START_DATE is the constructor default.
	 */
	public static String ORDER_END_DATE = "OrderByEndDate";
	public static String ORDER_PROCESS_TITLE = "OrderByProcessTitle";
	public static String ORDER_ID = "OrderByProcessId";
	public static String ORDER_DEF_LABEL = "OrderByDefinitionLabel";
	public static String ORDER_ACTIVITY_LABEL = "OrderByActivityLabel";
	
	// Sort directions
	public static int SORT_ASCENDING = 1;
	/**
	 * Only these two values pass setSortDirection; on the wire they become the text ascending or
	 * descending.
	 */
	public static int SORT_DESCENDING = 2;
	


	public void setACEs(ACE[] aces)
	{
		setParameter(ACES_PARAM,aces);
	}
	
	/**
	 * Returns the stored array; the constructor seeds a zero-length array, so paramsToXML loops
	 * over nothing rather than failing when no ACEs were set.
	 */
	public ACE[] getACEs()
	{
		return (ACE[])this.getParameter(ACES_PARAM,ACE[].class);
	}
	
	/**
	 * Unlike the other parse helpers, the aces element is required: if it is absent the request
	 * fails as bad parameters. Each child is built into an ACE in document order, and a build
	 * failure is rethrown as bad parameters with the cause kept. An empty aces element stores a
	 * zero-length array, replacing whatever was there.
	 */
	protected void parseAces(Element queryDetails) throws FailedRequestException
	{
		Element acesElem = queryDetails.getChild(ACES_PARAM);
		if (acesElem ==null)
		{
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,"aces is missing");
		}
		ArrayList aceList = new ArrayList();
		Iterator iter = acesElem.getChildren().iterator();
		while (iter.hasNext())
		{
			Element aceElem = (Element)iter.next();
			ACEBuilder builder = new ACEBuilder();
			ACE ace;
			try {
				ace = builder.build(aceElem);
			} catch (ACEConstructionException e) {
				throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,"invalid ACE",e);
			}
			// ACEOutputter writes a null role as an empty role element
			if ("".equals(ace.getRole())) ace = new ACE(ace.getType(), ace.getName(), null);
			aceList.add(ace);

		}
		ACE[] aceArray = new ACE[aceList.size()];
		aceArray = (ACE[])aceList.toArray(aceArray);
		this.setACEs(aceArray);
	}
     /**
      * Seeds every parameter so the getters and paramsToXML have values before any setter or parse
      * runs: first item 0, at most 10 items, no ACEs, ordered by start date ascending, and all
      * four include/expand flags true.
      */
     public WorklistQuery()
     {
	 	super();
		setRequestType(REQUEST_TYPE);
		setParameter(TYPE_PARM_NAME,WORKLIST_QUERY);
		
		setParameter(FIRST_ITEM_PARAM, new Integer(0));
		setParameter(ACES_PARAM, new ACE[0]);
		setParameter(ORDERING_PARAM, ORDER_START_DATE);
		setParameter(SORT_DIRECTION_PARAM, new Integer(SORT_ASCENDING));
		setParameter(MAX_ITEM_PARAM, new Integer(10));
		setParameter(INCLUDE_TITLES_PARAM, new Boolean(true));
		setParameter(INCLUDE_DEFINITION_IDS, new Boolean(true));
		setParameter(INCLUDE_DEFINITION_LABELS, new Boolean(true));
		setParameter(EXPAND_USER_PARAM, new Boolean(true));
     }
     /**
      * Falls back to 0, the constructor default, if the parameter is absent.
      */
     public int getFirstItem()
     {
		Integer firstItem = (Integer) getParameter(FIRST_ITEM_PARAM,Integer.class);
		if (firstItem == null)
		{
			return 0;
		}
		return firstItem.intValue();
     	
     }
     public void setFirstItem(int first)
     {
		
		setParameter(FIRST_ITEM_PARAM, new Integer(first));
     }
     public int getMaxItems()
     {
		Integer maxItems = (Integer) getParameter(MAX_ITEM_PARAM,Integer.class);
		if (maxItems == null)
		{
			return 10;
		}
		return maxItems.intValue();
     }
     public void setMaxItems(int maxItems)
     {
		setParameter(MAX_ITEM_PARAM, new Integer(maxItems));
     }
	
	public void setExpandUser(boolean expandToGroups)
	{
		setParameter(EXPAND_USER_PARAM,new Boolean(expandToGroups));
	}
	/**
	 * Reads the Boolean that the constructor seeds and that setExpandUser replaces; unlike the
	 * integer getters it has no fallback value.
	 */
	public boolean getExpandUser()
	{
		Boolean b = (Boolean)getParameter(EXPAND_USER_PARAM,Boolean.class);
		return b.booleanValue();
	}
	/**
	 * Rejects anything but 1 or 2, e.g. 0 or 3, with IllegalArgumentException, so this setter
	 * stores only one of the two directions.
	 */
	public void setSortDirection(int dir)
	{
		if (dir != SORT_ASCENDING && dir != SORT_DESCENDING)
		{
			throw new IllegalArgumentException("Invalid Sort Direction:" + dir);
		}
		setParameter(SORT_DIRECTION_PARAM,new Integer(dir));
	}
	public int getSortDirection()
	{
		Integer i = (Integer)this.getParameter(SORT_DIRECTION_PARAM,Integer.class);
		if (i == null)
		{
			return SORT_ASCENDING;
		}
		return i.intValue();
	}
	public void setOrder(String reactorQueryProperty)
	{
		this.setParameter(ORDERING_PARAM,reactorQueryProperty);
	}
	public String getOrder()
	{
		return (String)this.getParameter(ORDERING_PARAM,String.class);
	}
	
	public boolean getIncludeTitles()
	{
		Boolean b = (Boolean)this.getParameter(INCLUDE_TITLES_PARAM,Boolean.class);
		return b.booleanValue();
	}
	
	public void setIncludeTitles(boolean includeTitles)
	{
		setParameter(INCLUDE_TITLES_PARAM,new Boolean(includeTitles));
	}
	public boolean getIncludeDefLabels()
	{
		Boolean b = (Boolean) getParameter(INCLUDE_DEFINITION_LABELS,Boolean.class);
		return b.booleanValue();
	}
	public boolean getIncludeDefIds()
	{
		Boolean b = (Boolean) getParameter(INCLUDE_DEFINITION_IDS,Boolean.class);
		return b.booleanValue();
	}
	
	public void setIncludeDefIds(boolean includeDefIds)
	{
		setParameter(INCLUDE_DEFINITION_IDS,new Boolean(includeDefIds));
	}
	
	public void setIncludeDefLabels(boolean includeDefLabels)
	{
		setParameter(INCLUDE_DEFINITION_LABELS,new Boolean(includeDefLabels));
	}
	    /**
	     * Returns two sibling elements: query, wrapping a worklist_query element whose children
	     * are emitted in a fixed order, and population-spec. With constructor defaults the
	     * children read expandUser true, maxItems 10, firstItem 0, includeDefLabels true,
	     * includeDefIds true, includeTitles true, an empty aces element, sortDirection ascending
	     * and ordering OrderByStartDate.
	     */
	    @Override
	    protected List paramsToXML() throws FailedRequestException {
		List params = new ArrayList();

		// add query boilerplate
		Element q = new Element ("query");

		Element worklistQueryElem = new Element(WORKLIST_QUERY);
		q.addContent(worklistQueryElem);
		params.add(q);
		
		Element expandUserElem = new Element("expandUser").setText(Boolean.toString(this.getExpandUser()));
		worklistQueryElem.addContent(expandUserElem);
		
		Element maxItemsElem = new Element("maxItems").setText(this.getMaxItems() + "");
		worklistQueryElem.addContent(maxItemsElem);
		
		Element firstItemElem = new Element("firstItem").setText(this.getFirstItem() + "");
		worklistQueryElem.addContent(firstItemElem);
		
		Element incDefLabelsElem = new Element("includeDefLabels").setText(Boolean.toString(this.getIncludeDefLabels()));
		worklistQueryElem.addContent(incDefLabelsElem);
		
		Element incDefIdsElem = new Element(INCLUDE_DEFINITION_IDS).setText(Boolean.toString(this.getIncludeDefIds()));
		worklistQueryElem.addContent(incDefIdsElem);
		
		Element incTitlesElem = new Element("includeTitles").setText(Boolean.toString(this.getIncludeTitles()));
		worklistQueryElem.addContent(incTitlesElem);
		
		// One child per stored ACE, in array order; a zero-length array still emits an empty aces
		// element, which parseAces requires.
		Element acesElem = new Element("aces");
		ACE[] aces = getACEs();
		for (int i=0; i<aces.length;i++)
		{
			ACE ace = aces[i];
			ACEOutputter aceOut = new ACEOutputter();
			Element aceElem = aceOut.outputElement(ace);
			acesElem.addContent(aceElem);
		}
		worklistQueryElem.addContent(acesElem);
		
		Element sortDirElem = new Element("sortDirection");
		int dir = getSortDirection();
		// Any stored value other than SORT_DESCENDING is written as ascending.
		if (dir == SORT_DESCENDING)
		{
			sortDirElem.setText("descending");
		}
		else {
			sortDirElem.setText("ascending");
		}
		worklistQueryElem.addContent(sortDirElem);
		
		Element orderElem = new Element("ordering");
		orderElem.setText(this.getOrder());
		worklistQueryElem.addContent(orderElem);

	    // Only the query element is logged; population-spec is added after this point.
	    if (log.isDebugEnabled())
	    {
	        XMLOutputter op = new XMLOutputter();
	        log.debug("Created request XML: " + op.outputString(q));
	    }
	    // The population spec travels as text, and parseParameters reads it back with
	    // Integer.valueOf.
	    Element populationSpecEl = new Element("population-spec");
	    populationSpecEl.addContent(getPopulationSpec().toString());
	    params.add(populationSpecEl);
        return params;
    }

    /**
     * Walks params/query/worklist_query, failing with a bad-request code if params is null and a
     * bad-parameters code if either nested element is missing. Each helper then overwrites its
     * parameter only when its element is present, except that aces must be present and a missing
     * sortDirection resets the direction to ascending.
     */
    @Override
    protected void parseParameters(Element params,LabelPathToIdMapper mapper) throws FailedRequestException {
		// if no params, we're hosed...
		if (params  == null) {
		    throw new FailedRequestException(Responses.CODE400_BAD_REQUEST,"parameters are missing");
		}

		// next level is "query"
		Element query = params.getChild("query");
		if (query == null) {
		    throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,"query is missing");
		}

		Element queryDetails = query.getChild(WORKLIST_QUERY);
		if (queryDetails == null)
		{
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,"worklist_query Element is missing");
		}
		if (log.isDebugEnabled())
		{
		    XMLOutputter op = new XMLOutputter();
		    log.debug("Parsing request:" + op.outputString(queryDetails));
		}

		// for each of the various element names convert the element's 
		// content and assign it to the matching parameter...
		
		// Find Max Items.
		try{
			// A non-numeric value such as ten makes parseInt throw, reported here as Invalid
			// MaxItems; firstItem is handled the same way below.
			parseMaxItems(queryDetails);
		}
		catch (NumberFormatException e)
		{
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,"Invalid MaxItems");
		}
		
		try{
			parseFirstItems(queryDetails);
		}
		catch (NumberFormatException e)
		{
			throw new FailedRequestException(Responses.CODE404_BAD_PARAMETERS,"Invalid FirstItem");
		}
		parseExpandUser(queryDetails);

		// Find Include Titles.
		parseIncludeTitles(queryDetails);

		// Find Include Definition Labels.
		parseIncludeDefLabels(queryDetails);
		
		parseIncludeDefIds(queryDetails);
		
		parseAces(queryDetails);
		parseOrder(queryDetails);
		parseSortDirection(queryDetails);


		// Text that is not a whole number, e.g. all, falls back to POPULATE_ALL instead of failing
		// the request.
		Element populationSpecEl = params.getChild("population-spec");
		String populationSpecString = populationSpecEl.getTextTrim();
		try {
			setPopulationSpec(Integer.valueOf(populationSpecString));
		}
		catch (NumberFormatException e)
		{
			setPopulationSpec(PopulateConstants.POPULATE_ALL);
		}
    }

	/**
	 * Boolean.valueOf yields true only for the text true in any letter case, so yes or 1 turns
	 * expansion off; a missing element keeps the current value.
	 */
	protected void parseExpandUser(Element queryDetails)
	{
		Element expandUserElem = queryDetails.getChild("expandUser");
		if (expandUserElem != null)
		{
			this.setExpandUser(Boolean.valueOf(expandUserElem.getText()).booleanValue());
		}
	}
	
	/**
	 * Throws NumberFormatException for non-numeric text; parseParameters converts it into a
	 * request failure.
	 */
	protected void parseFirstItems(Element queryDetails) throws NumberFormatException
	{
		Element firstItemElem = queryDetails.getChild("firstItem");
		if (firstItemElem != null)
		{
			this.setFirstItem(Integer.parseInt(firstItemElem.getText()));
		}
	}
	
	protected void parseMaxItems(Element queryDetails) throws NumberFormatException
	{
		Element maxItemsElem = queryDetails.getChild("maxItems");
		if (maxItemsElem != null)
		{
			this.setMaxItems(Integer.parseInt(maxItemsElem.getText()));
		}
	}
	
	/**
	 * A missing element counts as ascending, and any text other than exactly ascending, e.g.
	 * Ascending or desc, selects descending, so setSortDirection is never given an invalid value.
	 */
	protected void parseSortDirection(Element queryDetails)
	{
		Element sortElem = queryDetails.getChild("sortDirection");
		String dir = "ascending";
		if (sortElem != null)
		{
			dir = sortElem.getText();
		}
		if (dir.equals(("ascending")))
		{
			this.setSortDirection(SORT_ASCENDING);
		}
		else this.setSortDirection(SORT_DESCENDING);
	}
	
	/**
	 * A missing element keeps the current ordering; present text is stored unchecked, even if
	 * empty.
	 */
	protected void parseOrder(Element queryDetails)
	{
		Element orderElem = queryDetails.getChild("ordering");
		if (orderElem != null)
		{
			this.setOrder(orderElem.getText());
		}
	}
	
	/**
	 * As with parseExpandUser, only the text true in any letter case enables the flag, and an
	 * absent element leaves it unchanged; the two helpers below follow the same rule.
	 */
	protected void parseIncludeTitles(Element queryDetails)
	{
		Element e = queryDetails.getChild("includeTitles");
		if (e != null)
		{
			this.setIncludeTitles(Boolean.valueOf(e.getText()).booleanValue());
		}
	}
	protected void parseIncludeDefLabels(Element queryDetails)
	{
		Element e = queryDetails.getChild("includeDefLabels");
		if (e != null)
		{
			this.setIncludeDefLabels(Boolean.valueOf(e.getText()).booleanValue());
		}
	}
	protected void parseIncludeDefIds(Element queryDetails)
	{
		Element e = queryDetails.getChild("includeDefIds");
		if (e != null)
		{
			this.setIncludeDefIds(Boolean.valueOf(e.getText()).booleanValue());
		}
	}
	


    /**
     * Returns an empty response, with no return values set, when returnValues or its process_list
     * child is missing. Otherwise it builds each process child in order, wrapping any build
     * exception as a could-not-parse failure that quotes the offending XML, then reads title_map
     * and label_map into string maps.
     */
    @Override
    protected ReactorResponse parseReturnValues(Element returnValues) throws FailedRequestException
	{
		WorklistQueryResponse resp = new WorklistQueryResponse();

		if (returnValues == null)
		{
			return resp;
		}
		Element processListElem = returnValues.getChild("process_list");
		Element titleMapElem = returnValues.getChild("title_map");
		Element labelMapElem = returnValues.getChild("label_map");

		com.dorvodor.reactor.processMediation.xml.ProcessBuilder pBuilder = new com.dorvodor.reactor.processMediation.xml.ProcessBuilder();
		
		if (processListElem == null)
		{
			return resp;
		}
		Iterator pIter = processListElem.getChildren().iterator();
		List pList = new ArrayList();
		while (pIter.hasNext())
		{
			Element pElem = (Element)pIter.next();
			try {
				pList.add(pBuilder.build(pElem));
			} catch (Exception e) {
				throw new FailedRequestException(Responses.CODE407_COULD_NOT_PARSE_REQUEST,"Unable to parse process: " + (new XMLOutputter()).outputString(pElem),e);
			}
		}
		resp.setReturnValue(WorklistQueryResponse.PROCESS_LIST,pList);
		HashMap titles = new HashMap();
		Iterator titleIter = titleMapElem.getChildren().iterator();
		while (titleIter.hasNext())
		{
			Element titleElem = (Element)titleIter.next();
			String key = titleElem.getChildText("key");
			String value = titleElem.getChildText("value");
			// Each entry needs both key and value children; on a repeated key the later entry
			// wins, since HashMap.put replaces the earlier value.
			if (key == null || value == null)
			{
				throw new FailedRequestException(Responses.CODE407_COULD_NOT_PARSE_REQUEST,"Unable to parse process title.");
			}
			titles.put(key,value);
		}
		resp.setReturnValue(WorklistQueryResponse.TITLES_MAP,titles);
		
		HashMap defs = new HashMap();
		Iterator dIter = labelMapElem.getChildren().iterator();
		while (dIter.hasNext())
		{
			Element defElem = (Element)dIter.next();
			String key = defElem.getChildText("key");
			String value = defElem.getChildText("value");
			if (key == null || value == null)
			{
				throw new FailedRequestException(Responses.CODE407_COULD_NOT_PARSE_REQUEST,"Unable to parse definition title.");
			}
			defs.put(key,value);
		}
		resp.setReturnValue(WorklistQueryResponse.DEF_LABELS_MAP,defs);
		return resp;
	}
	
	/**
	 * Writes return_values with process_list, title_map, id_map and label_map children in that
	 * order. Each map entry becomes an element holding key and value, e.g. a titles entry p1 to
	 * Review becomes a title element with key p1 and value Review. Entries follow each map's
	 * keySet iteration order.
	 */
	@Override
	protected Element createRtnValXML(ReactorResponse response,IdToLabelPathMapper mapper) throws FailedRequestException
	{
		Element values = new Element("return_values");
		Element processList = new Element("process_list");
		values.addContent(processList);
		List processes = (List)response.getReturnValue(WorklistQueryResponse.PROCESS_LIST,List.class);
		ProcessOutputter pOut = new ProcessOutputter(true);
		for (int x=0;x<processes.size();x++)
		{
			com.dorvodor.reactor.processMediation.Process p = (com.dorvodor.reactor.processMediation.Process) processes.get(x);
			Element pElem = pOut.outputElement(p);
			processList.addContent(pElem);
			
		}
		Element titleMap = new Element("title_map");
		values.addContent(titleMap);
		Map titles = (Map)response.getReturnValue(WorklistQueryResponse.TITLES_MAP,Map.class);
		Iterator mapIter = titles.keySet().iterator();
		while (mapIter.hasNext())
		{
			Element mapItem = new Element("title");
			titleMap.addContent(mapItem);
			String pid = (String)mapIter.next();
			String title = (String)titles.get(pid);
			mapItem.addContent(new Element("key").setText(pid));
			mapItem.addContent(new Element("value").setText(title));
		}
		Map ids = (Map)response.getReturnValue(WorklistQueryResponse.DEF_IDS_MAP,Map.class);
		Element idMapElement = new Element("id_map");
		values.addContent(idMapElement);
		Iterator idIter = ids.keySet().iterator();
		while (idIter.hasNext())
		{
			Element idElement = new Element("id");
			idMapElement.addContent(idElement);
			String pid = (String)idIter.next();
			String did = (String)ids.get(pid);
			idElement.addContent(new Element("key").setText(pid));
			idElement.addContent(new Element("value").setText(did));
		}
		
		Map labels = (Map)response.getReturnValue(WorklistQueryResponse.DEF_LABELS_MAP,Map.class);
		Element labelMap = new Element("label_map");
		values.addContent(labelMap);
		Iterator labelIter = labels.keySet().iterator();
		while (labelIter.hasNext())
		{
			Element labelItem = new Element("label");
			labelMap.addContent(labelItem);
			String pid = (String)labelIter.next();
			String label = (String)labels.get(pid);
			labelItem.addContent(new Element("key").setText(pid));
			labelItem.addContent(new Element("value").setText(label));
		}

	    if (log.isDebugEnabled())
	    {
	        XMLOutputter op = new XMLOutputter();
	        log.debug("Created return xml: " + op.outputString(values));
	    }
		return values;
	}
}
