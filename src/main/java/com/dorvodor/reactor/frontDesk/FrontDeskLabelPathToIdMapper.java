package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FrontDeskLabelPathToIdMapper 
	implements LabelPathToIdMapper
{
    /**
     * Maps CacheKey (label path, filter class and definitionsOnly) to the result Set. The cached
     * Set itself is returned to callers, so changing it changes the cache.
     */
    protected Map cache = new HashMap(); 
    protected boolean useCaching = true;
    
    /**
     * Controls whether this mapper will cache results - default is true
     * @param useCaching whether to cache results
     */
    public void setUseCaching(boolean useCaching) 
    {
        this.useCaching = useCaching;
    }
    
    /**
     * gets whether this mapper is caching results
     */
    public boolean usesCaching() 
    {
        return this.useCaching;
    }
    
    /**
     * Empties the cache.
     */
    public void emptyCache() 
    {
        this.cache.clear();        
    }
    
    /**
     * a cache key combines the label path, the Class and whether only definitions are wanted
     */
    protected class CacheKey
    {
        /**
         * The key holds a copy of the LabelPath, so restoring or changing the caller's path after
         * caching does not change how the key compares and hashes.
         */
        private LabelPath path;
        private Class c;
        private boolean definitionsOnly;
        public CacheKey(LabelPath path, Class c, boolean definitionsOnly)
        {
            this.path = path.copy();
            this.c = c;
            this.definitionsOnly = definitionsOnly;
        }
        
        /**
         * Compares this object to another
         * @return whether they are equal
         */
        public boolean equals(Object obj) 
        {
            // A null argument throws NullPointerException here rather than returning false.
            if(!this.getClass().equals(obj.getClass()))
            {
                return false;
            }
            CacheKey that = (CacheKey) obj;
            return this.path.equals(that.path) && this.c.equals(that.c)
                && this.definitionsOnly == that.definitionsOnly;
        }
        
        public int hashCode() 
        {
            // The hash joins the path's string form and the class name; equals still compares the
            // real objects.
            return (this.path.toString() + this.c.getName()).hashCode();
        }
    }
    
    
	/**
	 * maps a LabelPath to a set of Ids that match
	 * @param pathToMap  	the label path to map
	 * @return an set of ids that match that label
	 */
	public Set getIdSet(LabelPath pathToMap) 
	{
		// Object.class as the filter means no class restriction.
		return getIdSet(pathToMap, java.lang.Object.class);
	}
	
	/**
	 * maps a label path to a collection of ids
	 * uses the input object as the root point for evaluating the given LabelPath
	 * 
	 * This does *not* evaluate Subprocess elements.  It will evaluate an id
	 * of a subprocess (for example, a <StartSubprocess activity="foo"> element
	 * will be evaluated so that "foo" maps to the id of the subprocess) 
	 * but it will not evaluate what's inside them
	 * 
	 * @param pathToMap 	the label path to map
	 * @param root 	the object to start tracing from
	 * @return an set of ids that match that label
	 */
	public Set getIdSet(LabelPath pathToMap, ReactorObjectId root)
	{
		return getIdSet(pathToMap, java.lang.Object.class, root);
	}
	
	/**
	 * maps a label path to a collection of ids of the given Class
	 * maps from the root object of the given LabelPath - i.e. the Process
	 *
	 * This does *not* evaluate Subprocess elements.  It will evaluate an id
	 * of a subprocess (for example, a <StartSubprocess activity="foo"> element
	 * will be evaluated so that "foo" maps to the id of the subprocess) 
	 * but it will not evaluate what's inside them
	 * 
	 * @param pathToMap 	the label path to map, can not be null
	 * @param filterClass 	the Class of ids to filter by
	 * @return an set of ids that match that label
	 */
	public Set getIdSet(LabelPath pathToMap, Class filterClass) 
	{
		// The cast picks the root overload over the boolean overload; a bare null would not
		// compile here.
		return getIdSet(pathToMap, filterClass, (ReactorObjectId) null);	
	}
	
	/**
	 * maps a label path to a collection of ids of the given Class
	 * maps from the root object of the given LabelPath - i.e. the Process
	 *
	 * This does *not* evaluate Subprocess elements.  It will evaluate an id
	 * of a subprocess (for example, a <StartSubprocess activity="foo"> element
	 * will be evaluated so that "foo" maps to the id of the subprocess) 
	 * but it will not evaluate what's inside them
	 * 
	 * @param pathToMap 	the label path to map, can not be null
	 * @param filterClass 	the Class of ids to filter by
	 * @param definitionsOnly indicates whether to pull only Process Definitions
	 * @return an set of ids that match that label
	 */
	public Set getIdSet(LabelPath pathToMap, Class filterClass, boolean definitionsOnly)
	{
		return getIdSet(pathToMap, filterClass, null, definitionsOnly);
	}
	
	/**
	 * maps a label path to a collection of ids of the given Class
	 *
	 * This does *not* evaluate Subprocess elements.  It will evaluate an id
	 * of a subprocess (for example, a <StartSubprocess activity="foo"> element
	 * will be evaluated so that "foo" maps to the id of the subprocess) 
	 * but it will not evaluate what's inside them
	 * 
	 * @param pathToMap 	the label path to map, can not be null
	 * @param filterClass 	the class to filter by
	 * @param root      the object to start from (edge case) (or null)
	 */
	public Set getIdSet(LabelPath pathToMap, Class filterClass, ReactorObjectId root) 
	{
		return getIdSet(pathToMap, filterClass, root, false);
	}
	
	/**
	 * maps a label path to a collection of ids of the given Class
	 *
	 * This does *not* evaluate Subprocess elements.  It will evaluate an id
	 * of a subprocess (for example, a <StartSubprocess activity="foo"> element
	 * will be evaluated so that "foo" maps to the id of the subprocess) 
	 * but it will not evaluate what's inside them
	 * 
	 * @param pathToMap 	the label path to map, can not be null
	 * @param filterClass 	the class to filter by
	 * @param root      the object to start from (edge case) (or null)
	 * @param definitionsOnly whether to get process definitions only (false by default)
	 */
	public Set getIdSet(LabelPath pathToMap, Class filterClass, ReactorObjectId root, 
		boolean definitionsOnly) 
	{       
		if(pathToMap == null) 
    	{
			throw new IllegalArgumentException("can not map a null LabelPath");
    	}
		if(filterClass == null) 
		{
			throw new IllegalArgumentException("filterClass was nulll");    	
		}
		
		// try to set the root (if necessary) by overriding
		ReactorObjectId temp = null;
		// The root is applied by temporarily setting the path's default root. The old root is
		// saved so every exit path below can restore it.
		if(root != null) 
    	{
    		temp = pathToMap.getDefaultRoot();
    		pathToMap.setDefaultRoot(root);
    	}
		
		// The key is built after the root is set, so the root is part of it through the path's
		// equality and hash.
		CacheKey ck = new CacheKey(pathToMap, filterClass, definitionsOnly);
	    if(this.useCaching && this.cache.containsKey(ck)) 
	    {
	        if(root != null)
            {
                // The root must be restored before each return, or the caller's LabelPath keeps
                // the temporary root.
                pathToMap.setDefaultRoot(temp);
            }
	        
	        return (Set) this.cache.get(ck);
	    }
	            
        Set resultSet = new HashSet();
        ServiceRequestObj request = new ServiceRequestObj(
            "process_object_label_path_to_id_set", 
            "FrontDeskLabelPathToIdMapper");
        request.setParameter("labelPath", pathToMap);
        request.setParameter("filterClass", filterClass);
        request.setParameter("definitionsOnly", new Boolean(definitionsOnly));
        ServiceResponseObj response = request.send("ProcessObjectService");
        // A failed request returns an empty set that is not cached, so the failure cannot be told
        // apart from having no match.
        if(response.failed())
        {
            if(root != null) 
            {
                pathToMap.setDefaultRoot(temp);
            }
            return resultSet;
        }
   		
        resultSet = (Set) response.getReturnValue("resultSet", Set.class);
        if(resultSet == null)
        {
            // The root is restored before Assert.fail, which may throw.
            if(root != null) 
            {
                pathToMap.setDefaultRoot(temp);
            }
            Assert.fail("process_object_label_path_to_id request did not " 
                + "fail but did not return a 'resultSet' return value.");
        }
        
	   	// The set is cached only after the response has been checked, so failed lookups are never
	   	// stored.
	   	if(this.useCaching) 
	   	{
	   		this.cache.put(ck, resultSet);
	   	}
        if(root != null) 
		{
			pathToMap.setDefaultRoot(temp);
		}
		return resultSet;
	}
	
	/**
	 * maps a LabelPath to the ReactorObjectId that (should) match it
	 * i.e. it returns the first one found
	 * @param pathToMap 	the label path to map
	 * @return if there is such an object, returns the id of that object
	 * otherwise returns null
	 */	
	public ReactorObjectId getId(LabelPath pathToMap ) 
	{
        Set candidates = getIdSet(pathToMap);
        if(candidates.size() == 0)
        {
            return null;
        }
        
        // HashSet order is unspecified, so "first" is an arbitrary match when there are several.
        return (ReactorObjectId) candidates.iterator().next();         
	}
	
	/**
	 * maps a LabelPath to the ReactorObjectId that (should) match it
	 * general case of the above method
	 * @param pathToMap 	the label path to map
	 * @param root	the object to start from
	 * @return if there is such an object, returns the id of that object
	 * otherwise returns null
	 */	
	public ReactorObjectId getId(LabelPath pathToMap, ReactorObjectId root) 
	{
        Set candidates = getIdSet(pathToMap, root);
        if(candidates.size() == 0)
        {
            return null;
        }
        
        return (ReactorObjectId) candidates.iterator().next();        
	}
	
	/**
	 * maps a LabelPath to the first ReactorObjectId of the input class that maps to the LabelPath
	 * @param pathToMap 		the label to map 
	 * @param filterClass		the class the return object should be an instance of
	 * @return if there is such an object, returns the first instance
	 * found, otherwise returns null
	 */
	public ReactorObjectId getId(LabelPath pathToMap, Class filterClass )
    {
		Set results = getIdSet(pathToMap, filterClass);
        if(results.size() != 0) 
		{
			return (ReactorObjectId) results.iterator().next();
		}
		
		return null;
	}
	
	/**
	 * maps a LabelPath to the first ReactorObjectId of the input class that maps to the LabelPath,
	 * starting from the input root object
	 * @param pathToMap 		the label to map 
	 * @param filterClass		the class the return object should be an instance of
	 * @param root			the object to start from (or null)
	 * @return if there is such an object, returns the first instance
	 * found, otherwise returns null
	 */
	public ReactorObjectId getId(LabelPath pathToMap, Class filterClass, ReactorObjectId root)
    {
		Set results = getIdSet(pathToMap, filterClass, root);
        if(results.size() != 0) 
		{
			return (ReactorObjectId) results.iterator().next();
		}
		
		return null;
	}
	
    /**
     * maps a LabelPath to the first process definition ReactorObjectId 
     * that maps to the LabelPath.  This version will return null if
     * no process definition is found.
     * 
     * Eventually it'd be nice to have a restriction that them all
     * have the same name
     * 
     * @param labelPath the label to map
     * @return if there is such an object, returns the first instance
     * found, otherwise returns null
     */
    public ReactorObjectId getProcessDefinitionId(LabelPath labelPath)
    {
        Set resultSet = new HashSet();
        
		if(labelPath == null) 
    	{
    		return null;
    	}
        
        ServiceRequestObj request = new ServiceRequestObj(
            "process_object_label_path_to_id_set", 
            "FrontDeskLabelPathToIdMapper");
        request.setParameter("labelPath", labelPath);
        // Only Process instances that are definitions are asked for.
        request.setParameter("filterClass", com.dorvodor.reactor.processMediation.Process.class);
        request.setParameter("definitionsOnly", new Boolean(true));
        ServiceResponseObj response = request.send("ProcessObjectService");
        if(response.failed())
        {
            return null;
        }
   		
        resultSet = (Set) response.getReturnValue("resultSet", Set.class);
        if(resultSet == null)
        {
            Assert.fail("process_object_label_path_to_id request did not " 
                + "fail but did not return a 'resultSet' return value.");
        }  
        
        if(resultSet.size() == 0)
        {
            return null;
        }
        
        return (ReactorObjectId) resultSet.iterator().next();
    }	
	
	/**
	 * maps a label path to a ReactorObjectId; if more than one id
	 * matches the label path it throws an exception
     * 
	 * @param uniquePathToMap 	the LabelPath to map
	 * @return if there is such an object, returns the (unique) id of that object
	 * otherwise returns null
	 * @throws IdentifierMappingException if there is more than one id associated
     *          with the LabelPath
	 */
	public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap) 
		throws IdentifierMappingException
	{
 		// Object.class means the uniqueness check counts ids of every class.
 		Set results = getIdSet(uniquePathToMap, java.lang.Object.class);
		int size = results.size();
		// Zero matches gives null. More than one match throws. Exactly one gives that id.
		if(size == 0) 
		{
		    return null;
		} 
		else if(size > 1) 
		{
			throw new IdentifierMappingException("LabelPath '" 
					+ uniquePathToMap  + "' was not unique");
		}

		return (ReactorObjectId) results.iterator().next();
	}

	/**
	 * maps a label path to a ReactorObjectId, starting from the input root object;
	 * if more than one id matches the label path it throws an exception
     * 
	 * @param uniquePathToMap 	the LabelPath to map
	 * @param root the ReactorObjectId to begin at (or null)
	 * @return if there is such an object, returns the (unique) id of that object
	 * otherwise returns null
	 * @throws IdentifierMappingException if there is more than one id associated
     *          with the LabelPath
	 */
	public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap, ReactorObjectId root) 
		throws IdentifierMappingException
	{
 		Set results = getIdSet(uniquePathToMap, java.lang.Object.class, root);
		int size = results.size();
		if(size == 0) 
		{
		    return null;
		} 
		else if(size > 1) 
		{
			throw new IdentifierMappingException("LabelPath '" 
					+ uniquePathToMap  + "' was not unique");
		}

		return (ReactorObjectId) results.iterator().next();
	}

	/**
	 * Maps a LabelPath to a ReactorObjectId.  Requires that the mapping is one to one
	 * for instances of the input Class
	 * 
	 * @param uniquePathToMap the LabelPath to map
	 * @param filterClass the Class of instances to filter by
	 * @return a ReactorObjectId of a uniquely corresponding id, if it exist
	 * otherwise null
	 * @throws IdentifierMappingException if there are two objects that are instances
	 * of filterClass map to the LabelPath
	 */
	public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap, Class filterClass)
		throws IdentifierMappingException
	{
		Set results = getIdSet(uniquePathToMap, filterClass);
		int size = results.size();
		if(size == 0) 
		{
			return null;
		} 
		else if(size > 1) 
		{
			throw new IdentifierMappingException(
					"LabelPath '"
					+ uniquePathToMap.toString() 
					+ "' maps to more than one instance of " + filterClass.getName());
		}
		return (ReactorObjectId) results.iterator().next();		
	}
	
	/**
	 * Maps a LabelPath to a ReactorObjectId, starting from the input root object
	 * @param uniquePathToMap the LabelPath to map
	 * @param filterClass the Class of instances to filter by
	 * @param root the ReactorObjectId to begin at (an edge case)
	 * @return a ReactorObjectId of a uniquely corresponding id, if it exist
	 * otherwise null
	 * @throws IdentifierMappingException if there are two objects that are instances
	 * of filterClass map to the LabelPath
	 * @see #getIdForUniqueLabelPath(LabelPath, Class)
	 */
	public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap, Class filterClass, ReactorObjectId root)
		throws IdentifierMappingException
	{
		Set results = getIdSet(uniquePathToMap, filterClass, root);
		int size = results.size();
		if(size == 0) 
		{
			return null;
		} 
		else if(size > 1) 
		{
			throw new IdentifierMappingException(
				"LabelPath '"
				+ uniquePathToMap.toString() 
				+ "' maps to more than one instance of " + filterClass.getName());
		}
		return (ReactorObjectId) results.iterator().next();		
	}	
}
