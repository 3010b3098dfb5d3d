package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.util.Assert;
import com.dorvodor.util.UniqueId;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the same as FrontDeskLabelPathToIdMapper, except with the twist
 * that it supplies an id for any objects requested that do not exist.
 * 
 * In this implementation, for an input LabelPath and an input Class,
 * if no objects of that Class exist with that given LabelPath,
 * a new ReactorObjectId is generated and returned in the set.
 * 
 * This does *not* evaluate Subprocess elements.  It will evaluate an id
 * of a subprocess (for example, a <StartSubprocess activity="foo"> element
 * will be evaluated so that "foo" maps to the id of the subprocess) 
 * but it will not evaluate what's inside them
 */
public class FrontDeskLabelPathToIdMapperAndCreator 	
	extends FrontDeskLabelPathToIdMapper
{
	/**
	 * Unlike the parent, every lookup here uses this field in place of a per-call argument.
	 */
	protected boolean definitionsOnly = false;
	
	/**
	 * Controls whether only process definitions are looked up
	 * 
	 * @param value whether to look up process definitions only
	 */
	public void setDefinitionsOnly(boolean value) 
	{
		this.definitionsOnly = value;
	}

	/**
	 * if the mapping finds nothing this will generate a new id
	 * and return it in the set
	 * this is useful b/c many clients will assume they can always get
	 * an object.
	 * 
	 * @param labelPath the Label path to start at
	 * @param filterClass what kind of object to find
	 * @param root where to begin
	 */
	public Set getIdSet(LabelPath labelPath, Class filterClass, ReactorObjectId root) 
	{        
		if(labelPath == null) 
    	{
			throw new IllegalArgumentException("can not map a null LabelPath");
    	}
		if(filterClass == null) 
		{
			throw new IllegalArgumentException("filterClass was nulll");    	
		}
		
		// try to set the root (if necessary) by overriding
		ReactorObjectId temp = null;
		if(root != null) 
    	{
    		temp = labelPath.getDefaultRoot();
    		labelPath.setDefaultRoot(root);
    	}
		
		FrontDeskLabelPathToIdMapper.CacheKey ck = new FrontDeskLabelPathToIdMapper.CacheKey(labelPath, filterClass, this.definitionsOnly);
	    if(this.useCaching && this.cache.containsKey(ck)) 
	    {
	        if(root != null)
            {
                labelPath.setDefaultRoot(temp);
            }
	        
	        return (Set) this.cache.get(ck);
	    }
	    
	    Set resultSet = new HashSet();
        ServiceRequestObj request = new ServiceRequestObj(
            "process_object_label_path_to_id_set", 
            "FrontDeskLabelPathToIdMapper");
        request.setParameter("labelPath", labelPath);
        request.setParameter("filterClass", filterClass);
        request.setParameter("definitionsOnly", new Boolean(this.definitionsOnly));
        
        ServiceResponseObj response 
			= request.send("ProcessObjectService");
        
        // A code of 500 or more returns an empty set that is not cached and is not filled with a
        // new id.
        if(response.getCodeNumber() >= 500)
        {
            // server-side error: send back an empty set without caching it
            if(root != null) 
            {
                labelPath.setDefaultRoot(temp);
            }
            return resultSet;
        }
        
        // A failure below 500 falls through with the empty set, so it gets a generated id just
        // like a lookup that found nothing.
        if(!response.failed())
        {
           resultSet = (Set) response.getReturnValue("resultSet", Set.class);
            if(resultSet == null)
            {
                if(root != null)
                {
                    labelPath.setDefaultRoot(temp);
                }
                Assert.fail("process_object_label_path_to_id request did not " 
                    + "fail but did not return a 'resultSet' return value.");
            }
        }
   		
        // Callers always get at least one id. The generated id refers to no existing object.
        if(resultSet.isEmpty())
        {
            resultSet.add(new ReactorObjectId(UniqueId.getId()));
        }
        
	   	// Generated ids are cached as well, so repeated calls for the same key return the same new
	   	// id until the cache is emptied.
	   	if(this.useCaching) 
	   	{
	   		this.cache.put(ck, resultSet);
	   	}
        if(root != null) 
		{
			labelPath.setDefaultRoot(temp);
		}
		return resultSet;
	}	
}
