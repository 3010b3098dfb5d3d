/*
 * Reads a "change" element into one of three ProcessChange kinds: a state change, a status
 * addition or a status removal. The public build overloads check for null and go down to
 * build(Element), and parseProcessChange checks the element name. It then looks for the three
 * child kinds in a fixed order, and the first one found decides the result. Status references are
 * resolved through buildObjectId when no mapper is set, or through the mapper as status-typed
 * label paths when one is.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessChange;
import com.dorvodor.reactor.processMediation.ProcessStateChange;
import com.dorvodor.reactor.processMediation.ProcessStatusAddition;
import com.dorvodor.reactor.processMediation.ProcessStatusRemoval;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessChangeBuilder extends ObjectBuilder {
	
	public ProcessChangeBuilder(){
		// The no-argument constructor uses the R50 XML version.
		this.xmlVersion = R50;
	}
	
	public ProcessChangeBuilder(int XMLVersion){
		super(XMLVersion);
		this.xmlVersion = XMLVersion;
	}
	
	public ProcessChange build(String s) throws ConditionConstructionException, ChangeConstructionException, ReactorObjectIdConstructionException {
		if (s == null) throw new ChangeConstructionException("XML string was null");
		return build(new XMLObject(s));
	}
	
	public ProcessChange build(Document d) throws ConditionConstructionException, ChangeConstructionException, ReactorObjectIdConstructionException {
		if (d == null) throw new ChangeConstructionException("XML document was null");
		return build(d.getRootElement());
	}
	
	public ProcessChange build(XMLObject xo) throws ConditionConstructionException, ChangeConstructionException, ReactorObjectIdConstructionException {
		if (xo == null) throw new ChangeConstructionException("XML object was null");
		return build(xo.toElement());		
	}		
	
	public ProcessChange build(Element e) throws ConditionConstructionException, ChangeConstructionException, ReactorObjectIdConstructionException {
		if (e == null) throw new ChangeConstructionException("element was null");
		return parseProcessChange(e);
	}
	
	private ProcessChange parseProcessChange(Element changeElem) throws ConditionConstructionException, ChangeConstructionException, ReactorObjectIdConstructionException {
		Element e = null;
		
		if (changeElem == null) throw new ChangeConstructionException("element was null");
		// Only the local name is compared, so a change element in any namespace is accepted.
		if (!changeElem.getName().equals("change")) {
			throw new ChangeConstructionException("got " + changeElem.getName() + " instead of change");
		}
		
		// state change
		e = changeElem.getChild("state_change", ReactorNamespaces.PROCESS);
		// The checks run in order: state_change, then status_addition, then status_removal. A
		// change holding more than one of these yields only the first kind found, and the rest are
		// ignored.
		if (e != null) {
			return parseStateChange(e);
		}
		
		// status addition
		e = changeElem.getChild("status_addition", ReactorNamespaces.PROCESS);
		if (e != null) {
			return parseStatusAddition(e);
		}
		
		// status removal
		e = changeElem.getChild("status_removal", ReactorNamespaces.PROCESS);
		if (e != null) {
			return parseStatusRemoval(e);
		}
		
		// should have had at least one of the above
		throw new ChangeConstructionException("change did not contain state_change, status_addition, or status_removal");
	}
	
	private ProcessStateChange parseStateChange(Element stateChangeEl) throws ChangeConstructionException,
			ReactorObjectIdConstructionException {
		Element e = stateChangeEl.getChild("state", ReactorNamespaces.PROCESS);
		// Both the state element and its state_name attribute are required here, unlike the state
		// read in ProcessBuilder, where either may be absent.
		if (e == null) throw new ChangeConstructionException("no state specified");
		String stateName = e.getAttributeValue("state_name");
		if (stateName == null) throw new ChangeConstructionException("no state_name specified");

		// The names ObjectOutputter writes: unstarted (1), started (2), finished (3) and aborted (4).
		// Any other name throws.
		int stateInt;
		if (stateName.equals("unstarted")) stateInt = Process.STATE_UNSTARTED;
		else if (stateName.equals("started")) stateInt = Process.STATE_STARTED;
		else if (stateName.equals("finished")) stateInt = Process.STATE_FINISHED;
		else if (stateName.equals("aborted")) stateInt = Process.STATE_ABORTED;
		else throw new ChangeConstructionException("Invalid state_name: " + stateName);

		return new ProcessStateChange(stateInt);
	}
	
	private ProcessStatusAddition parseStatusAddition(Element additionEl) throws ChangeConstructionException,
			ReactorObjectIdConstructionException {
		// The object_reference child is passed on even if it is absent; what happens then is up to
		// buildObjectId or getLabelPathFromReference.
		Element ref = additionEl.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);
		
		ReactorObjectId statusId = null;
		if (mapper == null) {
			statusId = buildObjectId(ref);
		} else {
			LabelPath labelPath = getLabelPathFromReference(ref);
			// The type is forced to STATUS_TYPE, so the mapper resolves the reference as a status
			// whatever the path held.
			labelPath.setType(LabelPath.STATUS_TYPE);
			statusId = mapper.getId(labelPath, Status.class);
		}

		return new ProcessStatusAddition(statusId);
	}
	
	private ProcessStatusRemoval parseStatusRemoval(Element removalEl) throws ChangeConstructionException,
			ReactorObjectIdConstructionException {
		Element ref = removalEl.getChild("object_reference", ReactorNamespaces.REACTOR_COMMON);	
		
		ReactorObjectId statusId = null;
		if (mapper == null) {
			statusId = buildObjectId(ref);
		} else {
			// Resolved the same way as an addition; only the result type differs.
			LabelPath labelPath = getLabelPathFromReference(ref);
			labelPath.setType(LabelPath.STATUS_TYPE);
			statusId = mapper.getId(labelPath, Status.class);
		}
		
		return new ProcessStatusRemoval(statusId);
	}
}
