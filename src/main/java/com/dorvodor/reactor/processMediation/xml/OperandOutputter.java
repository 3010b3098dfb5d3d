package com.dorvodor.reactor.processMediation.xml;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.xml.XMLObject;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Create an xml representation of an operand object.
 */
public class OperandOutputter extends ObjectOutputter {  
   
   public OperandOutputter() {
      super(); 
   }
   
   public OperandOutputter(int xmlVersion) {
      super(xmlVersion);
   }

   public OperandOutputter(boolean includeId) {
      super(includeId);
   }

   public OperandOutputter(int xmlVersion, boolean includeId) {
      super(xmlVersion,includeId);
   }
   
   public Document outputDocument(Operand operand) {
      Element e = outputElement(operand); 
      if (e == null) {
         // outputElement never returns null; it throws this Error on null input.
         throw new Error("null was passed to outputter");
      }
      return new Document(e);
   }

       
   public String outputString(Operand operand) {
      XMLObject xo = outputXMLObject(operand); 
      if (xo == null) {
         throw new Error("null was passed to outputter");
      }
      return xo.toString();
   }
   
   public XMLObject outputXMLObject(Operand operand) {
      Element e = outputElement(operand); 
      if (e == null) {
         throw new Error("null was passed to outputter");
      }
      return new XMLObject(e); 
   }
   
   /**
    * Return an element representing the given operand object.
    */
   public Element outputElement(Operand operand) {

      // Null input raises an Error, not an exception, so callers catching Exception will not see
      // it.
      if (operand == null) {
         throw new Error("null was passed to outputter");
      }

      Element operandEle = new Element("operand",ReactorNamespaces.OPERAND);
      
      // set scope value (visibility)
      operandEle.setAttribute("visible_in_entire_subtree",String.valueOf(operand.getScope()));
      
      // id element, if this is to be included
      if (includeId) {
         // Without includeId the reader needs a mapper to rebuild the id from the label path.
         operandEle.addContent(createId(operand.getId()));
      }

      // label
      operandEle.addContent(createLabel(operand.getLabel()));
      
      // description
      operandEle.addContent(createDescription(operand.getDescription()));

      // acl section
      operandEle.addContent(createACL(operand.getACL()));
      
      // operand value, left out when absent: an empty one is read back as the index value ""
      if (operand.getIndexValue() != null) {
         operandEle.addContent(createOperandValue(operand.getIndexValue()));
      }
      
      // large value
      operandEle.addContent(createLargeValue(operand.getLargeValue()));
  
      // associated process
      operandEle.addContent(createAssociatedProcess(operand.getProcess()));
     
      // metadata
      Element metadataEle = createMetadata(operand);
      operandEle.addContent(metadataEle);
      
      // attributes
      Element aEl = createAttributes(operand);
      operandEle.addContent(aEl); 
      
      return operandEle;
      
   }
    
   /**
    * Return an element representing 
    * <operand_value>
    *     <![CDATA[ <operandValue> ]]>
    * </operand_value>
    */
   protected Element createOperandValue(String value) {
      // operand value
      Element e = new Element("operand_value",ReactorNamespaces.OPERAND);
      if (value != null) {
         e.addContent(new CDATA(value));
      }
      return e;
   }

   /**
     * Return an element representing 
     * <large_value>
     *     <![CDATA[ <largeValue> ]]>
     * </large_value>
     */
    protected Element createLargeValue(String value) {
        // large value 
        Element e = new Element("large_value",ReactorNamespaces.OPERAND);
        if (value != null) {
            e.addContent(new CDATA(value));
        }
        return e;
    }

}
