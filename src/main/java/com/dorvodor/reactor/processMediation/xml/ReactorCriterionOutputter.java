/*
 * Writes ReactorCriterion trees as unqualified XML elements, in the form ReactorCriterionBuilder
 * reads back. outputElement dispatches on the runtime type, and the conjunction and disjunction
 * writers call it back for each member. A nested criterion therefore becomes a nested element tree
 * in the order getCriteria iterates. An expression becomes type, property and value children, with
 * the value written either as text or as an ACE subtree.
 */
package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.client.query.ReactorConjunction;
import com.dorvodor.reactor.client.query.ReactorCriterion;
import com.dorvodor.reactor.client.query.ReactorDisjunction;
import com.dorvodor.reactor.client.query.ReactorExpression;
import com.dorvodor.reactor.client.query.ReactorQueryProperties;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.xml.XMLObject;

import java.util.Iterator;

import org.jdom.Element;

public class ReactorCriterionOutputter extends ObjectOutputter {
	public ReactorCriterionOutputter(){
		super();
	}
	
	public ReactorCriterionOutputter(int XMLVersion){
		super(XMLVersion);
	}
	
	public XMLObject outputXMLObject(ReactorCriterion crit){
		Element e = outputElement(crit);
		if (e == null)
			throw new Error("null was passed to outputter");
		return new XMLObject(e);
	}
	
	/**
	 * Anything that is neither an expression nor a conjunction is cast to ReactorDisjunction, so
	 * any other ReactorCriterion subtype raises ClassCastException.
	 */
	public Element outputElement(ReactorCriterion crit){
		if (crit instanceof ReactorExpression)
			return outputExpression((ReactorExpression)crit);
		else if (crit instanceof ReactorConjunction)
			return outputConjunction((ReactorConjunction)crit);
		else
			return outputDisjunction((ReactorDisjunction)crit);
	}
	
	private Element outputExpression(ReactorExpression exp){
		Element elem = new Element("expression");
		Element type = new Element("type").setText(getExpressionType(exp.getExpressionType()));
		elem.addContent(type);
		Element propElem = new Element("property").setText(exp.getProperty());
		elem.addContent(propElem);
		Element valueElem = new Element("value");
		// The process ACE property must carry an ACE value. It is written through ACEOutputter as
		// a child element, so the builder can read it back as the value's first child. Other
		// values are written with toString, so a null value throws NullPointerException.
		if (exp.getProperty().equals(ReactorQueryProperties.PROCESS_ACE)){
			ACE ace = (ACE)exp.getValue();
			ACEOutputter aceOut = new ACEOutputter();
			Element aceElem = aceOut.outputElement(ace);
			valueElem.addContent(aceElem);
		}else
			valueElem.setText(exp.getValue().toString());
		elem.addContent(valueElem);
		return elem;
	}
	
	private Element outputConjunction(ReactorConjunction conj){
		Element elem = new Element("conjunction");
		Iterator iter = conj.getCriteria().iterator();
		while (iter.hasNext()){
			ReactorCriterion crit = (ReactorCriterion)iter.next();
			elem.addContent(outputElement(crit));
		}
		return elem;
	}
	
	private Element outputDisjunction(ReactorDisjunction disj){
		Element elem = new Element("disjunction");
		Iterator iter = disj.getCriteria().iterator();
		while (iter.hasNext()){
			ReactorCriterion crit = (ReactorCriterion)iter.next();
			elem.addContent(outputElement(crit));
		}
		return elem;
	}
	
	/**
	 * Unknown type codes are written as eq, so such an expression reads back as an equality test.
	 */
	private String getExpressionType(int type) {
		if (type == ReactorExpression.EXPRESSION_GT)
			return "gt";
		else if (type == ReactorExpression.EXPRESSION_GE)
			return "ge";
		else if (type == ReactorExpression.EXPRESSION_EQ)
			return "eq";
		else if (type == ReactorExpression.EXPRESSION_LE)
			return "le";
		else if (type == ReactorExpression.EXPRESSION_LT)
			return "lt";
		else if (type == ReactorExpression.EXPRESSION_LIKE)
			return "like";
		else
			return "eq";
	}
}
