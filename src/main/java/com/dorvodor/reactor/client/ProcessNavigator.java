/*
 * Walks a process hierarchy by turning ReactorObjectIds into Process objects, passing the one
 * objectMap held by the instance to every dereference call. The descendant methods recurse through
 * subprocesses and return sets of ids, while getSiblings looks one level up through the parent.
 */
package com.dorvodor.reactor.client;

import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.util.ObjectDereferencingException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProcessNavigator {
	protected Map objectMap = new HashMap();
	
	public ProcessNavigator () {}
	
	public ProcessNavigator (Map objectMap) {
		// A null map is replaced by a new empty one, so objectMap is never null for the
		// dereference calls.
		if (objectMap == null) {
			this.objectMap = new HashMap();
		}else {
			this.objectMap = objectMap;
		}
	}
	
	public void setObjectMap (Map objectMap) {
		if (objectMap == null) {
			this.objectMap = new HashMap();
		}else {
			this.objectMap = objectMap;
		}
	}
	
	public Map getObjectMap () {
		return this.objectMap;
	}
	
	public Set getDescendantProcesses (ReactorObjectId processId) throws ObjectDereferencingException {
		if (processId == null) {
			throw new IllegalArgumentException("processId was null");
		}
		Process process = (Process) processId.dereference(Process.class, objectMap);
		// Starts from the direct subprocess ids; each recursive call adds that child's
		// descendants, and the set drops ids reached twice.
		Set desc = new HashSet(process.getSubprocesses());
		Iterator subIter = process.getSubprocesses().iterator();
		while (subIter.hasNext()) {
			Process subProc = (Process) ((ReactorObjectId) subIter.next()).dereference(Process.class, objectMap);
			desc.addAll(getDescendantProcesses(new ReactorObjectId(subProc.getId())));
		}
		
		return desc;
	}
	
	public Set getDescendantAssociations (ReactorObjectId processId) throws ObjectDereferencingException {
		if (processId == null) {
			throw new IllegalArgumentException("processId was null");
		}
		Process process = (Process) processId.dereference(Process.class, objectMap);
		// At every level this gathers subprocess, status, operand and policy ids, so the result
		// spans the whole subtree.
		Set assoc = new HashSet(process.getSubprocesses());
		assoc.addAll(process.getStatuses());
		assoc.addAll(process.getOperands());
		assoc.addAll(process.getPolicies());
		Iterator subIter = process.getSubprocesses().iterator();
		while (subIter.hasNext()) {
			Process subProc = (Process) ((ReactorObjectId) subIter.next()).dereference(Process.class, objectMap);
			assoc.addAll(getDescendantAssociations(new ReactorObjectId(subProc.getId())));
		}
		
		return assoc;
	}
	
	public Set getSiblings (ReactorObjectId processId) throws ObjectDereferencingException {
		if (processId == null) {
			throw new IllegalArgumentException("processId was null");
		}
		Process process = (Process) processId.dereference(Process.class, objectMap);
		
		if (process.getParent() == null) {
			// A process without a parent yields null, not an empty set.
			return null;
		}
		
		Process parentProcess = (Process) process.getParent().dereference(Process.class, objectMap);
		
		Set results = new HashSet();
		results.addAll(parentProcess.getSubprocesses());
		// Drops the process's own id, so if the parent lists A, B and C, the siblings of B are A
		// and C.
		results.remove(processId);
		
		return results;
	}
	
}
