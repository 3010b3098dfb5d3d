package com.dorvodor.reactor.client;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.OperandLengthException;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.requests.GetOperandIdsByLabelAndValue;
import com.dorvodor.reactor.requests.GetProcessIdsForOperandsByLabelAndValue;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.policyExecution.MessageSender;
import com.dorvodor.util.ObjectDereferencingException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class extends the Reactor Proxy to define some helper methods. The main use being getters for
 * Process, Operand, Policy, and Status.
 * 
 */
public class NavigatorProxy extends EJBReactorProxy {

	private static Log log = LogFactory.getLog(NavigatorProxy.class);

	protected Policy currentPolicy;

	/**
	 * This one is a convenience object, just added to make some stuff a bit
	 * easier.
	 */
	protected Process currentProcess;

	/**
	 * Takes in the policy and then looks up the process.
	 * 
	 * @param p
	 * @param authToken
	 * @throws ObjectDereferencingException
	 */
	public NavigatorProxy(Policy p, String authToken)
			throws ObjectDereferencingException {
		super(authToken);
		// A null policy leaves both currentPolicy and currentProcess null; getRelativeLabelPath,
		// getParameterAsLabelPath and getCurrentPolicy callers then see a null dereference or a
		// null result.
		if (p == null) {
			return;
		}

		this.currentPolicy = p;

		ReactorObjectId processId = p.getProcess();
		// With no process id the proxy keeps the policy but currentProcess stays null, so callers
		// must not assume both fields are set.
		if (processId == null) {
			return;
		}

		Process process = (Process) processId.dereference(Process.class);
		if (process == null) {
			return;
		}

		currentProcess = process;
	}

	/**
	 * The label path will default to the one that the process is associated
	 * with.
	 * 
	 * @param path
	 * @return
	 */
	public LabelPath getRelativeLabelPath(String path) {
		// Both branches pass getProcess(), so the ternary has no effect; a null process id yields
		// a LabelPath not tied to any process.
		return new LabelPath(
				currentPolicy.getProcess() == null ? null : currentPolicy
						.getProcess(), path);
	}

	/**
	 * Looks up the mapped script parameter value as a labelpath.
	 * 
	 * @param name
	 * @return
	 */
	public LabelPath getParameterAsLabelPath(String name) {
		// A parameter name absent from the policy gives whatever getScriptParameter returns, which
		// is then passed on as the path.
		return getRelativeLabelPath(currentPolicy.getScriptParameter(name));
	}

	/**
	 * Returns a LabelPath that is not associated with a process.
	 * 
	 * @param path
	 * @return
	 */
	public LabelPath getAbsoluteLabelPath(String path) {
		// Built with the no-argument constructor, so no process id is attached and the path is
		// resolved from the root.
		LabelPath lp = new LabelPath();
		lp.setPath(path);
		return lp;
	}

	/**
	 * Returns the operand that matched the labelpath or null.
	 * <p>
	 * This method will set the type of the LabelPath to be an Operand type no
	 * matter what kind of labelPath that is passed in.
	 * 
	 * @param labelPath
	 * @return
	 * @throws NavigatorException 
	 */
	public Operand getOperand(LabelPath labelPath) throws NavigatorException {
		if (labelPath == null) {
        	String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "operand", "LabelPath");
	        log.error(msg);
	        throw new NavigatorException(msg);
		}

		// getOperand, getStatus, getProcess and getPolicy mutate the caller's LabelPath type (4,
		// 5, 3, 6 respectively), so a LabelPath reused across these calls carries the last type
		// set.
		labelPath.setType(LabelPath.OPERAND_TYPE);

		ServiceRequestObj req = new ServiceRequestObj("process_object_get",
				"policy");
		req.setParameter("labelPath", labelPath);
		req.setParameter("type", Operand.class);

		ServiceResponseObj resp = req.send("ProcessObjectService");
		if (resp.failed()) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObjectWithLabelPath.fmt", "operand", labelPath, resp);
			//only log the errors that aren't object not found error
			if(resp.getCodeNumber() != Responses.CODE420_NOT_FOUND){
				log.error(msg);
			}
			throw new NavigatorException(msg);
		}

		return (Operand) resp.getReturnValue("object", Operand.class);
	}

	/**
	 * Returns the policy that matched the labelpath or null.
	 * <p>
	 * This method will set the type of the LabelPath to be an Policy type no
	 * matter what kind of labelPath that is passed in.
	 * 
	 * @param labelPath
	 * @return
	 * @throws NavigatorException 
	 */
	public Policy getPolicy(LabelPath labelPath) throws NavigatorException {
		if (labelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "policy", "Labelpath");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		labelPath.setType(LabelPath.POLICY_TYPE);

		ServiceRequestObj req = new ServiceRequestObj("process_object_get",
				"policy");
		req.setParameter("labelPath", labelPath);
		req.setParameter("type", Policy.class);

		ServiceResponseObj resp = req.send("ProcessObjectService");
		if (resp.failed()) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObjectWithLabelPath.fmt", "policy", labelPath, resp);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		return (Policy) resp.getReturnValue("object", Policy.class);
	}

	public Policy getCurrentPolicy() {
		if (currentPolicy == null) {
			return null;
		} else {
			try {
				ReactorObjectId roi = new ReactorObjectId(currentPolicy
						.getId());
				// Replaces the cached policy with a fresh copy from the store, so later calls to
				// getParameterAsLabelPath use the reloaded script parameters.
				currentPolicy = (Policy) roi.dereference(Policy.class);
			} catch (ObjectDereferencingException e) {
				log.error(Localizer.localizeWithParams("LsBpmErrors", "error.deferenceObject.fmt", "Policy",
						currentPolicy.getId()), e);
				throw e;
			}
			return currentPolicy;
		}
	}

	/**
	 * Returns the status that matched the labelpath or null.
	 * <p>
	 * This method will set the type of the LabelPath to be an Status type no
	 * matter what kind of labelPath that is passed in.
	 * 
	 * @param labelPath
	 * @return
	 * @throws NavigatorException 
	 */
	public Status getStatus(LabelPath labelPath) throws NavigatorException {
		if (labelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "status", "labelPath");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		labelPath.setType(LabelPath.STATUS_TYPE);

		ServiceRequestObj req = new ServiceRequestObj("process_object_get",
				"policy");
		req.setParameter("labelPath", labelPath);
		req.setParameter("type", Status.class);

		ServiceResponseObj resp = req.send("ProcessObjectService");
		if (resp.failed()) {
        	String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObjectWithLabelPath.fmt", "status", labelPath, resp);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		return (Status) resp.getReturnValue("object", Status.class);
	}

	/**
	 * Gets a status in process that has the same label as the one passed in.
	 * 
	 * @param p
	 * @param statusLabel
	 * @return
	 * @throws NavigatorException 
	 */
	public Status getStatus(Process p, String statusLabel) throws NavigatorException {
		if (p == null) {
	        String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "status", "process");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		if (statusLabel == null) {
	        String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "status", "statusLabel");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		Iterator iter = p.getStatuses().iterator();
		while (iter.hasNext()) {
			Status s = null;
			ReactorObjectId roi = (ReactorObjectId) iter.next();
			if (roi == null) {
				log.error(Localizer.localizeWithParams("LsBpmErrors", "error.nullStatusInProcess.fmt", p.getLabel(), p.getId()));
				continue;
			}

			try {
				s = (Status) roi.dereference(Status.class);
			} catch (ObjectDereferencingException e) {
				log.error(Localizer.localizeWithParams("LsBpmErrors", "error.deferenceObjectAssociatedWithProcess.fmt", "status", "" + roi, 
						p.getLabel(), p.getId()), e);
				continue;
			}

			if (s == null) {
				log.error(Localizer.localizeWithParams("LsBpmErrors", "error.nullObjectInDereferencing.fmt", 
						roi, p.getLabel(), p.getId()));
				continue;
			}

			// Label comparison is exact and case-sensitive; the first matching status in iteration
			// order is returned.
			if (statusLabel.equals(s.getLabel())) {
				return s;
			}
		}

		// throw the exception, if its not found.
		throw new NavigatorException("Status not found");
	}

	/**
	 * Returns the process that matched the labelpath or null.
	 * <p>
	 * This method will set the type of the LabelPath to be an Process type no
	 * matter what kind of labelPath that is passed in.
	 * 
	 * @param labelPath
	 * @return
	 * @throws NavigatorException 
	 */
	public Process getProcess(LabelPath labelPath) throws NavigatorException {
		if (labelPath == null) {
        	String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "process", "labelPath");
			log.error(msg);
			throw new NavigatorException(msg);

		}

		labelPath.setType(LabelPath.PROCESS_TYPE);

		ServiceRequestObj req = new ServiceRequestObj("process_object_get",
				"policy");
		req.setParameter("labelPath", labelPath);
		req.setParameter("type", Process.class);

		ServiceResponseObj resp = req.send("ProcessObjectService");
		if (resp.failed()) {
        	String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObjectWithLabelPath.fmt", "process", labelPath, resp);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		return (Process) resp.getReturnValue("object", Process.class);
	}

	/**
	 * gets the current process that the proxy was constructed with
	 * 
	 * @return
	 */
	public Process getCurrentProcess() {
		if (currentPolicy == null) {
			return null;
		}

		// The process is dereferenced fresh from the policy on every call rather than returning
		// the cached currentProcess, so changes made since construction are visible.
		ReactorObjectId roi = currentPolicy.getProcess();
		if (roi == null) {
			return null;
		}

		try {
			return (Process) roi.dereference(Process.class);
		} catch (ObjectDereferencingException e) {
			log.error(Localizer.localizeWithParams("LsBpmErrors", "error.deferenceObject.fmt", "process", roi), e);
			throw e;
		}
	}

	/**
	 * sets the current Operand value.
	 * <p>
	 * This method will set the type of the LabelPath to be an Operand type no
	 * matter what kind of labelPath that is passed in.
	 * 
	 * @param labelPath
	 * @param value
	 * @throws NavigatorException
	 */
	public boolean setOperandValue(LabelPath labelPath, String value) throws NavigatorException {
		if (labelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setObject.nullAttribute.fmt", "operand", "labelPath");
			log.error(msg);
			throw new NavigatorException(msg);

		}
		// Redundant with getOperand, which sets the same type, but it keeps the path type fixed
		// even if the lookup below changes.
		labelPath.setType(LabelPath.OPERAND_TYPE);

		Operand op = getOperand(labelPath);
		if (op == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.getObjectWithLabelPath.fmt", "operand", labelPath);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		try {
			// Setting the value can fail on length; that is reported before anything is sent, so
			// the stored operand is left unchanged.
			op.setIndexValue(value);
		} catch (OperandLengthException e) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setOperandValue", labelPath, e.getMessage());
			throw new NavigatorException(msg, e);
		}

		Set objects = new HashSet();
		objects.add(op);

		// The whole modified operand is sent back as a single-element set; a failed response is
		// rethrown, and true is returned only on success.
		ServiceRequestObj req = new ServiceRequestObj("process_command_set",
				"policy");
		req.setParameter("sender", "Policy");
		req.setParameter("objects", objects);

		ServiceResponseObj resp = req.send("ProcessCommandService");
		if (resp.failed()) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setOperandValue", labelPath, resp.toString());
			log.error(msg);

			throw new NavigatorException(msg);
		}

		return true;
	}
	
	/**
	 * Sends the policy to the execution JMS queue for asynchronous execution.
	 * 
	 * @param labelPath
	 * @return
	 * @throws NavigatorException
	 */
	public boolean executePolicy(LabelPath labelPath) throws NavigatorException{
		
		if (labelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObject.nullAttribute.fmt", "policy", "labelPath");
			log.error(msg);
			throw new NavigatorException(msg);
		}
		
		labelPath.setType(LabelPath.POLICY_TYPE);
		
		Policy policyTarget = getPolicy(labelPath);
		
		if(policyTarget == null){
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.getObjectWithLabelPath.fmt", "policy", labelPath, "not found");
			log.error(msg);
			throw new NavigatorException(msg);
		}
		
		// Only the id is queued, so the receiver reloads the policy itself; execution happens
		// asynchronously after this method returns true.
		ReactorObjectId policyId = new ReactorObjectId(policyTarget.getId());
		
		try{
			MessageSender ms = MessageSender.getMessageSender();
			try{
				ms.sendExecute(policyId);
			}finally{
				ms.close();
			}
		}catch(JMSException ex){
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.policyExceution.fmt", labelPath);
			log.error(msg, ex);
			throw new NavigatorException(msg, ex);
		}catch(NamingException ex2){
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.policyExceution.fmt", labelPath);
			log.error(msg, ex2);
			throw new NavigatorException(msg, ex2);
		}
		
		return true;
	}

	/**
	 * adds a process acl for an operand value. The operand value must be a
	 * string.
	 * <p>
	 * This method will set the type of the LabelPath to be an Process type and
	 * Operand type no matter what kind of labelPath that is passed in.
	 * 
	 * @param processLabelPath
	 * @param role
	 * @param operandLabelPath
	 * @throws NavigatorException 
	 */
	public boolean setACLofProcess(LabelPath processLabelPath, String role,
			LabelPath operandLabelPath) throws NavigatorException {
		if (processLabelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.nullAttribute.fmt", "processLabelPath");
			log.error(msg);
			throw new NavigatorException(msg);
		}
		if (role == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.nullAttribute.fmt", "role");
			log.error(msg);
			throw new NavigatorException(msg);
		}
		if (operandLabelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.nullAttribute.fmt", "operandLabelPath");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		Process process = getProcess(processLabelPath);
		if (process == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.getObjectWithLabelPath.fmt", "process", processLabelPath);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		Operand operand = getOperand(operandLabelPath);
		if (operand == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.getObjectWithLabelPath.fmt", "operand", operandLabelPath);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		String name = operand.getIndexValue();

		// An empty or null operand value is rejected because it cannot name an ACL entry.
		if (name == null || name.length() == 0) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setACL.nameEmpty.fmt", operandLabelPath);
			log.error(msg);
			throw new NavigatorException(msg);
		}

		ACL acl = process.getACL();
		// Each grant is an ACE of kind 3 built from the operand's value as the name and the given
		// role.
		ACE ace = new ACE(ACE.USER_TYPE, name, role);
		// The ACL is changed in memory only; the change persists only once the process is sent to
		// ProcessCommandService below.
		acl.add(ace);

		Set objects = new HashSet();
		objects.add(process);

		ServiceRequestObj req = new ServiceRequestObj("process_command_set",
				"policy");
		req.setParameter("sender", "Policy");
		req.setParameter("objects", objects);

		ServiceResponseObj resp = req.send("ProcessCommandService");
		if (resp.failed()) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setACL.fmt", processLabelPath, resp.toString());
			log.error(msg);

			throw new NavigatorException(msg);
		}

		return true;
	}

	/**
	 * adds a process acl for an operand value. The operand value is a parsable
	 * string. The delimiter value is passed into a stringtokenizer and each
	 * value parsed individually and added to the acl object that is updated in
	 * the process.
	 * <p>
	 * This method will set the type of the LabelPath to be an Process type and
	 * Operand type no matter what kind of labelPath that is passed in.
	 * 
	 * @param processLabelPath
	 * @param role
	 * @param operandLabelPath
	 * @param delimiter
	 */
	public boolean setACLofProcess(LabelPath processLabelPath, String role,
			LabelPath operandLabelPath, String delimiter) throws NavigatorException {
		if (processLabelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.nullAttribute.fmt", "processLabelPath");
			log.error(msg);
			throw new NavigatorException(msg);
		}
		if (role == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.nullAttribute.fmt", "role");
			log.error(msg);
			throw new NavigatorException(msg);
		}
		if (operandLabelPath == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.nullAttribute.fmt", "operandLabelPath");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		Process process = getProcess(processLabelPath);
		if (process == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.getObjectWithLabelPath.fmt", "process", processLabelPath);
			log.error(msg);
			throw new NavigatorException(msg);

		}

		Operand operand = getOperand(operandLabelPath);
		if (operand == null) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setAcl.getObjectWithLabelPath.fmt", "operand", operandLabelPath);
			log.error(msg);
			throw new NavigatorException(msg);

		}

		String nameList = operand.getIndexValue();

		if (nameList == null || nameList.length() == 0) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setACL.nameEmpty.fmt", operandLabelPath);
			log.error(msg);

			throw new NavigatorException(msg);
		}

		ACL acl = process.getACL();

		// A null delimiter makes StringTokenizer fail on use; each token is trimmed, so "a, b"
		// with "," yields entries "a" and "b".
		StringTokenizer t = new StringTokenizer(nameList, delimiter);
		// A value made only of delimiters, such as ",,", yields no tokens; this returns true
		// without saving, so nothing changes on the server.
		if (!t.hasMoreTokens()) {
			return true;
		}

		while (t.hasMoreTokens()) {
			acl.add(new ACE(ACE.USER_TYPE, t.nextToken().trim(), role));
		}

		Set objects = new HashSet();
		objects.add(process);

		ServiceRequestObj req = new ServiceRequestObj("process_command_set",
				"policy");
		req.setParameter("sender", "Policy");
		req.setParameter("objects", objects);

		ServiceResponseObj resp = req.send("ProcessCommandService");
		if (resp.failed()) {
			String msg = Localizer.localizeWithParams("LsBpmErrors", "error.setACL.fmt", processLabelPath, resp.toString());
			log.error(msg);

			throw new NavigatorException(msg);
		}

		return true;
	}

	/**
	 * Returns a set of ReactorObjectIds of operands with the specified label
	 * and index value.
	 * 
	 * @param label
	 * @param value
	 * @return
	 */
	public Set getOperandIdsByLabelAndValue(String label, String value)
			throws NavigatorException {

		GetOperandIdsByLabelAndValue req = new GetOperandIdsByLabelAndValue(
				getAuthToken());
		req.setLabel(label);
		req.setValue(value);

		try {
			ReactorResponse res = this.handleRequest(req);
			Map values = res.getReturnValues();
			// The result set is returned as the service gave it; it may be null if the response
			// lacks "resultSet".
			return (Set) values.get("resultSet");
		} catch (ReactorProxyException e) {
			throw new NavigatorException(e);
		}
	}

	/**
	 * Returns a set of ReactorObjectIds of processes with operands that have
	 * the specified label and index value.
	 * 
	 * @param label
	 * @param value
	 * @return
	 */
	public Set getProcessIdsForOperandsByLabelAndValue(String label, String value)
			throws NavigatorException {

		GetProcessIdsForOperandsByLabelAndValue req = new GetProcessIdsForOperandsByLabelAndValue(
				getAuthToken());
		req.setLabel(label);
		req.setValue(value);

		try {
			ReactorResponse res = this.handleRequest(req);
			Map values = res.getReturnValues();
			return (Set) values
					.get("resultSet");
		} catch (ReactorProxyException e) {
			throw new NavigatorException(e);
		}
	}

	/**
	 * Utility method to get the email address of the user represented by the
	 * ACE object passed in.
	 * <p>
	 * Throws an exception if the user's username is null, otherwise it asks the
	 * directory service what the email address is for the user.
	 * 
	 * @return
	 * @throws NavigatorException
	 */
	public String lookupEmail(ACE ace) throws NavigatorException {
		if (ace == null) {
	        String msg = Localizer.localize("LsBpmErrors", "error.emailLookup.nullAce.txt");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		String username = ace.getName();
		// Only null is rejected here; an empty username is still sent to the directory service.
		if (username == null) {
			String msg = Localizer.localize("LsBpmErrors", "error.emailLookup.emptyName.txt");
			log.error(msg);
			throw new NavigatorException(msg);
		}

		ServiceRequestObj req = new ServiceRequestObj("directory_lookup_email",
				"policy");
		req.setParameter("username", username);

		ServiceResponseObj response = req.send("DirectoryService");
		if (!response.failed()) {
			return (String) response.getReturnValue("email",
					String.class);
		}

		String msg = Localizer.localizeWithParams("LsBpmErrors", "error.emailLookup.directoryService.fmt", 
				username, response.toString());
		log.error(msg);
		throw new NavigatorException(msg);

	}

	
	public void logError(String message) {
		log.error(message);		
	}

	public void logError(String message, Throwable exception) {
		log.error(message, exception);
	}

	protected String createStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		// Captures the full stack trace as text, for example to put it into a message instead of a
		// log entry.
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
