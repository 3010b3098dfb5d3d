/*
 * Reads a single change_condition element into a ProcessChangeCondition, pairing its condition
 * with its change. The condition is built first, then the change, and a missing condition or
 * change element throws ConditionConstructionException. It reads only the first change child, so a
 * change_condition with several changes gives one pairing here, while ProcessBuilder gives one per
 * change. Null string, document or XMLObject inputs throw ProcessMediationException, while a null
 * element throws ConditionConstructionException.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.ProcessChange;
import com.dorvodor.reactor.processMediation.ProcessChangeCondition;
import com.dorvodor.reactor.processMediation.ProcessCondition;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class ProcessChangeConditionBuilder extends ObjectBuilder {
	
	public ProcessChangeConditionBuilder(){
		return;
	}
	
	public ProcessChangeConditionBuilder(int XMLVersion){
		super(XMLVersion);
	}
	
	public ProcessChangeCondition build(String s) throws ConditionConstructionException, ProcessMediationException {
		if (s == null) throw new ProcessMediationException("XML string was null");
		return build(new XMLObject(s));
	}
		
	public ProcessChangeCondition build(Document d) throws ConditionConstructionException, ProcessMediationException {
		if (d == null) throw new ProcessMediationException("XML document was null");
		return build(d.getRootElement());
	}
	
	public ProcessChangeCondition build(XMLObject xo) throws ConditionConstructionException, ProcessMediationException {
		if (xo == null) throw new ProcessMediationException("XML object was null");
		return build(xo.toElement());		
	}		
	
	public ProcessChangeCondition build(Element changeCondEl) throws ConditionConstructionException, ProcessMediationException {
		if (changeCondEl == null) throw new ConditionConstructionException("element was null");
		// Only the local name is checked; the element's namespace is not compared.
		if (!changeCondEl.getName().equals("change_condition")) {
			throw new ConditionConstructionException("got " + changeCondEl.getName() + " instead of change_condition");
		}
		Element e = null;
		
		// get condition
		e = changeCondEl.getChild("condition", ReactorNamespaces.PROCESS);
		if (e == null) throw new ConditionConstructionException("no condition element in change_condition");
		// This builder is made with the no-argument constructor and given no mapper, unlike the
		// one in ProcessBuilder, so condition references are read without this builder's mapper or
		// XML version.
		ConditionBuilder condBuilder = new ConditionBuilder();
		ProcessCondition condition = condBuilder.build(e);
		
		// get change
		e = changeCondEl.getChild("change", ReactorNamespaces.PROCESS);
		if (e == null) throw new ConditionConstructionException("no change element in change_condition");
		// The change builder is also made with no version and no mapper, so it runs on its R50
		// default.
		ProcessChangeBuilder changeBuilder = new ProcessChangeBuilder();
		ProcessChange resultingChange = changeBuilder.build(e);
		
		return new ProcessChangeCondition(condition, resultingChange);
	}

}
