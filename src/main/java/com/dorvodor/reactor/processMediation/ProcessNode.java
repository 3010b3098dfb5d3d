/*
 * Holds one process's place in a process tree: its own id, its parent's id, and four sets of ids
 * for its operands, statuses, policies and subprocesses. The Process-based constructor fills
 * everything from a Process. The setters copy any collection into a fresh HashSet, but the getters
 * hand back the node's live sets. The add, remove and has methods each tolerate a null set, and
 * add creates the set on first use. getAssociatedObjects merges the process id with three of the
 * sets into one new set.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.Constants;
import com.dorvodor.reactor.ReactorObjectId;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProcessNode
{
	private ReactorObjectId superprocess;
	private ReactorObjectId process;
	/**
	 * Elements are expected to be ReactorObjectId values, because the has methods cast every
	 * element they visit; other types put in through a setter cause a ClassCastException there.
	 */
	private HashSet operands;
	private HashSet statuses;
	private HashSet policies;
	private HashSet subprocesses;
	

	/**
	 * Default constructor
	 *
	 */
	public ProcessNode()
	{
		operands = new HashSet();
		statuses = new HashSet();
		policies = new HashSet();
		subprocesses = new HashSet();
	}


	/**
	 * Runs the default constructor first so every set exists, then copies from the Process.
	 * setSuperprocess and setProcess are called virtually, so a subclass that overrides them sees
	 * these calls.
	 */
	public ProcessNode(Process p)
	{
		this();
		this.setSuperprocess(p.getParent());
		this.setProcess(new ReactorObjectId(p.getId()));
		this.setOperands(p.getOperands());
		this.setStatuses(p.getStatuses());
		this.setPolicies(p.getPolicies());
		this.setSubprocesses(p.getSubprocesses());
	}


	public ReactorObjectId getSuperprocess()
	{
		return this.superprocess;
	}

	public void setSuperprocess(ReactorObjectId superprocessId)
	{
		this.superprocess = superprocessId;
	}


	public ReactorObjectId getProcess()
	{
		return process;
	}


	public void setProcess(ReactorObjectId processId)
	{
		this.process = processId;
	}

	
	/**
	 * Builds a fresh set on each call, so duplicates across the parts collapse into one entry and
	 * callers may change the result freely. The superprocess and the subprocesses are left out,
	 * and a null process id is skipped.
	 */
	public Set getAssociatedObjects()
	{
		HashSet associated = new HashSet();
		if (this.process != null)
		{
			associated.add(this.process);
		}
		associated.addAll(operands);
		associated.addAll(statuses);
		associated.addAll(policies);
		return associated;
	}	
	

	public Set getOperands()
	{
		return this.operands;
	}

	/**
	 * Copies into a new HashSet, dropping duplicates; a null collection makes the HashSet
	 * constructor throw NullPointerException.
	 */
	public void setOperands(Collection collection)
	{
		this.operands = new HashSet(collection);
	}

	
	/**
	 * A null operand is ignored, so this method never puts a null into the set.
	 */
	public void addOperand(ReactorObjectId operand)
	{
		if (operands == null) operands = new HashSet();
		if (operand != null) operands.add(operand);
	}


	public void removeOperand(ReactorObjectId operand)
	{
		if (operands == null) return;
		operands.remove(operand);
	}



	/**
	 * Scans the set calling id.equals on each element, so id must not be null; a null set counts
	 * as no match.
	 */
	public boolean hasOperand(ReactorObjectId id)
	{
		if (operands != null)
		{
			Iterator iter = operands.iterator();
			while (iter.hasNext())
			{
				if (id.equals((ReactorObjectId)iter.next())) return true;
			}
		}
		return false;

	}


	public Set getStatuses()
	{
		return this.statuses;
	}

	public void setStatuses(Collection collection)
	{
		this.statuses = new HashSet(collection);
	}


	public void addStatus(ReactorObjectId status)
	{
		if (statuses == null) statuses = new HashSet();
		if (status != null) statuses.add(status);
	}

	public void removeStatus(ReactorObjectId status)
	{
		if (statuses == null) return;
		statuses.remove(status);
	}


	public boolean hasStatus(ReactorObjectId id)
	{
		if (statuses != null)
		{
			Iterator iter = statuses.iterator();
			while (iter.hasNext())
			{
				if (id.equals((ReactorObjectId)iter.next())) return true;
			}
		}

		return false;

	}


	public Set getPolicies()
	{
		return this.policies;
	}


	public void setPolicies(Collection collection)
	{
		this.policies = new HashSet(collection);
	}


	public void addPolicy(ReactorObjectId policy)
	{
		if (policies == null)  policies = new HashSet();
		if (policy != null)  policies.add(policy);
	}


	public void removePolicy(ReactorObjectId policy)
	{
		if (policies == null) return;
		policies.remove(policy);
	}


	public boolean hasPolicy(ReactorObjectId id)
	{

		if (policies != null)
		{
			Iterator iter = policies.iterator();
			while (iter.hasNext())
			{
				if (id.equals((ReactorObjectId)iter.next())) return true;
			}
		}
		return false;

	}

	public Set getSubprocesses()
	{
		return this.subprocesses;
	}

	public void setSubprocesses(Collection collection)
	{
		this.subprocesses = new HashSet(collection);
	}


	public void addSubprocess(ReactorObjectId subprocess)
	{
		if (subprocesses == null)	subprocesses = new HashSet();
		if (subprocess != null) subprocesses.add(subprocess);
	}


	public void removeSubprocess(ReactorObjectId subprocess)
	{
		if (subprocesses == null) return;
		subprocesses.remove(subprocess);
	}


	public boolean hasSubprocess(ReactorObjectId id)
	{
		if (subprocesses != null)
		{
			Iterator iter = subprocesses.iterator();
			while (iter.hasNext())
			{
				if (id.equals((ReactorObjectId)iter.next())) return true;
			}
		}
		return false;
	}

	
	
	/**
	 * Lists the process and superprocess ids, then each set's elements one per line in HashSet
	 * iteration order, which is unspecified. All four sets are read directly, so none may be null
	 * when this runs.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(this.getClass().getName() + Constants.LINESEP);
		sb.append("Process is: " + this.process + Constants.LINESEP);
		sb.append("Superprocess is: " + this.superprocess + Constants.LINESEP);
		sb.append("Subprocesses are: " + Constants.LINESEP);
		Iterator subprocessIter = this.subprocesses.iterator();
		while (subprocessIter.hasNext()) sb.append(subprocessIter.next() + Constants.LINESEP);
		sb.append("Operands are: " + Constants.LINESEP);
		Iterator operandIter = this.operands.iterator();
		while (operandIter.hasNext()) sb.append(operandIter.next() + Constants.LINESEP);
		sb.append("Statuses are: " + Constants.LINESEP);
		Iterator statusIter = this.statuses.iterator();
		while (statusIter.hasNext()) sb.append(statusIter.next() + Constants.LINESEP);
		sb.append("Policies are: " + Constants.LINESEP);
		Iterator policyIter = this.policies.iterator();
		while (policyIter.hasNext()) sb.append(policyIter.next() + Constants.LINESEP);
		
		return sb.toString();
	}

}
