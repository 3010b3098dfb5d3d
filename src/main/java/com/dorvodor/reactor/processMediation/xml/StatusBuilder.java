/*
 * Parses a status element into a Status. The string, Document and XMLObject overloads reduce their
 * input to a JDOM Element and delegate to build(Element). That method reads the scope, label,
 * description, metadata, attributes, ACL and associated process, then resolves the id. The mapper
 * and defaultId fields come from ObjectBuilder. When a mapper is set, the process reference and a
 * missing id are resolved through label paths; otherwise the id element is mandatory.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Status;
import com.dorvodor.xml.XMLObject;

import org.jdom.Document;
import org.jdom.Element;

public class StatusBuilder extends ObjectBuilder {
	public StatusBuilder(){
		super();
	}
	
	public StatusBuilder(int XMLVersion){
		super(XMLVersion);
	}
	
	public Status build(String s) throws ACEConstructionException,
		ACLConstructionException, StatusConstructionException,
		ReactorObjectIdConstructionException {
		if (s == null)
			throw new StatusConstructionException("XML string was null");
		return build(new XMLObject(s));
	}
	
	public Status build(Document d) throws ACEConstructionException,
		ACLConstructionException, StatusConstructionException,
		ReactorObjectIdConstructionException {
		if (d == null)
			throw new StatusConstructionException("XML document was null");
		return build(d.getRootElement());
	}
	
	public Status build(XMLObject xo) throws ACEConstructionException,
		ACLConstructionException, StatusConstructionException,
		ReactorObjectIdConstructionException {
		if (xo == null)
			throw new StatusConstructionException("XML object was null");
		return build(xo.toElement());
	}
	
	public Status build(Element e) throws ACEConstructionException,
		ACLConstructionException, StatusConstructionException,
		ReactorObjectIdConstructionException {
		Status status = new Status();
		
		if (e == null)
			throw new StatusConstructionException("element was null");
		if (!e.getName().equals("status"))
			throw new StatusConstructionException("got " + e.getName()
			+ " instead of status");
		
		//applicable to entire subtree
		try {
			// A missing attribute makes getAttribute return null, and the resulting
			// NullPointerException is caught, as is a value that is not a boolean. Either case
			// keeps the scope that a new Status starts with.
			status.setScope(e.getAttribute("applicable_to_entire_subtree").getBooleanValue());
		} catch (Exception ex){
			//use default value
		}
		
		//label
		String label = e.getChildTextTrim("label", ReactorNamespaces.REACTOR_COMMON);
		// The trimmed label is null when absent and is stored as is; it later forms the last step
		// of the status label path.
		status.setLabel(label);
		
		//description
		String text = e.getChildText("description", ReactorNamespaces.REACTOR_COMMON);
		if (text != null)
			status.setDescription(text.trim());
		
		//metadata
		buildMetadata(e.getChild("metadata", ReactorNamespaces.REACTOR_COMMON), status);
		
		//attributes
		buildAttributes(e.getChild("attributes", ReactorNamespaces.REACTOR_COMMON), status);
		
		//ACL
		Element element = e.getChild("acl", ReactorNamespaces.REACTOR_COMMON);
		// The acl child may be absent, in which case null is passed to ACLBuilder, which uses this
		// builder's xmlVersion.
		ACLBuilder aclBuilder = new ACLBuilder(xmlVersion);
		status.setACL(aclBuilder.build(element));
		
		//associated process
		Element procEl = e.getChild("associated_process", ReactorNamespaces.REACTOR_COMMON);
		
		if (procEl == null)
			throw new StatusConstructionException("missing reactor_common:associated_process element");
		
		Element refEl = procEl.getChild("object_reference",
												ReactorNamespaces.REACTOR_COMMON);
		LabelPath parentPath = null;
		// Without an object_reference the process stays unset and parentPath stays null, which
		// later makes the status path the label alone.
		if (refEl != null){
			if (mapper == null)
				status.setProcess(buildObjectId(refEl));
			else{
				// With a mapper, the reference becomes a label path, is retyped as a process path
				// and is mapped to the process id. The same path object is reused below as the
				// parent of the status path.
				parentPath = getLabelPathFromReference(refEl);
				//process path type
				parentPath.setType(LabelPath.PROCESS_TYPE);
				status.setProcess(mapper.getId(parentPath,
					com.dorvodor.reactor.processMediation.Process.class));
			}
		}
		
		String id = null;
		
		//id
		Element idEl = e.getChild("id", ReactorNamespaces.REACTOR_COMMON);
		if (idEl != null){
			id = getIdFromElement(idEl);
		}else {
			if (mapper == null)
				throw new StatusConstructionException("missing reactor_common:id element");
			
			//status path type is 5
			LabelPath path = null;
			// Example: with a parent path P and label L, the status path is a copy of P with L
			// appended, so P itself is left unchanged; with no parent path it is L alone.
			if (parentPath == null){
				path = new LabelPath();
				path.setPath(label);
				path.setType(LabelPath.STATUS_TYPE);
			}else {
				path = parentPath.copy();
				path.append(label);
				path.setType(LabelPath.STATUS_TYPE);
			}
			
			ReactorObjectId idObj = mapper.getId(path, Status.class);
			if (idObj != null)
				id = idObj.getId();
			// defaultId is used only when the mapper yields no id, and an id element, when
			// present, is used instead of either.
			if (id == null && defaultId != null)
				id = defaultId;
			
			if (id == null)
				throw new StatusConstructionException("couldn't map label path to id: " + path);
		}
		status.setId(id);
		
		return status;
	}
}
