package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.util.Assert;

import java.util.HashMap;
import java.util.Map;

	/**
	 * This is an object that maps labelPath ids to their actual labelPaths
	 * 
	 * The backend to this is a ServiceRequest to ProcessObjectService
	 */
	public class FrontDeskIdToLabelPathMapper 
		implements IdToLabelPathMapper 
	{
	     /**
	      * Maps ReactorObjectId to LabelPath. Entries are never evicted, so the cache grows until
	      * emptyCache is called.
	      */
	     private Map cache = new HashMap(); 
	     private boolean useCaching = true;
	     
	     /**
	      * Controls whether this mapper will cache results - default is true
	      * @param useCaching whether to cache results
	      */
	     public void setUseCaching(boolean useCaching) 
	     {
	         // Turning caching off stops both reads and writes but keeps any existing entries,
	         // which are used again if caching is turned back on.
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
	     * maps a LabelPathId to it's actual label path.  
	     * Only text label path representations are supported from this method.
	     * 
	     * @param id     the String representation of the labelpath
	     * @return      the label path
	     * @throws IdentifierMappingException
	     */
	    public LabelPath getLabelPath(String id) 
	    	throws IdentifierMappingException    
	   	{
	        if(id == null) 
	        {
	            throw new IllegalArgumentException(
						"null is an illegal argument to getLabelPath()");
	        }
	        // The string form is wrapped as a ReactorObjectId so both overloads share one cache.
	        return getLabelPath(new ReactorObjectId(id));
	    }
	    
	    /**
	     * maps a LabelPathId to it's actual label path.  	     
	     * @param id     the id to translate
	     * @return      the label path
	     * @throws IdentifierMappingException
		 */
	    public LabelPath getLabelPath(ReactorObjectId id) 
			throws IdentifierMappingException        
		{
	        if(id == null) 
	        {
	            throw new IllegalArgumentException(
					"null is an illegal argument to getLabelPath()");
	        }        
	        // containsKey is checked, not just get, so a cached entry is returned without another
	        // service round trip.
	        if(this.useCaching && this.cache.containsKey(id)) 
	        {
	            return (LabelPath) cache.get(id);
	        }
	        
	        ServiceRequestObj request = new ServiceRequestObj(
                "process_object_id_to_label_path", 
                "FrontDeskIdToLabelPathMapper");
	        request.setParameter("id", id.toString());
	        ServiceResponseObj response = request.send("ProcessObjectService");
	        // A failed service call throws and caches nothing, so the next call for the same id
	        // asks the service again.
	        if(response.failed())
	        {
	            throw new IdentifierMappingException(
					"Mapping request to ProcessObjectService failed.  " 
	            	+ "Request was: "
	                + request 
	                + ".  Response was: " + response);
	        }
	        LabelPath path = (LabelPath) response.getReturnValue("labelPath", LabelPath.class);
	        if(path == null)
	        {
	            // A success with no labelPath is treated as a contract breach rather than a
	            // missing mapping.
	            Assert.fail("process_object_id_to_label_path request did not fail but did not return a 'labelPath' return value.");
	        }
	        
	        if(this.useCaching) 
	        {
	            this.cache.put(id, path);
	        }
			return path;
		}   
	}
