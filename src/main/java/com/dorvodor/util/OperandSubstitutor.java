package com.dorvodor.util;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.client.NavigatorException;
import com.dorvodor.reactor.client.NavigatorProxy;
import com.dorvodor.reactor.processMediation.Operand;

import java.util.Iterator;
import java.util.Set;

/**
 * This class does a Process template-substitution.
 * To use it, instantiate it with an object implementing
 * the NavigatorProxy interface, and the template.
 *
 * Then call replaceOperands(), use hasTokens() to see whether
 * any tokens are left, and retrieve the result with getReplacedString.
 */
public class OperandSubstitutor {
    /** At some point, substitution must come to an end. */
    protected static final int MAX_RECURSION_DEPTH = 10;

    /** The contents to be modified, as a Template */
    protected Template template = null;

    /** The proxy used to retrieve the operands */
    protected NavigatorProxy navigator = null;

    /**
     * Instantiate the OperandSubstitutor with a proxy and a String containing
     * a template.
     */
    public OperandSubstitutor(NavigatorProxy proxy, String contents) {
        // The proxy is checked here so that replaceOperands never has to test it.
        if (proxy == null)
            throw new NullPointerException("OperandSubstitutor proxy must not be null");
        navigator = proxy;
        setContents(contents);
    }

    /**
     * Set the contents to be modified
     * @param contents the contents to be modified
     */
    public void setContents(String contents) {
        // A null template is treated as empty text, so hasTokens is then false at once.
        if (contents == null)
            template = new Template("");
        else
            template = new Template(contents);
    }

    /**
     * Replace every operand in the contents with its value, and
     * keep replacing tokens until all have been resolved.
     *
     * @return true if all the tokens were replaced, false
     *  if there was some token that was not replaced with a value.
     */
    public boolean replaceOperands() {
        return replaceOperands(1);
    }

    /**
     * Replace every operand in the contents with its value, and
     * recursively keep replacing tokens until all have been resolved
     * or the maximum number of recursions has been reached
     *
     * @param recursionDepth how deep we are recursing.
     * @return true if all the tokens were replaced, false
     *  if there was some token that was not replaced with a value.
     */
    protected boolean replaceOperands(int recursionDepth) {
        // Operand values may themselves contain tokens, and this limit stops substitution that
        // refers back to itself; past 10 rounds the result is false.
        if (recursionDepth > MAX_RECURSION_DEPTH)
            return false;

        boolean allFound = true;

        // loop over all the tokens
        Set labelPaths = template.keySet();
        // template.set is called on keys while iterating the key set, so Template must allow this
        // without a concurrent modification error.
        Iterator iter = labelPaths.iterator();
        while (iter.hasNext()) {
            String labelPath = (String)iter.next();
            LabelPath lp = navigator.getRelativeLabelPath(labelPath);
            Operand operand = null;
            try { // getOperand may throw NavigatorExceptions
                // A NavigatorException is treated like a missing operand: the token is left in
                // place and allFound becomes false.
                operand = navigator.getOperand(lp);
            } catch (NavigatorException e) {
            }

            if (operand == null) {
                allFound = false;
            } else {
                // change the token to the value of the operand
                String operandValue = operand.getText();
                // A null operand value becomes empty text, so the token is still counted as
                // resolved.
                if (operandValue == null)
                    operandValue = "";
                template.set(labelPath, operandValue);
            }
        }
        // recursively replace any operand values that are labels
        // for some other operand until they are all resolved
        if (allFound && hasTokens()) {
            return replaceOperands(recursionDepth+1);
        }
        return allFound;
    }

    /**
     * @return boolean true while there are tokens left in the template
     */
    public boolean hasTokens() {
        return !template.keySet().isEmpty();
    }

    /**
     * @return String the contents, with the replaced labels filled in
     */
    public String getReplacedString() {
        return this.template.toString();
    }
}
