/*
 * Supplies five XML namespaces, each binding a prefix to that prefix plus ".dtd", both as JDOM
 * Namespace objects and as declaration text.
 */
package com.dorvodor.reactor;

import org.jdom.Namespace;

public class ReactorNamespaces {
	public static Namespace REACTOR_COMMON = ReactorNamespaces.get("reactor_common");
	public static Namespace PROCESS = ReactorNamespaces.get("process");
	public static Namespace POLICY = ReactorNamespaces.get("policy");
	public static Namespace STATUS = ReactorNamespaces.get("status");	
	public static Namespace OPERAND = ReactorNamespaces.get("operand");
	
	public static String getString() {
		StringBuffer buf =new StringBuffer();
		
		buf.append(" xmlns:reactor_common='reactor_common.dtd'"); 
		buf.append(" xmlns:process='process.dtd'"); 
		buf.append(" xmlns:policy='policy.dtd'"); 
		buf.append(" xmlns:status='status.dtd'"); 
		buf.append(" xmlns:operand='operand.dtd'"); 

		return buf.toString();
	}
		
	public static Namespace get(String namespacePrefix) {
		// For example, get("policy") yields prefix policy with URI policy.dtd.
		return Namespace.getNamespace(namespacePrefix, namespacePrefix+".dtd");
	}
	
	public static String getXmlns(String namespacePrefix) {
		// Unlike getString, this quotes the URI with double quotes.
		return "xmlns:"+namespacePrefix+"=\""+namespacePrefix+".dtd\"";
	}
}
