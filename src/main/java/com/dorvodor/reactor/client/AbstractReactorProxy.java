/*
 * Turns typed client calls into reactor request objects, sends each one through the abstract
 * sendRequest transport hook, and turns a failed response into a ReactorProxyException. The only
 * shared state is authToken. login stores the token taken from the LoginResponse, and every later
 * request is built with the token current at that moment, so login or setAuthToken has to run
 * first for those requests to carry one. Most operations have overloads that address the target by
 * ReactorObjectId, by LabelPath, or by a Process or Status object, whose getId value is wrapped in
 * a ReactorObjectId and passed to the id overload. Variants that take a ReactorObjects collection
 * update it only after the server call succeeds. The public lock and unlock overloads all pass
 * their arguments to two protected seven-argument methods, with nulls in the slots they do not
 * use.
 */
package com.dorvodor.reactor.client;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorObjects;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.requests.AddStatus;
import com.dorvodor.reactor.requests.CloneInstance;
import com.dorvodor.reactor.requests.CloneInstanceResponse;
import com.dorvodor.reactor.requests.Create;
import com.dorvodor.reactor.requests.Delete;
import com.dorvodor.reactor.requests.Get;
import com.dorvodor.reactor.requests.GetResponse;
import com.dorvodor.reactor.requests.GetUser;
import com.dorvodor.reactor.requests.GetUserResponse;
import com.dorvodor.reactor.requests.Lock;
import com.dorvodor.reactor.requests.Login;
import com.dorvodor.reactor.requests.LoginResponse;
import com.dorvodor.reactor.requests.Logout;
import com.dorvodor.reactor.requests.PopulateConstants;
import com.dorvodor.reactor.requests.Purge;
import com.dorvodor.reactor.requests.QueryGeneral;
import com.dorvodor.reactor.requests.QueryResponse;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.requests.RemoveStatus;
import com.dorvodor.reactor.requests.SetACL;
import com.dorvodor.reactor.requests.SetObjects;
import com.dorvodor.reactor.requests.SetObjectsResponse;
import com.dorvodor.reactor.requests.Start;
import com.dorvodor.reactor.requests.Stop;
import com.dorvodor.reactor.requests.Unlock;
import com.dorvodor.reactor.services.directory.User;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply only sendRequest. Every public operation here is built on it, so a subclass
 * changes how requests are carried but not how they are built or how failures are checked.
 */
public abstract class AbstractReactorProxy
  implements ReactorProxy {
  
  
  /**
   * Null until login succeeds or setAuthToken is called. Each request copies this value when it is
   * constructed, so changing the field affects only requests built afterwards. It is protected so
   * that transport subclasses can read it.
   */
  protected java.lang.String authToken;

  /**
   * Sets the token directly, for example one taken from an earlier session, without sending a
   * Login request. The value is not checked.
   */
  public void setAuthToken(java.lang.String authToken) { this.authToken = authToken; }
  public java.lang.String getAuthToken() { return authToken; }
  
  
  /**
   * Main entry point for general request handling. Accepts a ReactorRequest object, performs any proxy
   * specific processing, and then returns a ReactorResponse object.
   * For transport related exceptions, a ReactorProxyException is thrown.
   */
  public ReactorResponse handleRequest(ReactorRequest req)
    throws ReactorProxyException {
    
    // Passes the request straight to the transport and does not check the response. Unlike the
    // typed methods below, a failed response is returned to the caller rather than thrown, so the
    // caller must test resp.failed() itself.
    return sendRequest(req);
  }
  
    
  /**
   * Logs into a reactor.
   */
  public java.lang.String login(java.lang.String userName, java.lang.String password)
    throws ReactorProxyException {
    
    // Both credentials are checked before anything is sent, so a null argument costs no round
    // trip.
    if (userName == null) {
      throw new ReactorProxyException("Argument username was null");
    }
        
    if (password == null) {
      throw new ReactorProxyException("Argument password was null");
    }
    
    // Login is the one request built without the auth token, because a token only exists once this
    // call succeeds.
    Login request = new Login();
    request.setUsername(userName);
    request.setPassword(password);
    
    ReactorResponse resp = sendRequest(request);
    // The check comes before authToken is assigned, so a failed login leaves the previous token in
    // place.
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during login request", resp);
    }
    
    // Assumes that a successful reply to a Login request is a LoginResponse. The token is stored
    // so that every later request picks it up, and it is also returned to the caller.
    authToken = ((LoginResponse)resp).getAuthToken();
    return authToken;
  }
  
  
  /**
   * Logs out of a reactor.
   */
  public void logout()
    throws ReactorProxyException {
    
    // Sends the current token, which may be null if login never ran. authToken is not cleared
    // after a successful logout, so requests built later still carry the old value.
    Logout request = new Logout(authToken);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during logout request", resp);
    }
  }
  
  
  
  /**
   * Creates objects in a reactor.
   */
  public java.util.Set createObjects(java.util.Set objectsToCreate)
    throws ReactorProxyException {
    
    // A null set is rejected here. An empty set is sent as it is.
    if (objectsToCreate == null) {
      throw new ReactorProxyException("Argument set was null");
    }
    
    // The request gets its token at construction, and the set is attached as it is, without any
    // per-element check on the client side.
    Create request = new Create(authToken);
    request.setObjects(objectsToCreate);
    ReactorResponse resp = sendRequest(request);    
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during createObjects request", resp);
    }
    
    // The result is read from the response's return value named "objects", as a Set, instead of
    // through a typed response class as setObjects does.
    return (Set)resp.getReturnValue("objects", Set.class);
  }
  
  /**
   * Creates objects in a reactor and adds them to a ReactorObjects collection.
   * Convenience wrapper function.
   */
  public void createObjects(java.util.Set objectsToCreate, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
    
    // A null target returns before any request is sent, so in that case nothing is created on the
    // server at all, not just left out of a collection.
    if (target == null) {
      return;
    }
    
    // Each element of the returned set is cast to ProcessMediationObject. An element of any other
    // type would throw ClassCastException after the server has already created the objects.
    Set objs = createObjects(objectsToCreate);    
    Iterator iter = objs.iterator();
    while (iter.hasNext()) {
      ProcessMediationObject pmo = (ProcessMediationObject)iter.next();
      target.add(pmo);
    }
  }
  
  
  /**
   * Sets (modifies) objects in a reactor.
   */
  public java.util.Set setObjects(java.util.Set objectsToChange)
    throws com.dorvodor.reactor.client.ReactorProxyException {
    
    // The same null rule as createObjects: null is rejected and an empty set is sent.
    if (objectsToChange == null) {
      throw new ReactorProxyException("Argument set was null");
    }
    
    // The token is fixed at construction, as in every other request here.
    SetObjects request = new SetObjects(authToken);
    request.setObjectsToUpdate(objectsToChange);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during setObjects request", resp);
    }
    // Assumes that a successful reply to SetObjects is a SetObjectsResponse. The returned set is
    // whatever that response reports as modified.
    SetObjectsResponse sResp = (SetObjectsResponse)resp;    
    return sResp.getModifiedObjects();
  }
  
  
  /**
   * Sets (modifies) objects in a reactor and adds them to a ReactorObjects collection.
   * Convenience wrapper function.
   */
  public void setObjects(java.util.Set objectsToChange, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
    
    // As with createObjects, a null target skips the server call completely, so no modification is
    // sent.
    if (target == null) {
      return;
    }
    
    // Every modified object the server reports is added to target. Whether an existing entry is
    // replaced depends on ReactorObjects.add.
    Set objs = setObjects(objectsToChange);    
    Iterator iter = objs.iterator();
    while (iter.hasNext()) {
      ProcessMediationObject pmo = (ProcessMediationObject)iter.next();
      target.add(pmo);
    }
  }
  
  
  /**
   * Deletes an object, specified by identifier, from a reactor.
   */
  public void delete(com.dorvodor.reactor.ReactorObjectId id, Class type)
    throws ReactorProxyException {
    
    // Both arguments are required. type is sent with the id so the request names which kind of
    // object to delete.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
        
    if (type == null) {
      throw new ReactorProxyException("Argument type was null");
    }
    
    // The object is addressed by id only. The LabelPath overload sets the label path instead.
    Delete request = new Delete(authToken);
    request.setId(id);
    request.setType(type);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during delete request", resp);
    }
  }
  
  /**
   * The local removal happens only after delete returns normally. If the server call throws,
   * target keeps the object. A null target simply skips the local step.
   */
  public void delete(com.dorvodor.reactor.ReactorObjectId id, Class type, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
    
    delete(id, type);
    
    if (target != null) {
      // Removed by id, matching how the object was addressed on the server.
      target.remove(id);
    }
  }
    
  
    
  /**
   * Deletes an object, specified by label path, from a reactor.
   */
  public void delete(com.dorvodor.reactor.LabelPath labelPath, Class type)
    throws ReactorProxyException {
        
    // The same checks as the id overload, applied to the label path.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    if (type == null) {
      throw new ReactorProxyException("Argument type was null");
    }
    
    // The object is addressed by label path only, not by id.
    Delete request = new Delete(authToken);
    request.setLabelPath(labelPath);
    request.setType(type);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during delete request", resp);
    }
  }
  
  /**
   * Mirrors the id variant: the server delete must succeed before target is touched.
   */
  public void delete(com.dorvodor.reactor.LabelPath labelPath, Class type, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
    
    delete(labelPath, type);
    
    if (target != null) {
      // Removed from target by label path, so the collection must support lookup by path for this
      // to find the entry.
      target.remove(labelPath);
    }
  }
  
  
  /**
   * Purges a definition, specified by identifier, from a reactor.
   */
  public void purgeDefinition(com.dorvodor.reactor.ReactorObjectId id)
    throws ReactorProxyException {
    
    // Unlike delete, purge takes no type argument, and the request carries only the id.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
    
    // The request carries the token and the id, nothing else.
    Purge request = new Purge(authToken);
    request.setId(id);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during purge request", resp);
    }
  }
  
  
  /**
   * Purges a definition, specified by label path, from a reactor.
   */
  public void purgeDefinition(com.dorvodor.reactor.LabelPath labelPath)
    throws ReactorProxyException {
        
    // The label path form of purge follows the same rules as the id form.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    // The request is addressed by label path instead of id.
    Purge request = new Purge(authToken);
    request.setLabelPath(labelPath);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during purge request", resp);
    }
  }
  
  
  
  /**
   * Clones a process definition, specified by identifier, and returns
   * the new process instance identifier
   */
  public com.dorvodor.reactor.ReactorObjectId cloneInstance(com.dorvodor.reactor.ReactorObjectId id)
    throws ReactorProxyException {
    
    // The id of the definition to clone is required.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
    
    // No clone label is set, so this is the same as the two-argument overload called with a blank
    // label.
    CloneInstance request = new CloneInstance(authToken);
    request.setProcessId(id);
    ReactorResponse resp = sendRequest(request);
    
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during cloneInstance request", resp);
    }
    
    // The new instance id is read from the CloneInstanceResponse and wrapped in a fresh
    // ReactorObjectId for the caller.
    return new ReactorObjectId(((CloneInstanceResponse)resp).getInstanceId());
  }
  
  
  
  /**
   * Clones a process definition, specified by label path, and returns
   * the new process instance identifier
   */
  public com.dorvodor.reactor.ReactorObjectId cloneInstance(com.dorvodor.reactor.LabelPath labelPath)
    throws ReactorProxyException {
        
    // The same contract as the id overload, with the source definition named by label path.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    // The source is addressed by label path, and no clone label is set.
    CloneInstance request = new CloneInstance(authToken);
    request.setProcessLabelPath(labelPath);
    ReactorResponse resp = sendRequest(request);
    
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during cloneInstnace request", resp);
    }
    
    // Returns the new instance's id, not the label path of the source definition.
    return new ReactorObjectId(((CloneInstanceResponse)resp).getInstanceId());
  }
  
  
  
  /**
   * Clones a process definition, and returns the new process instance identifier
   */
  public com.dorvodor.reactor.ReactorObjectId cloneInstance(com.dorvodor.reactor.processMediation.Process process)
    throws ReactorProxyException {
    
    // Only the process's id is used. None of its other fields are sent.
    if (process == null) {
      throw new ReactorProxyException("Argument process was null");
    }
    
    // process.getId() is wrapped in a ReactorObjectId and passed to the id overload, which repeats
    // the null check on the wrapper.
    return cloneInstance(new ReactorObjectId(process.getId()));
  }
  
  
  
  /**
   * Clones a process definition, and returns the new process instance identifier
   */
  public com.dorvodor.reactor.ReactorObjectId cloneInstance(com.dorvodor.reactor.ReactorObjectId id, java.lang.String label)
    throws ReactorProxyException {
    
    // label may be null, but the source id may not.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
    
    CloneInstance request = new CloneInstance(authToken);
    request.setProcessId(id);
    // A label that is null, empty or only whitespace is left off the request, so it behaves like
    // the unlabeled overload. For example, "  " trims to length 0 and is skipped. A label such as
    // " copy " is sent untrimmed.
    if (label != null && label.trim().length() > 0) {
      request.setCloneLabel(label);
    }
    // The request is sent whether or not a label was attached.
    ReactorResponse resp = sendRequest(request);
    
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during cloneInstance request", resp);
    }
    
    return new ReactorObjectId(((CloneInstanceResponse)resp).getInstanceId());
  }
  
  
  
  /**
   * Clones a process definition, and returns the new process instance identifier
   */
  public com.dorvodor.reactor.ReactorObjectId cloneInstance(com.dorvodor.reactor.LabelPath labelPath, java.lang.String label)
    throws ReactorProxyException {
        
    // The label path variant keeps the same label rule as the id variant.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    CloneInstance request = new CloneInstance(authToken);
    request.setProcessLabelPath(labelPath);
    // Blank labels are skipped here exactly as in the id overload.
    if (label != null && label.trim().length() > 0) {
      request.setCloneLabel(label);
    }
    ReactorResponse resp = sendRequest(request);
    
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during cloneInstance request", resp);
    }
    
    // The instance id comes back the same way in every cloneInstance variant.
    return new ReactorObjectId(((CloneInstanceResponse)resp).getInstanceId());
  }
  
  
  
  /**
   * Clones a process definition, and returns the new process instance identifier
   */
  public com.dorvodor.reactor.ReactorObjectId cloneInstance(com.dorvodor.reactor.processMediation.Process process, java.lang.String label)
    throws ReactorProxyException {
    
    // The process object is only a carrier for its id.
    if (process == null) {
      throw new ReactorProxyException("Argument process was null");
    }
    
    // Delegates to the id and label overload, so the blank-label rule applies here too.
    return cloneInstance(new ReactorObjectId(process.getId()), label);
  }
  
  
  
  /**
   * Starts a process, specified by the identifier
   */
  public void startProcess(com.dorvodor.reactor.ReactorObjectId id)
    throws ReactorProxyException {
    
    // Like every other id-based operation, the id is required.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
    
    // The process to start is named by id. No other parameters are sent.
    Start request = new Start(authToken);
    request.setProcessId(id);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during startProcess request", resp);
    }
  }
  
  
  
  /**
   * Starts a process, specified by the label path
   */
  public void startProcess(com.dorvodor.reactor.LabelPath labelPath)
    throws ReactorProxyException {
        
    // The label path form of startProcess.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    // The process to start is named by label path.
    Start request = new Start(authToken);
    request.setProcessLabelPath(labelPath);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during startProcess request", resp);
    }
  }
  
  
  
  /**
   * Starts a process
   */
  public void startProcess(com.dorvodor.reactor.processMediation.Process process)
    throws ReactorProxyException {
      
    // The process object stands only for its id.
    if (process == null) {
      throw new ReactorProxyException("Argument process was null");
    }
    
    // Reduced to the id overload through process.getId().
    startProcess(new ReactorObjectId(process.getId()));
  }
    
  
  /**
   * Stops a process, specified by the identifier
   */
  public void stopProcess(com.dorvodor.reactor.ReactorObjectId id)
    throws ReactorProxyException {
    
    // stopProcess mirrors startProcess argument for argument.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
    
    // The process to stop is named by id.
    Stop request = new Stop(authToken);
    request.setProcessId(id);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during stopProcess request", resp);
    }
  }
    
    
  /**
   * Stops a process, specified by the label path
   */
  public void stopProcess(com.dorvodor.reactor.LabelPath labelPath)
    throws ReactorProxyException {
        
    // The label path form of stopProcess.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    // The process to stop is named by label path.
    Stop request = new Stop(authToken);
    request.setProcessLabelPath(labelPath);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during stopProcess request", resp);
    }
  }
  
  
  
  /**
   * Stops a process
   */
  public void stopProcess(com.dorvodor.reactor.processMediation.Process process)
    throws ReactorProxyException {
      
    // Only the id of the process is sent.
    if (process == null) {
      throw new ReactorProxyException("Argument process was null");
    }
    
    // Delegates to the id overload.
    stopProcess(new ReactorObjectId(process.getId()));
  }
  
  
  /**
   * Sets the ACL on an object, specified by identifier
   */
  public void setACLOnObject(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACL newACL, Class type)
    throws ReactorProxyException {
    
    // All three arguments are required. type tells the request which kind of object the id names.
    if (objectId == null) {
      throw new ReactorProxyException("Argument objectId was null");
    }
        
    if (newACL == null) {
      throw new ReactorProxyException("Argument newACL was null");
    }
    
    if (type == null) {
      throw new ReactorProxyException("Argument type was null");
    }
    
    // The new ACL is attached whole. Replacing or merging on the server depends on SetACL, not on
    // this client code.
    SetACL request = new SetACL(authToken);
    request.setObjectId(objectId);
    request.setNewACL(newACL);
    request.setType(type);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during setACLOnObject request", resp);
    }
  }
  
  
  
  /**
   * Sets the ACL on an object, specified by label path
   */
  public void setACLOnObject(com.dorvodor.reactor.LabelPath objectLabelPath, com.dorvodor.reactor.processMediation.ACL newACL, Class type)
    throws ReactorProxyException {
      
    // The label path variant has the same three required arguments.
    if (objectLabelPath == null) {
      throw new ReactorProxyException("Argument objectLabelPath was null");
    }
    
    if (newACL == null) {
      throw new ReactorProxyException("Argument newACL was null");
    }
    
    if (type == null) {
      throw new ReactorProxyException("Argument type was null");
    }
    
    // The target object is addressed by label path, with the same ACL and type fields as the id
    // form.
    SetACL request = new SetACL(authToken);
    request.setObjectLabelPath(objectLabelPath);
    request.setNewACL(newACL);
    request.setType(type);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during setACLOnObject request", resp);
    }
  }
  
  
  
  /**
   * Adds a status (labeled with identifier) to a process (labeled with identifier).
   */
  public void addStatusToProcess(com.dorvodor.reactor.ReactorObjectId processId, com.dorvodor.reactor.ReactorObjectId statusId)
    throws ReactorProxyException {
    
    // The process and the status must both be given.
    if (processId == null) {
      throw new ReactorProxyException("Argument processId was null");
    }
        
    if (statusId == null) {
      throw new ReactorProxyException("Argument statusId was null");
    }
    
    // Both ends are addressed by id. There is no mixed overload that takes an id for one end and a
    // label path for the other.
    AddStatus request = new AddStatus(authToken);
    request.setProcessId(processId);
    request.setStatusId(statusId);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during addStatusToProcess request", resp);
    }
  }
  
  
  
  /**
   * Adds a status (labeled with label path) to a process (labeled with label path).
   */
  public void addStatusToProcess(com.dorvodor.reactor.LabelPath processLabelPath, com.dorvodor.reactor.LabelPath statusLabelPath)
    throws ReactorProxyException {
    
    // Both label paths are required.
    if (processLabelPath == null) {
      throw new ReactorProxyException("Argument processLabelPath was null");
    }
        
    if (statusLabelPath == null) {
      throw new ReactorProxyException("Argument statusLabelPath was null");
    }
    
    // Both ends are addressed by label path.
    AddStatus request = new AddStatus(authToken);
    request.setProcessLabelPath(processLabelPath);
    request.setStatusLabelPath(statusLabelPath);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during addStatusToProcess request", resp);
    }
  }
  
  
  
  /**
   * Adds a status to a process, both addressed by their identifiers.
   */
  public void addStatusToProcess(com.dorvodor.reactor.processMediation.Process process, com.dorvodor.reactor.processMediation.Status status)
    throws ReactorProxyException {
      
    // Both objects are needed only for their ids.
    if (process == null) {
      throw new ReactorProxyException("Argument process was null");
    }
    
    if (status == null) {
      throw new ReactorProxyException("Argument status was null");
    }
    
    // Each object's getId value is wrapped and passed to the id overload.
    addStatusToProcess(new ReactorObjectId(process.getId()), new ReactorObjectId(status.getId()));
  }
  
  
  
  /**
   * Disassociates a status with the status set of a process.
   */
  public void removeStatusFromProcess(com.dorvodor.reactor.ReactorObjectId processId, com.dorvodor.reactor.ReactorObjectId statusId)
    throws ReactorProxyException {
    
    // removeStatusFromProcess mirrors addStatusToProcess, with both ids required.
    if (processId == null) {
      throw new ReactorProxyException("Argument processId was null");
    }
        
    if (statusId == null) {
      throw new ReactorProxyException("Argument statusId was null");
    }

    // Only the process id and the status id are sent.
    RemoveStatus request = new RemoveStatus(authToken);
    request.setProcessId(processId);
    request.setStatusId(statusId);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during removeStatusFromProcess request", resp);
    }
  }
  
  
  
  /**
   * Removes a status from a process (labeled with label path).
   */
  public void removeStatusFromProcess(com.dorvodor.reactor.LabelPath processLabelPath, com.dorvodor.reactor.LabelPath statusLabelPath)
    throws ReactorProxyException {
      
    // Both label paths are required.
    if (processLabelPath == null) {
      throw new ReactorProxyException("Argument processLabelPath was null");
    }
    
    if (statusLabelPath == null) {
      throw new ReactorProxyException("Argument statusLabelPath was null");
    }
    
    // Both ends are addressed by label path.
    RemoveStatus request = new RemoveStatus(authToken);
    request.setProcessLabelPath(processLabelPath);
    request.setStatusLabelPath(statusLabelPath);
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during removeStatusFromProcess request", resp);
    }
  }
  
  
  
  /**
   * Removes a status from a process, both addressed by their identifiers.
   */
  public void removeStatusFromProcess(com.dorvodor.reactor.processMediation.Process process, com.dorvodor.reactor.processMediation.Status status)
    throws ReactorProxyException {
  
    // The process and the status objects are used only for their ids.
    if (process == null) {
      throw new ReactorProxyException("Argument process was null");
    }
    
    if (status == null) {
      throw new ReactorProxyException("Argument status was null");
    }
    
    // Reduced to the id overload.
    removeStatusFromProcess(new ReactorObjectId(process.getId()), new ReactorObjectId(status.getId()));
  }
    
  

  /**
   * Gets an object, specified by identifier, from a reactor.
   */
  public ProcessMediationObject get(com.dorvodor.reactor.ReactorObjectId id)
    throws ReactorProxyException {
      
    // The one-argument form asks for full population through PopulateConstants.POPULATE_ALL.
    return get(id, new Integer(PopulateConstants.POPULATE_ALL));
  }
  public ProcessMediationObject get(com.dorvodor.reactor.ReactorObjectId id, java.lang.Integer populationSpec)
    throws ReactorProxyException {
    
    // populationSpec is not checked here, so a null one is sent as it is.
    if (id == null) {
      throw new ReactorProxyException("Argument id was null");
    }
    
    Get request = new Get(authToken);
    request.setId(id);
    // A get by id always asks for the generic ProcessMediationObject type. Only the label path get
    // picks a narrower type.
    request.setType(ProcessMediationObject.class);
    request.setPopulationSpec(populationSpec);
    
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during get request", resp);
    }
    
    // Assumes that a successful Get reply is a GetResponse, and returns its object without
    // checking its type.
    return ((GetResponse)resp).getObject();
  }
  
  /**
   * Full population by default, then the object is recorded in target.
   */
  public ProcessMediationObject get(com.dorvodor.reactor.ReactorObjectId id, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
      
    return get(id, target, new Integer(PopulateConstants.POPULATE_ALL));
  }
  public ProcessMediationObject get(com.dorvodor.reactor.ReactorObjectId id, com.dorvodor.reactor.ReactorObjects target, java.lang.Integer populationSpec)
    throws ReactorProxyException {
      
    // The object is fetched first. target is changed only if that call returns normally.
    ProcessMediationObject pmo = get(id, populationSpec);
    if (target != null) {
      // If target is non-null, the object is added to it before being returned.
      target.add(pmo);
    }
    
    return pmo;
  }
  
  
  
  /**
   * Gets a user from the directory by ID
   * @param userId - id of the user to retrieve
   * @return User instance
   * @throws ReactorProxyException on errors
   */
  public User getUser(java.lang.String userId) throws ReactorProxyException {
    
    // userId is sent as given, without a null check of its own.
    GetUser getUser = new GetUser(authToken);
    getUser.setUserId(userId);
    
    ReactorResponse resp = sendRequest(getUser);
    if (resp.failed()) {
      // This exception carries only a message that includes userId, not the failed response,
      // unlike the other operations.
      throw new ReactorProxyException("Unable to get user " + userId);
    }
    
    // Assumes that a successful reply is a GetUserResponse.
    GetUserResponse guResp = (GetUserResponse)resp;
    
    return guResp.getUser();
  }
  
  
  
  /**
   * Gets an object, specified by label path, from a reactor.
   */
  public ProcessMediationObject get(com.dorvodor.reactor.LabelPath labelPath)
    throws ReactorProxyException {
    
    // The label path get also defaults to POPULATE_ALL.
    return get(labelPath, new Integer(PopulateConstants.POPULATE_ALL));
  }
  public ProcessMediationObject get(com.dorvodor.reactor.LabelPath labelPath, java.lang.Integer populationSpec)
    throws ReactorProxyException {
        
    // Only the label path is required. populationSpec is passed through unchecked.
    if (labelPath == null) {
      throw new ReactorProxyException("Argument labelPath was null");
    }
    
    Get request = new Get(authToken);
    request.setLabelPath(labelPath);
    request.setPopulationSpec(populationSpec);
    
    // choose the requested object type from the label path type
    switch (labelPath.getType()) {
      // Definition, instance and process paths all map to Process, so any of these three path
      // kinds fetches a Process.
      case LabelPath.DEFINITION_TYPE: {
        request.setType(com.dorvodor.reactor.processMediation.Process.class);
        break;  
      }
      
      case LabelPath.INSTANCE_TYPE: {
        request.setType(com.dorvodor.reactor.processMediation.Process.class);
        break;  
      }
      
      case LabelPath.PROCESS_TYPE: {
        request.setType(com.dorvodor.reactor.processMediation.Process.class);
        break;  
      }
      
      // Operand, status and policy paths each ask for their own class.
      case LabelPath.OPERAND_TYPE: {
        request.setType(Operand.class);
        break;  
      }
      
      case LabelPath.STATUS_TYPE: {
        request.setType(Status.class);
        break;  
      }
      
      case LabelPath.POLICY_TYPE: {
        request.setType(Policy.class);
        break;  
      }
      
      // Any other path type falls back to the generic ProcessMediationObject type, the same type
      // the id-based get uses.
      default: {
        request.setType(ProcessMediationObject.class);
        break;
      }
    }
    
    // Sent only after a type has been chosen, so every Get by label path carries a type.
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during get request", resp);
    }
    
    // The result is declared as ProcessMediationObject. Callers cast it to the narrower type that
    // the switch asked for.
    return ((GetResponse)resp).getObject();
  }
  
  public ProcessMediationObject get(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
    
    // Full population by default for the label path form that also updates a collection.
    return get(labelPath, target, new Integer(PopulateConstants.POPULATE_ALL));
  }
  public ProcessMediationObject get(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.ReactorObjects target, java.lang.Integer populationSpec)
    throws ReactorProxyException {
      
    // target is changed only after a successful fetch.
    ProcessMediationObject pmo = get(labelPath, populationSpec);
    if (target != null) {
      target.add(pmo);
    }
    
    return pmo;
  }
  
  
  
  
  /**
   * Queries the objects stored in a reactor
   */
  public com.dorvodor.reactor.ReactorObjects query(com.dorvodor.reactor.client.QueryCriteria criteria, com.dorvodor.reactor.ReactorObjects target)
    throws ReactorProxyException {
    
    // The short form asks for full population.
    return query(criteria, target, new Integer(PopulateConstants.POPULATE_ALL));
  }
  public com.dorvodor.reactor.ReactorObjects query(com.dorvodor.reactor.client.QueryCriteria criteria, com.dorvodor.reactor.ReactorObjects target, java.lang.Integer populationSpec)
    throws ReactorProxyException {
    
    // criteria is required, but target may be null.
    if (criteria == null) {
      throw new ReactorProxyException("Argument criteria was null");
    }
    
    // A null target is replaced by a new collection, so results are still returned. In that case
    // the caller's variable stays null and only the return value holds them.
    if (target == null) {
      target = new ReactorObjects();
    }
    
    
    // Every QueryCriteria getter is copied one to one onto the request without interpretation, so
    // any filter added to QueryCriteria also needs a matching line here before it reaches the
    // server.
    QueryGeneral request = new QueryGeneral(authToken);
    request.setProcessId(criteria.getProcessId());
    request.setProcessLabelPath(criteria.getProcessLabelPath());
    request.setACE(criteria.getACE());
    request.setACL(criteria.getACL());
    request.setExpandUser(criteria.getExpandUser());
    request.setMustBeDefinition(criteria.getMustBeDefinition());
    request.setMustBeInstance(criteria.getMustBeInstance());
    request.setStateEquals(criteria.getStateEquals());
    request.setHasStatusId(criteria.getHasStatusId());
    request.setHasStatusLabel(criteria.getHasStatusLabel());
    request.setHasAssociatedOperandId(criteria.getHasAssociatedOperandId());
    request.setHasAssociatedOperandLabel(criteria.getHasAssociatedOperandLabel());
    request.setHasAssociatedOperandValue(criteria.getHasAssociatedOperandValue());
    request.setHasAssociatedStatusId(criteria.getHasAssociatedStatusId());
    request.setHasAssociatedStatusLabel(criteria.getHasAssociatedStatusLabel());
    request.setHasAssociatedPolicyId(criteria.getHasAssociatedPolicyId());
    request.setHasAssociatedPolicyLabel(criteria.getHasAssociatedPolicyLabel());
    request.setHasAssociatedSubprocessId(criteria.getHasAssociatedSubprocessId());
    request.setHasAssociatedSubprocessLabel(criteria.getHasAssociatedSubprocessLabel());
    request.setHasParentId(criteria.getHasParentId());
    request.setHasDefinitionId(criteria.getHasDefinitionId());
    request.setHasDefinitionLabel(criteria.getHasDefinitionLabel());
    request.setHasParentLabel(criteria.getHasParentLabel());
    request.setMustBeRoot(criteria.getMustBeRoot());
    request.setDepth(criteria.getDepth());
    request.setIncludeOperands(criteria.getIncludeOperands());
    request.setIncludeStatuses(criteria.getIncludeStatuses());
    request.setIncludePolicies(criteria.getIncludePolicies());
    request.setIncludeParent(criteria.getIncludeParent());
    request.setMaxItems(criteria.getMaxItems());
    request.setFirstItem(criteria.getFirstItem());
    request.setGetThinProcesses(criteria.getGetThinProcesses());
    request.setSortOrder(criteria.getSortOrder());
    request.setSortDirection(criteria.getSortDirection());
    // Population depth comes from the method argument, not from criteria.
    request.setPopulationSpec(populationSpec);
    
    ReactorResponse resp = sendRequest(request);
    if (resp.failed()) {
      throw new ReactorProxyException("Error occurred during query request", resp);
    }
    
    // Assumes that a successful reply is a QueryResponse. Its object list is walked in order.
    List objs = ((QueryResponse)resp).getObjectList();
    Iterator iter = objs.iterator();
    while (iter.hasNext()) {
      ProcessMediationObject pmo = (ProcessMediationObject)iter.next();
      // Results are appended, and existing entries in target are kept, so repeated queries into
      // the same collection build up results.
      target.add(pmo);      
    }
    
    // Returns the given collection, or the new one if target was null.
    return target;
  }
  
  
  /**
   * Applies a lock to the specified object, using the given ACE as lock criteria.
   */
  public void lock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria) throws ReactorProxyException {
    // Only the object id and the ACE are sent. Both role names and both status fields stay unset.
    lock(objectId, null, activityCriteria, null, null, null, null);
  }
  
  public void lock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole) throws ReactorProxyException {
    // Adds the eligible and standby role names. The status fields stay unset.
    lock(objectId, null, activityCriteria, eligibleRole, standbyRole, null, null);
  }
  
  public void lock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.ReactorObjectId statusId) throws ReactorProxyException {
    // Attaches the status by id. The status label path slot stays null.
    lock(objectId, null, activityCriteria, eligibleRole, standbyRole, statusId, null);
  }
  
  public void lock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.LabelPath statusLabelPath) throws ReactorProxyException {
    // Attaches the status by label path. The status id slot stays null.
    lock(objectId, null, activityCriteria, eligibleRole, standbyRole, null, statusLabelPath);
  }
  
  public void lock(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria) throws ReactorProxyException {
    // The object is addressed by label path, so the id slot stays null.
    lock(null, labelPath, activityCriteria, null, null, null, null);
  }
  
  public void lock(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.ReactorObjectId statusId) throws ReactorProxyException {
    // Addresses the object by label path and the status by id.
    lock(null, labelPath, activityCriteria, eligibleRole, standbyRole, statusId, null);
  }
  
  public void lock(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.LabelPath statusLabelPath) throws ReactorProxyException {
    // Uses label paths for both the object and the status.
    lock(null, labelPath, activityCriteria, eligibleRole, standbyRole, null, statusLabelPath);
  }
  
  
  /**
   * Unlocks a previously locked item.
   */
  public void unlock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria) throws ReactorProxyException {
    // Unlock mirrors lock, with the same null-filled slots as the matching lock overload.
    unlock(objectId, null, activityCriteria, null, null, null, null);
  }
  
  public void unlock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole) throws ReactorProxyException {
    // Unlocks with role names. No status is given.
    unlock(objectId, null, activityCriteria, eligibleRole, standbyRole, null, null);
  }
  
  public void unlock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.ReactorObjectId statusId) throws ReactorProxyException {
    // The status is given by id.
    unlock(objectId, null, activityCriteria, eligibleRole, standbyRole, statusId, null);
  }
  
  public void unlock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.LabelPath statusLabelPath) throws ReactorProxyException {
    // The status is given by label path.
    unlock(objectId, null, activityCriteria, eligibleRole, standbyRole, null, statusLabelPath);
  }
  
  public void unlock(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria) throws ReactorProxyException {
    // The object is addressed by label path. Only the ACE is added.
    unlock(null, labelPath, activityCriteria, null, null, null, null);
  }
  
  public void unlock(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.ReactorObjectId statusId) throws ReactorProxyException {
    // Addresses the object by label path and the status by id.
    unlock(null, labelPath, activityCriteria, eligibleRole, standbyRole, statusId, null);
  }
  
  public void unlock(com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.LabelPath statusLabelPath) throws ReactorProxyException {
    // Uses label paths for both the object and the status.
    unlock(null, labelPath, activityCriteria, eligibleRole, standbyRole, null, statusLabelPath);
  }
  
  
  
  /**
   * Raw lock.
   */
  protected void lock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.ReactorObjectId statusId, com.dorvodor.reactor.LabelPath statusLabelPath) throws ReactorProxyException {
    // This method checks no argument itself. Each field is set only when its argument is non-null,
    // so slots that the public overloads pass as null are never set on the request.
    Lock request = new Lock(authToken);
    if (objectId != null) request.setObjectId(objectId);
    if (labelPath != null) request.setObjectLabelPath(labelPath);
    if (activityCriteria != null) request.setLockACE(activityCriteria);
    if (eligibleRole != null) request.setEligibleRole(eligibleRole);
    if (standbyRole != null) request.setStandbyRole(standbyRole);
    if (statusId != null) request.setStatusId(statusId);
    if (statusLabelPath != null) request.setStatusLabelPath(statusLabelPath);
    
    // The request is sent with whatever subset of fields was set above.
    ReactorResponse resp = sendRequest(request);
    
    if (resp.failed()) {
      // A failed lock is reported as an exception that carries the response.
      throw new ReactorProxyException("Error occurred during Lock request", resp);
    }
  }
  
  /**
   * Raw unlock.
   */
  protected void unlock(com.dorvodor.reactor.ReactorObjectId objectId, com.dorvodor.reactor.LabelPath labelPath, com.dorvodor.reactor.processMediation.ACE activityCriteria, java.lang.String eligibleRole, java.lang.String standbyRole, com.dorvodor.reactor.ReactorObjectId statusId, com.dorvodor.reactor.LabelPath statusLabelPath) throws ReactorProxyException {
    // Same shape as the raw lock: only non-null arguments are copied onto the Unlock request.
    Unlock request = new Unlock(authToken);
    if (objectId != null) request.setObjectId(objectId);
    if (labelPath != null) request.setObjectLabelPath(labelPath);
    if (activityCriteria != null) request.setLockACE(activityCriteria);
    if (eligibleRole != null) request.setEligibleRole(eligibleRole);
    if (standbyRole != null) request.setStandbyRole(standbyRole);
    if (statusId != null) request.setStatusId(statusId);
    if (statusLabelPath != null) request.setStatusLabelPath(statusLabelPath);
    
    // The request is sent with the fields set above.
    ReactorResponse resp = sendRequest(request);
    
    if (resp.failed()) {
      // A failed unlock is reported the same way as a failed lock.
      throw new ReactorProxyException("Error occurred during Unlock request", resp);
    }
  }
  
  
  /**
   * Low level interface to the transport layer.
   */
  protected abstract ReactorResponse sendRequest(ReactorRequest req)
    throws ReactorProxyException;
}
