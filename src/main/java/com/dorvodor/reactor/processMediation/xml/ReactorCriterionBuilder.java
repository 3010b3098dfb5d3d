/*
 * Parses query criteria from XML into ReactorCriterion trees. String and XMLObject input is turned
 * into a JDOM Element and dispatched by element name. An expression element becomes a leaf, while
 * conjunction and disjunction call build on each child, so the nesting depth follows the document.
 * Element names are matched without a namespace, which mirrors the unqualified elements
 * ReactorCriterionOutputter writes, and the type codes accepted here are the ones that outputter
 * emits.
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

public class ReactorCriterionBuilder extends ObjectBuilder {
	public ReactorCriterionBuilder(){
		super();
	}
	
	public ReactorCriterionBuilder(int xmlVersion){
		super(xmlVersion);
	}
	
	public ReactorCriterion build(String str)
		throws CriterionConstructionException{
		if (str == null)
			throw new CriterionConstructionException("XML string was null");
		return build(new XMLObject(str));
	}
	
	public ReactorCriterion build(XMLObject xo) throws CriterionConstructionException {
		if (xo == null)
			throw new CriterionConstructionException("XML object was null");
		return build(xo.toElement());
	}
	
	/**
	 * Any root name other than the three recognised ones returns null rather than throwing, and
	 * inside a conjunction or disjunction such a null is added to the group as is. The element
	 * itself must not be null, since its name is read first.
	 */
	public ReactorCriterion build(Element e) throws CriterionConstructionException{
		ReactorCriterion crit = null;
		
		String elemName = e.getName();
		if (elemName.equals("expression"))
			crit = buildExpression(e);
		else if (elemName.equals("conjunction"))
			crit = buildConjunction(e);
		else if (elemName.equals("disjunction"))
			crit = buildDisjunction(e);
		
		return crit;
	}
	
	private ReactorExpression buildExpression(Element expElem)
			throws CriterionConstructionException {
		ReactorExpression exp = new ReactorExpression();
		
		Element type = expElem.getChild("type");
		if (type == null)
			throw new CriterionConstructionException("Expression is missing type");
		// The type text is matched exactly, with no trimming, so " gt" is rejected as an invalid
		// type.
		exp.setExpressionType(getExpressionType(type.getText()));
		
		Element propElem = expElem.getChild("property");
		if (propElem == null)
			throw new CriterionConstructionException("Expression is missing property name");
		exp.setProperty(propElem.getText());
		
		// The value's form depends on the property name, so parseExpressionObject reads the
		// property again; its presence has already been checked above.
		exp.setValue(parseExpressionObject(expElem));
		
		return exp;
	}
	
	private ReactorDisjunction buildDisjunction(Element disjElem)
		throws CriterionConstructionException{
		ReactorDisjunction disj = new ReactorDisjunction();
		Iterator iter = disjElem.getChildren().iterator();
		while (iter.hasNext()){
			Element critElem = (Element)iter.next();
			ReactorCriterion crit = build(critElem);
			disj.add(crit);
		}
		return disj;
	}
	
	private ReactorConjunction buildConjunction(Element conjElem)
		throws CriterionConstructionException{
		ReactorConjunction conj = new ReactorConjunction();
		Iterator iter = conjElem.getChildren().iterator();
		while (iter.hasNext()){
			Element critElem = (Element)iter.next();
			ReactorCriterion crit = build(critElem);
			conj.add(crit);
		}
		return conj;
	}
	
	/**
	 * Matching is case-sensitive, so "EQ" is rejected rather than read as eq.
	 */
	private int getExpressionType(String type) throws CriterionConstructionException {
		if (type.equals("gt"))
			return ReactorExpression.EXPRESSION_GT;
		else if (type.equals("ge"))
			return ReactorExpression.EXPRESSION_GE;
		else if (type.equals("eq"))
			return ReactorExpression.EXPRESSION_EQ;
		else if (type.equals("lt"))
			return ReactorExpression.EXPRESSION_LT;
		else if (type.equals("le"))
			return ReactorExpression.EXPRESSION_LE;
		else if (type.equals("like"))
			return ReactorExpression.EXPRESSION_LIKE;
		else
			throw new CriterionConstructionException("invalid expression type: " + type);
	}
	
	private Object parseExpressionObject(Element expElem)
		throws CriterionConstructionException{
		Element valueElem = expElem.getChild("value");
		if (valueElem == null)
			throw new CriterionConstructionException("Expression is missing value node");
		Element propElem = expElem.getChild("property");
		String property = propElem.getText();
		// For the process ACE property, the value element must hold at least one child element.
		// Only the first child is parsed as an ACE, and an ACE failure is rethrown wrapped in
		// CriterionConstructionException. Any other property keeps the raw, untrimmed text of
		// value as a String.
		if (property.equals(ReactorQueryProperties.PROCESS_ACE)){
			ACEBuilder builder = new ACEBuilder();
			ACE ace = null;
			try {
				ace = builder.build((Element)valueElem.getChildren().get(0));
			} catch (ACEConstructionException e){
				throw new CriterionConstructionException(e);
			}
			return ace;
		}else
			return valueElem.getText();
	}
}
