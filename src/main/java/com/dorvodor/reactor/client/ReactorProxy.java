package com.dorvodor.reactor.client;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorObjects;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.services.directory.User;

import java.util.Set;

/**
 * Implemented by client-side Reactor proxies.
 */

public interface ReactorProxy {
    /**
     * Set the authorization token to use when marshalling requests.
     */

    public void setAuthToken(String authToken);

    /**
     * Get the authorization token.
     */

    public String getAuthToken();

    /**
     * Called to manually execute Reactor requests.
     * In general, you only need to call this method if you're extending
     * an existing Reactor request class with new request types.
     */
    public ReactorResponse handleRequest(ReactorRequest request)
    throws ReactorProxyException;

    /**
     * Log in.
     */

    public String login(String userName, String password)
    throws ReactorProxyException;

    /**
     * Log out.  Invalidates the authorization token.
     */

    public void logout() throws ReactorProxyException;

    /**
     * Create objects in the Reactor server.
     */

    public Set createObjects(Set reactorObjects)  throws ReactorProxyException;

    /**
     * Create objects in the Reactor server.
     */

    public void createObjects(Set reactorObjects, ReactorObjects newObjects)
    throws ReactorProxyException;

    /**
     *  Set objects in the server.
     */

    public Set setObjects(Set reactorObjects)  throws ReactorProxyException;

    /**
     * Set objects in the server.
     */

    public void setObjects(Set reactorObjects, ReactorObjects newObjects)
    throws ReactorProxyException;

    /**
     * Delete an object from the server.
     */

    public void delete(ReactorObjectId objectId, Class objectClass) throws ReactorProxyException;
    /**
     * Delete an object from the server.
     */

    public void delete(ReactorObjectId objectId, Class objectClass, ReactorObjects result)
    throws ReactorProxyException;
    
    /**
     * Delete an object from the server.
     */

    public void delete(LabelPath labelPath, Class objectClass) throws ReactorProxyException;
    /**
     * Delete an object from the server.
     */

    public void delete(LabelPath labelPath, Class objectClass, ReactorObjects result)
    throws ReactorProxyException;

	/**
	 * Purge a process definition recursively from the server.
	 */

	public void purgeDefinition(ReactorObjectId id)
	throws ReactorProxyException;

	/**
	 * Purge a process definition recursively from the server.
	 */

	public void purgeDefinition(LabelPath path)
	throws ReactorProxyException;
	
    /**
     * Clone a process instance from a process definition or a blank
     * instance from a blank prototype  This operation clones all associated objects
     * (except users and groups assigned to ApproverOperands).
     */

    public ReactorObjectId cloneInstance(ReactorObjectId defId) throws ReactorProxyException;

	/**
	 * Clone a process instance from a process definition or a blank
	 * instance from a blank prototype  This operation clones all associated objects
	 * (except users and groups assigned to ApproverOperands).
	 */

	public ReactorObjectId cloneInstance(LabelPath defLabelPath) throws ReactorProxyException;
   
	/**
	 * Clone a process instance from a process definition or a blank
	 * instance from a blank prototype  This operation clones all associated objects
	 * (except users and groups assigned to ApproverOperands).
	 */

	public ReactorObjectId cloneInstance(com.dorvodor.reactor.processMediation.Process defProcess) throws ReactorProxyException;
	
	/**
	 * Clone a process instance from a process definition or a blank
	 * instance from a blank prototype  This operation clones all associated objects
	 * (except users and groups assigned to ApproverOperands).  Sets the process' title.
	 */

	public ReactorObjectId cloneInstance(ReactorObjectId defId, String processTitle) throws ReactorProxyException;

	/**
	 * Clone a process instance from a process definition or a blank
	 * instance from a blank prototype  This operation clones all associated objects
	 * (except users and groups assigned to ApproverOperands).  Sets the process' title.
	 */

	public ReactorObjectId cloneInstance(LabelPath defLabelPath, String processTitle) throws ReactorProxyException;
  
	/**
	 * Clone a process instance from a process definition or a blank
	 * instance from a blank prototype  This operation clones all associated objects
	 * (except users and groups assigned to ApproverOperands).  Sets the process' title.
	 */

	public ReactorObjectId cloneInstance(com.dorvodor.reactor.processMediation.Process defProcess, String processTitle) throws ReactorProxyException;

    /**
     * Start the process running.
     */

    public void startProcess(ReactorObjectId processId) throws ReactorProxyException;

    /**
     * Start the process running.
     */

    public void startProcess(LabelPath processLabelPath) throws ReactorProxyException;

	/**
	 * Starts the process running.
	 */

	public void startProcess(com.dorvodor.reactor.processMediation.Process process) throws ReactorProxyException;
	
    /**
     * Stop the process.
     */

    public void stopProcess(ReactorObjectId processId) throws ReactorProxyException;

    /**
     * Stop the process.
     */

    public void stopProcess(LabelPath processLabelPath) throws ReactorProxyException;
    
	/**
	 * Stops the process.
	 */

	public void stopProcess(com.dorvodor.reactor.processMediation.Process process) throws ReactorProxyException;
    

    /**
     * Add a status to a process.
     */

    public void addStatusToProcess(ReactorObjectId processId, ReactorObjectId statusId)
    throws ReactorProxyException;
    
    /**
     * Add a status to a process.
     */

    public void addStatusToProcess(LabelPath processLabelPath, LabelPath statusLabelPath)
    throws ReactorProxyException;
    
    /**
     * Add a status to a process.
     */

    public void addStatusToProcess(com.dorvodor.reactor.processMediation.Process process, Status status)throws ReactorProxyException;

    /**
     * Remove a status from a process instance.
     */

    public void removeStatusFromProcess(ReactorObjectId processInstanceId, ReactorObjectId statusId)
    throws ReactorProxyException;
    
    /**
     * Remove a status from a process instance.
     */

    public void removeStatusFromProcess(LabelPath processInstanceLabelPath, LabelPath statusLabelPath)
    throws ReactorProxyException;
    
    /**
     * Remove a status from a process instance.
     */

    public void removeStatusFromProcess(com.dorvodor.reactor.processMediation.Process processInstance, Status status)throws ReactorProxyException;

    /**
     * Get an object from the server.
     */

    public ProcessMediationObject get(ReactorObjectId objectId)
    throws ReactorProxyException;

    /**
     * Get an object from the server.
     */
    public ProcessMediationObject get(ReactorObjectId objectId, ReactorObjects result)
    throws ReactorProxyException;

    /**
     * Get a User object by the given identifier
     * from Reactor.
     */

    public User getUser(String email)
    throws ReactorProxyException;

    /**
     * Get an object from the server.
     */

    public ProcessMediationObject get(LabelPath labelPath)
    throws ReactorProxyException;

    /**
     * Get an object from the server.
     */

    public ProcessMediationObject get(LabelPath labelPath, ReactorObjects result)
    throws ReactorProxyException;

    /**
     * Perform a query against the Reactor.
     * Returns a set of process objects in a <CODE>ReactorObjects</CODE> object.
     * Each item in the set is a process that matches the QueryCriteria.
     */
    public ReactorObjects query(QueryCriteria criteria, ReactorObjects result)
    throws ReactorProxyException;

    /**
	 * Apply an ACL to a Reactor Object in the server.
	 */

	public void setACLOnObject(ReactorObjectId objectId, ACL acl, Class objectClass)
		throws ReactorProxyException;

	/**
	 * Apply an ACL to a Reactor Object in the server.
	 */

	public void setACLOnObject(LabelPath objectPath, ACL acl, Class objectClass)
		throws ReactorProxyException;

	
	/**
	 * Lock the depth 1 subtree of a process definition.
	 */

	public void lock(ReactorObjectId objectId, ACE ace)
		throws ReactorProxyException;

	/**
	 * Lock the depth n subtree of a process definition.
	 */

	public void lock(ReactorObjectId objectId, ACE ace, String eligibleRole,
		String standbyRole) throws ReactorProxyException;

	/**
	 * Lock the depth n subtree of a process definition, returning only matched results.
	 */

	public void lock(ReactorObjectId objectId, ACE ace, String eligibleRole,
		String standbyRole, ReactorObjectId statusId)
		throws ReactorProxyException;

	/**
	 * Lock the depth n subtree of a process definition, returning only matched results.
	 */

	public void lock(ReactorObjectId objectId, ACE ace, String eligibleRole,
		String standbyRole, LabelPath statusLabelPath)
		throws ReactorProxyException;
	
	/**
	 * Lock the depth 1 subtree of a process definition.
	 */

	public void lock(LabelPath labelPath, ACE ace)
		throws ReactorProxyException;	
	
	/**
	 * Lock the depth n subtree of a process definition, returning only matched results.
	 */

	public void lock(LabelPath labelPath, ACE ace, String eligibleRole,
		String standbyRole, ReactorObjectId statusId)
		throws ReactorProxyException;
	
	/**
	 * Lock the depth n subtree of a process definition, returning only matched results.
	 */

	public void lock(LabelPath labelPath, ACE ace, String eligibleRole,
		String standbyRole, LabelPath statusLabelPath)
		throws ReactorProxyException;
	
	/**
	 * Unlock the depth 1 lock of a process definition.
	 */

	public void unlock(ReactorObjectId objectId, ACE ace)
		throws ReactorProxyException;
	
	/**
	 * Unlock the depth n lock of a process definition.
	 */

	public void unlock(ReactorObjectId objectId, ACE ace,
		String eligibleRole, String standbyRole)
		throws ReactorProxyException;
	
	/**
	 * Unlock the depth n lock of a process definition.
	 */

	public void unlock(ReactorObjectId objectId, ACE ace,
		String eligibleRole, String standbyRole, ReactorObjectId statusId)
		throws ReactorProxyException;

	/**
	 * Unlock the depth n lock of a process definition.
	 */

	public void unlock(ReactorObjectId objectId, ACE ace,
		String eligibleRole, String standbyRole, LabelPath statusLabelPath)
		throws ReactorProxyException;
	
	/**
	 * Unlock the depth 1 lock of a process definition.
	 */

	public void unlock(LabelPath labelPath, ACE ace)
		throws ReactorProxyException;

	/**
	 * Unlock the depth n lock of a process definition.
	 */

	public void unlock(LabelPath labelPath, ACE ace,
		String eligibleRole, String standbyRole, ReactorObjectId statusId)
		throws ReactorProxyException;
	
	/**
	 * Unlock the depth n lock of a process definition.
	 */

	public void unlock(LabelPath labelPath, ACE ace,
		String eligibleRole, String standbyRole, LabelPath statusLabelPath)
		throws ReactorProxyException;
}
