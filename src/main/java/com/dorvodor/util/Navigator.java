package com.dorvodor.util;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.client.EJBReactorProxy;
import com.dorvodor.reactor.client.ReactorProxyException;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.reactor.requests.GetOperandIdsByLabelAndValue;
import com.dorvodor.reactor.requests.GetProcessIdsForOperandsByLabelAndValue;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.policyExecution.MessageSender;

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
 * Navigator is an EJB based proxy for looking up and modifying the objects
 * (policies, processes, operands and statuses) reachable from a Policy.
 */
public class Navigator extends EJBReactorProxy {

    private static Log log = LogFactory.getLog(Navigator.class);

    /** The Policy the navigator was constructed on */
    protected Policy currentPolicy;

    /** The Process the navigator was constructed on */
    protected Process currentProcess;

    /**
     * Constructor
     * 
     * @param policy
     *            The Policy with which this Navigator is associated.
     * @param authToken
     *            The authentication token passed on to the proxy.
     */
    public Navigator(Policy policy, String authToken)
            throws ObjectDereferencingException {
        // A null policy leaves both currentPolicy and currentProcess null, and getCurrentPolicy
        // and getCurrentProcess then return null.
        super(authToken);
        if (policy == null)
            return;

        // The policy is kept even when its process is missing, so currentProcess may be null while
        // currentPolicy is set.
        this.currentPolicy = policy;

        ReactorObjectId processId = policy.getProcess();
        if (processId == null)
            return;

        // ObjectDereferencingException is unchecked and is not caught here, so a failed
        // dereference escapes the constructor.
        Process process = (Process) processId.dereference(Process.class);
        if (process == null)
            return;
        this.currentProcess = process;
    }

    /**
     * Builds a LabelPath relative to the process of the current policy.
     */
    public LabelPath getRelativeLabelPath(String path) {
        // there shall be a current process
        return new LabelPath(
                currentPolicy.getProcess() == null ? null : currentPolicy
                        .getProcess(), path);
    }

    /**
     * Builds an absolute LabelPath from the given path.
     */
    public LabelPath getAbsoluteLabelPath(String path) {
        LabelPath lp = new LabelPath();
        lp.setPath(path);
        return lp;
    }

    /**
     * Gets the Operand corresponding to the LabelPath passed in, returns null
     * if none is found.
     * 
     * @param labelPath
     *            The LabelPath for the Operand to get
     * @return Operand
     */
    public Operand getOperand(LabelPath labelPath) {
        if (labelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "operand",
                    "LabelPath"));
            return null;
        }
        // The type is written into the caller's LabelPath object, so the caller's instance is
        // changed by this call.
        labelPath.setType(LabelPath.OPERAND_TYPE);

        ServiceRequestObj req = new ServiceRequestObj(
                "process_object_get", "policy");
        req.setParameter("labelPath", labelPath);
        req.setParameter("type", Operand.class);

        // Every object lookup goes through the ProcessObjectService with a "process_object_get"
        // request; only the type parameter and the LabelPath type differ between getOperand,
        // getStatus, getProcess and getPolicy.
        ServiceResponseObj response = req.send("ProcessObjectService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObjectWithLabelPath.fmt", "operand", labelPath,
                    response));
            return null;
        }
        // The result is null if the response carries no "object" value, so callers must check for
        // null even after success.
        return (Operand) response.getReturnValue("object",
                Operand.class);
    }

    /**
     * Gets the Policy corresponding to the LabelPath passed in, returns null if
     * none is found.
     * 
     * 
     * @param labelPath
     *            The LabelPath for the Policy to get
     * 
     * @return Policy
     */
    public Policy getPolicy(LabelPath labelPath) {
        if (labelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "policy", "Labelpath"));
            return null;
        }
        // The same type code is set again by executePolicy before it calls this method.
        labelPath.setType(LabelPath.POLICY_TYPE);
        ServiceRequestObj req = new ServiceRequestObj(
                "process_object_get", "policy");
        req.setParameter("labelPath", labelPath);
        req.setParameter("type", Policy.class);
        ServiceResponseObj response = req.send("ProcessObjectService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObjectWithLabelPath.fmt", "policy", labelPath,
                    response));
            return null;
        }
        return (Policy) response.getReturnValue("object", Policy.class);
    }

    /**
     * Returns the Policy the navigator was constructed on, reloaded through
     * its id. If reloading fails, the previously held Policy is returned.
     * 
     * @return Policy The Policy the navigator was constructed on
     */
    public Policy getCurrentPolicy() {
        if (this.currentPolicy == null) {
            return null;
        }

        try {
            // A new id is built from the held policy's id so that the stored copy is replaced by a
            // fresh load on every call.
            ReactorObjectId id = new ReactorObjectId(currentPolicy.getId());
            // If dereference returns null without throwing, currentPolicy becomes null and later
            // calls return null.
            currentPolicy = (Policy) id.dereference(Policy.class);
        } catch (com.dorvodor.util.ObjectDereferencingException e) {
            // On failure the stale policy stays in place and is returned below.
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.deferenceObject.fmt", "Policy", currentPolicy
                            .getId()), e);
        }

        return currentPolicy;
    }

    /**
     * Gets the Status indicated by the LabelPath passed in, returns null if
     * none is found.
     * 
     * @param labelPath
     *            The LabelPath for the Status to get
     * 
     * @return Status
     */
    public Status getStatus(LabelPath labelPath) {
        if (labelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "status",
                    "labelPath"));
            return null;
        }
        labelPath.setType(LabelPath.STATUS_TYPE);

        ServiceRequestObj req = new ServiceRequestObj(
                "process_object_get", "policy");
        req.setParameter("labelPath", labelPath);
        req.setParameter("type", Status.class);
        ServiceResponseObj response = req.send("ProcessObjectService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObjectWithLabelPath.fmt", "status", labelPath,
                    response));
            return null;
        }
        return (Status) response.getReturnValue("object", Status.class);
    }

    /**
     * Returns a particular type of Status for a process.
     * 
     * @param process
     *            Process object whose status is wanted
     * @param statusLabel
     *            The kind of status that is desired.
     * @return A Status object of the type indicated by statusLabel. Returns
     *         null if none by that type exists.
     */
    public Status getStatus(Process process, String statusLabel) {
        if (process == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "status", "process"));
            return null;
        }
        if (statusLabel == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "status",
                    "statusLabel"));
            return null;
        }

        // The statuses are checked in the set's iteration order, and the first one whose label
        // matches is returned.
        Set statusIds = process.getStatuses();
        Iterator iter = statusIds.iterator();
        while (iter.hasNext()) {
            ReactorObjectId id = (ReactorObjectId) iter.next();
            Status status = null;
            // A null id or a failed dereference is logged and skipped, so one bad entry does not
            // stop the search.
            if (id == null) {
                log.error(Localizer.localizeWithParams("LsBpmErrors",
                        "error.nullStatusInProcess.fmt", process.getLabel(),
                        process.getId()));
                continue;
            }

            try {
                status = (Status) id.dereference(Status.class);
            } catch (ObjectDereferencingException e) {
                log.error(Localizer.localizeWithParams("LsBpmErrors",
                        "error.deferenceObjectAssociatedWithProcess.fmt",
                        "status", "" + id, process.getLabel(), process.getId()),
                        e);
                continue;
            }
            if (status != null) {
                if (statusLabel.equals(status.getLabel())) {
                    return status;
                }
            } else {
                log.error(Localizer.localizeWithParams("LsBpmErrors",
                        "error.nullObjectInDereferencing.fmt", id, process
                                .getLabel(), process.getId()));
            }
        }
        return null;
    }

    /**
     * Gets the Process indicated by the LabelPath passed in, returns null if
     * none is found.
     * 
     * @param labelPath
     *            The LabelPath for the Process to get
     * @return Process
     */
    public Process getProcess(LabelPath labelPath) {
        if (labelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "process",
                    "labelPath"));
            return null;
        }
        labelPath.setType(LabelPath.PROCESS_TYPE);

        ServiceRequestObj req = new ServiceRequestObj(
                "process_object_get", "policy");
        req.setParameter("labelPath", labelPath);
        req.setParameter("type", Process.class);

        ServiceResponseObj response = req.send("ProcessObjectService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObjectWithLabelPath.fmt", "process", labelPath,
                    response));
            return null;
        }
        return (Process) response.getReturnValue("object",
                Process.class);
    }

    /**
     * Returns the Process of the current policy, or null if there is none or
     * it can not be dereferenced.
     */
    public Process getCurrentProcess() {
        // use the policy, if possible, to find the process
        if (this.currentPolicy == null) {
            return null;
        } else {
            // The process is always reloaded from the policy; the cached currentProcess is not
            // returned.
            ReactorObjectId id = currentPolicy.getProcess();
            if (id == null) {
                return null;
            }

            Process process = null;
            try {
                process = (Process) id.dereference(Process.class);
            } catch (ObjectDereferencingException e) {
                log.error(Localizer.localizeWithParams("LsBpmErrors",
                        "error.deferenceObject.fmt", "process", id), e);
                return null;
            }
            return process;
        }
    }

    /**
     * Set the text value of an operand given its label path. Return true if
     * successful, false if not.
     * 
     * @param labelPath
     *            The LabelPath of the Operand to set
     * @param value
     *            The new text value
     * @return boolean
     */
    public boolean setOperandValue(LabelPath labelPath, String value) {
        if (labelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setObject.nullAttribute.fmt", "operand",
                    "labelPath"));
            return false;
        }
        // The type is set here as well as in getOperand, so the caller's LabelPath is changed
        // either way.
        labelPath.setType(LabelPath.OPERAND_TYPE);

        Operand operand = getOperand(labelPath);
        if (operand == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.getObjectWithLabelPath.fmt", "operand",
                    labelPath));
            return false;
        }

        // set the operand
        operand.setText(value);
        Set objects = new HashSet();
        objects.add(operand);

        ServiceRequestObj req = new ServiceRequestObj(
                "process_command_set", "policy");
        // Both setACLofProcess overloads send their change the same way, as a
        // "process_command_set" request with "Policy" as the sender.
        req.setParameter("sender", "Policy");
        req.setParameter("objects", objects);
        ServiceResponseObj response = req.send("ProcessCommandService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setOperandValue", labelPath, response.toString()));
            return false;
        }
        return true;
    }

    /**
     * Executes the Policy indicated by the LabelPath passed in. Returns false
     * if no policy is found.
     * 
     * @param labelPath
     *            The LabelPath for the Policy to execute.
     * @return boolean Returns true only if the Policy was executed.
     */
    public boolean executePolicy(LabelPath labelPath) {
        if (labelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObject.nullAttribute.fmt", "policy", "labelPath"));
            return false;
        }
        // The path is typed here, before getPolicy sets the same type again.
        labelPath.setType(LabelPath.POLICY_TYPE);
        Policy policy = getPolicy(labelPath);
        if (policy == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.getObjectWithLabelPath.fmt", "policy", labelPath, "not found"));
            return false;
        }
        ReactorObjectId policyId = new ReactorObjectId(policy.getId());

        try {
            // Execution is started by a message, so a true result only means the execute message
            // was sent, not that the policy ran.
            MessageSender sender = MessageSender.getMessageSender();
            try {
                sender.sendExecute(policyId);
            } finally {
                // The sender is closed whether or not sendExecute succeeds.
                sender.close();
            }
        } catch (JMSException e) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.policyExceution.fmt", labelPath), e);
            return false;
        } catch (NamingException e) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.policyExceution.fmt", labelPath), e);
            return false;
        }
        return true;
    }

    /**
     * Adds the name held in the given operand, with the given role, to the
     * ACL of the given process.
     */
    public boolean setACLofProcess(LabelPath processLabelPath, String role,
            LabelPath operandLabelPath) {
        if (processLabelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.nullAttribute.fmt", "processLabelPath"));
            return false;
        }
        if (role == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.nullAttribute.fmt", "role"));
            return false;
        }
        if (operandLabelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.nullAttribute.fmt", "operandLabelPath"));
            return false;
        }
        Process process = getProcess(processLabelPath);
        if (process == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.getObjectWithLabelPath.fmt", "process",
                    processLabelPath));
            return false;
        }
        Operand operand = getOperand(operandLabelPath);
        if (operand == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.getObjectWithLabelPath.fmt", "operand",
                    operandLabelPath));
            return false;
        }

        // The operand's text is used as one principal name; an empty or null text gives no ACE and
        // returns false.
        String name = operand.getText();
        if (name == null || name.length() == 0) {
            log
                    .error(Localizer.localizeWithParams("LsBpmErrors",
                            "error.setACL.nameEmpty.fmt", operandLabelPath));
            return false;
        }

        // I've got the process, operand and acl.
        // Get the acl, append to the acl and set it
        ACL acl = process.getACL();
        // Every ACE added by these methods uses the type code 3, with the operand's name and the
        // given role.
        ACE ace = new ACE(ACE.USER_TYPE, name, role);
        // The ACE is added to the process's own ACL, and the change is saved only when the process
        // is sent back below.
        acl.add(ace);

        // set the process back to the processLabelPath
        Set objects = new HashSet();
        objects.add(process);

        ServiceRequestObj req = new ServiceRequestObj(
                "process_command_set", "policy");
        req.setParameter("sender", "Policy");
        req.setParameter("objects", objects);
        ServiceResponseObj response = req.send("ProcessCommandService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setACL.fmt", processLabelPath, response.toString()));
            return false;
        }
        return true;
    }

    /**
     * This is used when the operand contains a list of names separated by a
     * specific delimiter. For example, if a Process has an operand containing a
     * list of all the names that need to be notified, this method can be used
     * to add all those names to the ACL on that Process
     * 
     * @param processLabelPath
     *            The LabelPath of the Process whose ACL is changed
     * @param role
     *            The role given to each name
     * @param operandLabelPath
     *            The LabelPath of the Operand holding the names
     * @param delimiter
     *            The delimiter between the names
     * @return boolean
     */
    public boolean setACLofProcess(LabelPath processLabelPath, String role,
            LabelPath operandLabelPath, String delimiter) {
        if (processLabelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.nullAttribute.fmt", "processLabelPath"));
            return false;
        }
        if (role == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.nullAttribute.fmt", "role"));
            return false;
        }
        if (operandLabelPath == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.nullAttribute.fmt", "operandLabelPath"));
            return false;
        }
        Process process = getProcess(processLabelPath);
        if (process == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.getObjectWithLabelPath.fmt", "process",
                    processLabelPath));
            return false;
        }
        Operand operand = getOperand(operandLabelPath);
        if (operand == null) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setAcl.getObjectWithLabelPath.fmt", "operand",
                    operandLabelPath));
            return false;
        }

        String nameList = operand.getText();
        if (nameList == null || nameList.length() == 0) {
            log
                    .error(Localizer.localizeWithParams("LsBpmErrors",
                            "error.setACL.nameEmpty.fmt", operandLabelPath));
            return false;
        }
        // I've got the process, operand and acl.
        // Get the acl, append to the acl and set it
        ACL acl = process.getACL();
        // Names are split on every character in delimiter, not on the whole string; for example
        // "a, b;c" with ",;" gives "a", "b" and "c" after trimming.
        StringTokenizer t = new StringTokenizer(nameList, delimiter);
        // Text made only of delimiters yields no names; this counts as success and nothing is
        // sent.
        if (!t.hasMoreTokens())
            return true;

        while (t.hasMoreTokens()) {
            // Tokens are trimmed, so "a, b" with delimiter "," adds "a" and "b".
            acl.add(new ACE(ACE.USER_TYPE, t.nextToken().trim(), role));
        }
        // set the process back to the processLabelPath
        Set objects = new HashSet();
        objects.add(process);

        ServiceRequestObj req = new ServiceRequestObj(
                "process_command_set", "policy");
        req.setParameter("sender", "Policy");
        req.setParameter("objects", objects);
        ServiceResponseObj response = req.send("ProcessCommandService");
        if (response.failed()) {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.setACL.fmt", processLabelPath, response.toString()));
            return false;
        }
        return true;
    }

    /**
     * Gets all operand ids with label = labelName and value text = value.
     * 
     * 
     * @param labelName
     *            The label as a String.
     * @param value
     *            The value as a String.
     * @return A set of operand ids, or null.
     */
    public Set getOperandIdsByLabelAndValue(String labelName, String value) {
        GetOperandIdsByLabelAndValue req = new GetOperandIdsByLabelAndValue(
                this.getAuthToken());
        req.setLabel(labelName);
        req.setValue(value);
        try {
            ReactorResponse res = handleRequest(req);
            Map values = res.getReturnValues();
            // A null return means the request failed; an empty set means the request worked but
            // found nothing.
            return (Set) values.get("resultSet");
        } catch (ReactorProxyException e) {
            // The exception is dropped, so callers cannot tell why the lookup failed.
            return null;
        }
    }

    /**
     * Navigator method to get a set of process ids for all processes that have
     * the given name&value pair in one of their operands.
     * 
     * @param labelName
     *            The name of the operand, as a String.
     * @param value
     *            The value of the operand, as a String.
     * @return A Set of ReactorObjectId, or null.
     */
    public Set getProcessIdsForOperandsByLabelAndValue(String labelName,
            String value) {
        GetProcessIdsForOperandsByLabelAndValue req = new GetProcessIdsForOperandsByLabelAndValue(
                this.getAuthToken());
        req.setLabel(labelName);
        req.setValue(value);
        try {
            ReactorResponse res = handleRequest(req);
            Map values = res.getReturnValues();
            return (Set) values.get("resultSet");
        } catch (ReactorProxyException e) {
            return null;
        }
    }

    /**
     * Given a name in the ace, look up this person's email address
     * 
     * @param ace
     *            The ace that contains the name of the principal whose
     *            email address is to be looked up
     * @return An email address, or null if an error occurs.
     */
    public String lookupEmail(ACE ace) {
        if (ace == null) {
            log.error(Localizer.localize("LsBpmErrors",
                    "error.emailLookup.nullAce.txt"));
            return null;
        }

        // retrieve the username from the ace
        String username = ace.getName();
        // look up the email for this username
        if (username == null) {
            log.error(Localizer.localize("LsBpmErrors",
                    "error.emailLookup.emptyName.txt"));
            return null;
        }

        ServiceRequestObj req = new ServiceRequestObj(
                "directory_lookup_email", "policy");
        req.setParameter("username", username);
        // Only a null name is rejected before this request; an empty name is still sent to the
        // DirectoryService.
        ServiceResponseObj response = req.send("DirectoryService");

        if (!response.failed()) {
            return (String) response.getReturnValue("email",
                    String.class);
        } else {
            log.error(Localizer.localizeWithParams("LsBpmErrors",
                    "error.emailLookup.directoryService.fmt", username, response
                            .toString()));
            return null;
        }
    }

    /**
     * Push the passed in error message on to the log.
     * 
     * @param error
     *            The error message as a String.
     */
    public void logError(String error) {
        log.error(error);
    }

    /**
     * Push the passed in error message on to the log, and include the stack
     * trace from the exception e.
     * 
     * @param error
     *            The error message as a String.
     * @param e
     *            The exception where the error occured.
     */
    public void logError(String error, Throwable e) {
        log.error(error, e);
    }

    /**
     * Returns the stack trace of the given Throwable as a String.
     * 
     * @param t
     * @return String
     */
    protected String createStackTrace(Throwable t) {
        // Writes the full stack trace, including causes, into a String instead of to the console.
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
