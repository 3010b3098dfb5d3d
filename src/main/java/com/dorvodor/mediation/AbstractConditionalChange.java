package com.dorvodor.mediation;

import java.io.Serializable;

/**
 * An abstract implementation of <code>ConditionalChange</code>.
 * A precondition guards the application of a resulting <code>Change</code>.
 * @see ConditionalChange
*/
public abstract class AbstractConditionalChange implements ConditionalChange, Serializable {
  protected Condition precondition;
  protected Change resultingChange;

  /**
   * Evaluates the precondition of this ConditionalChange.
   * @return <code>true</code> if the precondition is currently true.
   * @throws CanNotEvaluateConditionException thrown if the precondition is
   * null or can not be evaluated.
   */
  public boolean isApplicable() throws CanNotEvaluateConditionException {

    // A missing precondition is reported as an evaluation failure rather than being treated as
    // false.
    if (precondition == null) {
      throw new CanNotEvaluateConditionException("Can not evaluate a null condition");
    }

    return precondition.isTrue();

  }

  /**
   * Evaluates a given Change to see if applying it to a given object
   * "Makes Applicable" this ConditionalChange, i.e. causes the precondition
   * to become true.
   * @param triggeringChange the <code>Change</code> instance that is being
   * evaluated.
   * @param changee the object that the change is to be applied to.
   * @return <code>false</code> if either argument is null, otherwise whether
   * the precondition is made true by the change.
   */
  public boolean isMadeApplicableBy(Change triggeringChange, Object changee)
  throws CanNotEvaluateConditionException {

    if (precondition == null) {
      throw new CanNotEvaluateConditionException("Can not evaluate a null condition");
    }

    // Null arguments answer false only after the precondition check, so a null precondition still
    // throws.
    if (triggeringChange == null || changee == null) {
      return false;
    }

    return precondition.isMadeTrueBy(triggeringChange, changee);
  }

  /**
   * Evaluates a given Change to see if applying it to a given object
   * "Makes Inapplicable" this ConditionalChange, i.e. causes the precondition
   * to become false.
   * @param untriggeringChange the <code>Change</code> instance that is being
   * evaluated.
   * @param changee the object that the change is to be applied to.
   * @return <code>false</code> if either argument is null, otherwise whether
   * the precondition is made false by the change.
   */
  public boolean isMadeInapplicableBy(Change untriggeringChange, Object changee)
  throws CanNotEvaluateConditionException {

    if (precondition == null) {
      throw new CanNotEvaluateConditionException("Can not evaluate a null condition");
    }

    // Same order as in isMadeApplicableBy: a null precondition throws before null arguments return
    // false.
    if (untriggeringChange == null || changee == null) {
      return false;
    }

    return precondition.isMadeFalseBy(untriggeringChange, changee);
  }

  /**
   * Applies the resulting Change of this <code>ConditionalChange</code>
   * provided that its precondition is true.
   * @param o the Object to apply the resulting <code>Change</code> to.
   */
  public void applyTo(Object o) throws ChangeNotApplicableException {

    // Both null checks run before the precondition is evaluated, so the resulting change is never
    // applied with a missing part.
    if (precondition == null) {
      throw new ChangeNotApplicableException("Null change precondition");
    }

    if (resultingChange == null) {
      throw new ChangeNotApplicableException("Can not apply a null change");
    }

    // The exception from the resulting change passes through unchanged; only evaluation failures
    // are rewrapped.
    try {
      if (isApplicable()) {
        resultingChange.applyTo(o);
      }
      else {
        throw new ChangeNotApplicableException("conditional change precondition is false");
      }
    }
    catch (CanNotEvaluateConditionException ex) {
      // The original exception is not attached, so its message and stack trace are lost here.
      throw new ChangeNotApplicableException("could not evaluate conditional change precondition");
    }
  }


  /**
   * Returns a String representation of this <code>ConditionalChange</code>.
   * The string contains the String representation of the <code>Condition</code>
   * embedded in this <code>ConditionalChange</code> and the
   * <code>Change</code> object associated with this.
   */
  public String toString() {
    return "ConditionalChange[condition=" + precondition + ", resultingChange=" + resultingChange + "]";
  }



}
