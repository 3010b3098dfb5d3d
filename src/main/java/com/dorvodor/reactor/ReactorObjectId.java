package com.dorvodor.reactor;

import com.dorvodor.reactor.requests.PopulateConstants;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.util.ObjectDereferencingException;
import com.dorvodor.util.ObjectReference;

import java.io.Serializable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * Qualified ids take the form "<root>.<relative>"; equality and hashing rely only on the id
 * string, which is never null once constructed.
 */
public class ReactorObjectId implements ObjectReference, Serializable {

	private static Log log = LogFactory.getLog(ReactorObjectId.class);
	public static final String GLOBAL_ROOT = "0";

	public static final String ID_SEPARATOR = ".";

	/**
	 * Returns the text before the first separator, e.g. "12.7" gives "12", while an unqualified
	 * "12" is returned whole. Leading separators are skipped, so ".7" gives "7".
	 */
	public static String getRootProcessId(String qualifiedId){
		if( qualifiedId != null){
			StringTokenizer st = new StringTokenizer(qualifiedId, ID_SEPARATOR);
			if( st.hasMoreTokens()){
				return st.nextToken();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getRootProcessId(LabelPath labelPath) {
		if( labelPath != null){
			if( labelPath.getDefaultRoot() != null) {
				// the default root of the labelpath gives the root process Id.
				return labelPath.getDefaultRoot().getId();
			} else if ( labelPath.toString() != null) {
				// if no default root is found in labelpath, skip the first label of the
				// path and take the second one as the root process Id
				StringTokenizer st = new StringTokenizer(labelPath.toString(), "/");
				// For a path like "/a/b" the tokens are "a" and "b", so "b" is returned; fewer
				// than two tokens logs an error and returns null.
				try{	
					st.nextToken();
					return st.nextToken();
				} catch (NoSuchElementException e){
					getLog().error("Problem parsing labelPath: "+labelPath, e);
					return null;
				}
			} else {
				getLog().warn("Non null label has null defaultRoot() and null toString()");
				// This branch falls back to the global root, whereas a null labelPath returns
				// null.
				return GLOBAL_ROOT;
			}
		} else {
			return null;
		}
	}

	public static String getRelativeId(String qualifiedId) {
		if( qualifiedId != null){
			StringTokenizer st = new StringTokenizer(qualifiedId, ID_SEPARATOR);
			// Only one or two tokens count as valid: "5" gives "5" and "3.5" gives "5"; anything
			// else, such as "1.2.3", gives null.
			if( st.countTokens() == 1) {
				// this id is not qualified, thus there are no ID_SEPARATORS
				return st.nextToken();
			} else if( st.countTokens() == 2) {
				// this id is qualified, there should be two tokens
				st.nextToken();
				return st.nextToken();
			} else {
				// a 0, or more than 2 tokens means this qualified id is malformed
				return null;
			}
		} else {
			return null;
		}
	}

	// generate a fully qualified componentid based on the parent's processId
	public static String getQualifiedComponentId(ReactorObjectId parentProcessId, String did) {
		StringBuffer buffer = new StringBuffer();
		if (parentProcessId != null) {
			String rootProcessId = getRootProcessId(parentProcessId.getId());
			if( rootProcessId != null){
				buffer.append(rootProcessId);
			} else {
				// With no parent or no parsable root, the component is put under GLOBAL_ROOT, e.g.
				// a null parent and "9" give "0.9".
				buffer.append(GLOBAL_ROOT);
			}
		} else {
			buffer.append(GLOBAL_ROOT);
		}
		buffer.append(ID_SEPARATOR).append(did);
		return buffer.toString();
	}

	// generate a fully qualified processId based on the parent's processId
	public static String getQualifiedProcessId(ReactorObjectId parentProcessId, String did) {
		if( parentProcessId != null){
			return getQualifiedProcessId(parentProcessId.getId(), did);
		} else {
			// A process with no parent is returned unqualified, in contrast to components, which
			// always get a root prefix.
			return did;
		}
	}

	// generate a processId prefixed with the root process id of the parent, if there is one
	public static String getQualifiedProcessId(String parentProcessId, String did) {
		StringBuffer buffer = new StringBuffer();
		if (parentProcessId != null) {
			String rootProcessId = getRootProcessId(parentProcessId);
			if( rootProcessId != null){
				// Only the parent's root is kept, so the parent "4.8" with did "9" gives "4.9"
				// rather than a deeper path.
				buffer.append(rootProcessId).append(ID_SEPARATOR);
			}
		}
		buffer.append(did);
		return buffer.toString();
	}
	
	protected String id = null;
	
	////////////////////////////////////////////////////////////////////////////
	//   Instance methods
	////////////////////////////////////////////////////////////////////////////
	
	private ReactorObjectId() {}

	public ReactorObjectId(String id)
		throws IllegalArgumentException
	{
		if(id == null) {
	
			// A null id is rejected, so equals(), hashCode() and toString() can use id without
			// checking it.
			throw new IllegalArgumentException();
		} else {
	
			this.id = id;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//   Implementation of the ObjectReference interface.
	////////////////////////////////////////////////////////////////////////////
	
	public Object dereference(Class type)
		throws ObjectDereferencingException
	{
		// The two-argument form uses a default of 4095 for the population spec.
		return dereference(
			type,
			new Integer(PopulateConstants.POPULATE_ALL)
		);
	}

	public Object dereference(Class type, Integer populateFlags)
		throws ObjectDereferencingException
	{
		if (type == null) {
			throw new IllegalArgumentException("type was null");
		}
		
		ServiceRequestObj request =
			new ServiceRequestObj("process_object_get", "dereferencer");
			
		request.setParameter("id", id);
		request.setParameter("type", type);
		request.setParameter("populationSpec", populateFlags);

		// Dereferencing goes through a service round trip, and every failure path reports as
		// ObjectDereferencingException.
		ServiceResponseObj response = request.send("ProcessObjectService");
		
		if (response.failed()) {

			throw new ObjectDereferencingException(
				"Couldn't dereference '" +id+ Constants.LINESEP +response.toString());
		}
		
		Object o = response.getReturnValue("object", Object.class);
		
		if (o == null) {

			throw new ObjectDereferencingException(
				"ProcessObjectService responded ok but didn't return the object");
		}
		
		if (type.isInstance(o)) {
	
			return o;
		} else
		{
			throw new ObjectDereferencingException(
				"The referent is not of the specified class."
				+Constants.LINESEP+ "Expected: " +type
				+Constants.LINESEP+ "Got: " +o.getClass());
		}
	}
	
	/**
	 * Dereferences this object reference using a map and attempts to retrieve the referent object
	 * from the map.  If successful, checks to see if the referent is an instance of the given type and
	 * returns referent object.  If the referent is not successfully retrieved from the map then the
	 * dereference() method with just the retrieval type will be attempted.
	 * If the dereference() method is successfully called and returns an object then checks to see if
	 * the referent is an instance of the given type and the addToMap parameter is true, the referent will
	 * be added to the map.
	 * Next the referent is returned.
	 * @param type  the class that the referent must be in order to successfully performed the request.
	 * @param map  the map holding the object references.
	 * @param addToMap  if true then add any read in referents to the supplied map
	 * @return referent  a referent of the specified type
	 * @throws IllegalArgumentException  if map or type parameter is null
	 * @throws ObjectDereferencingException  dereferencing of the referent object failed (thrown from dereference())
	 */
	public Object dereference(Class type, Map map, boolean addToMap)
		throws ObjectDereferencingException
	{
		return dereference(
			type,
			map,
			addToMap,
			new Integer(PopulateConstants.POPULATE_ALL)
		);
	}

	public Object dereference(Class type, Map map, boolean addToMap, Integer populateFlags)
		throws ObjectDereferencingException
	{
		if ( map == null ) {
			throw new IllegalArgumentException("map was null");
		}
		
		if ( type == null ) {
			throw new IllegalArgumentException("type was null");
		}
		
		Object o = null;

		// Lookup tries the raw id string first and then this reference as the key, so maps keyed
		// either way will work.
		if ( ( map != null ) && ( map.containsKey(id) ) ) {
			o = map.get(id);
		} else if ( ( map != null ) && ( map.containsKey(this) ) ) {
			o = map.get(this);
		} else {
			o = dereference( type, populateFlags );
			// When addToMap is set, a fetched object is stored under the id string only, never
			// under this reference.
			if ( addToMap && type.isInstance(o) ) {
				map.put( id, o );
			}
		}

		if ( type.isInstance(o) ) {
			return o;
		} else {
			// If the map held null under a matching key, o is null here and o.getClass() throws
			// NullPointerException rather than this exception.
			throw new ObjectDereferencingException(
				"The referent is not of the specified class."
				+ Constants.LINESEP+ "Expected: " + type
				+Constants.LINESEP+ "Got: " +o.getClass());
		}
	}
	
	/**
	 * Attempts to retrieve the referent object from the map.  If successful, returns it.
	 * @param map  the map holding the object references.
	 * @return referent  the object this object reference refers to
	 * @throws ObjectDereferencingException  if the referent was not successfully obtained.
	 */
	public Object dereference(Map map ) throws ObjectDereferencingException {
		
		if (map == null) {
			throw new IllegalArgumentException();
		} else if (map.containsKey(id)) {
			// This is a plain map lookup with no type check and no service fallback; a key present
			// with a null value returns null.
			return map.get(id);	
		} else if (map.containsKey(this)) {
			return map.get(this);	
		} else {
			throw new ObjectDereferencingException("no Object with id '"+id+"' existed in the map");
		}
	}
	
	/**
	 * Successfully retrieves the referent object from the specified map.  If successful,
	 * checks to see that it is an instance of the given type and returns it.  
	 * @param type  the class that the referent must be in order to successfully performed the request.
	 * @param map  the map holding the object references.
	 * @return referent  a referent of the specified type
	 * @throws IllegalArgumentException  if map or type parameter is null
	 * @throws ObjectDereferencingException  dereferencing of the referent object failed or referent object is not from the given reference type
	 */
	public Object dereference( Class type, Map map ) throws ObjectDereferencingException {
		
		if ( map == null ) {
			throw new IllegalArgumentException("Argument map was null");
		}
		
		if ( type == null ) {
			throw new IllegalArgumentException("Argument type was null");
		}
		
		Object o = map.get(id);	

		// Unlike the overloads that use containsKey, a key mapped to null is treated the same as a
		// missing one here.
		if (o == null) {
			o = map.get(this);	
		}
		
		if (o == null) {
			throw new ObjectDereferencingException("no Object with id '"+id+"' existed in the map");
		}

		if ( type.isInstance(o) ) {
			return o;
		} else {
			throw new ObjectDereferencingException(
				"The referent is not of the specified class."
				+Constants.LINESEP+ "Expected: " + type
				+Constants.LINESEP+ "Got: " +o.getClass());
		}
	}
	
	public boolean equals(Object otherRef) {
	
		if (otherRef == null) {

			return false;
		} else if (!otherRef.getClass().equals(this.getClass())) {

			return false;
		}

		return id.equals(((ReactorObjectId) otherRef).id);
	}
	
	public int hashCode() {
		
		return id.hashCode();
	}
	
	public String getId() {
		
		return id;
	}
	
	public Element toElement() {

		// The id is serialized as the text of an element named "id" in the reactor_common
		// namespace.
		Element e = new Element("id", ReactorNamespaces.REACTOR_COMMON);
		
		e.setText(id);
		
		return e;
	}
	
	public String toString() {
		
		return id;
	}

	public static Log getLog() {
		return log;
	}

	public static void setLog(Log log) {
		ReactorObjectId.log = log;
	}

}
