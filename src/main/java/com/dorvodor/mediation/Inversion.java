package com.dorvodor.mediation;

import java.io.Serializable;

/**
 * Represents a "inversion", or logical NOT, for the value of a condition.
 */
public class Inversion implements Condition, Serializable {

  /**
   * May be null; isTrue then throws, while the isMadeTrueBy and isMadeFalseBy checks answer false.
   */
  protected Condition conditionToInvert;

  private Inversion() {
    // Don't allow outside callers to invoke.
  }

  public Inversion(Condition conditionToInvert) {
    this.conditionToInvert = conditionToInvert;
  }

  /**
   * Obtains the condition that this <code>Inversion</code> "inverts".
   * @return the condition that is inverted by this inversion instance.
   */
  public Condition getCondition() {
    return this.conditionToInvert;
  }

  /**
   * Determines whether or not this <code>Inversion</code> is true, i.e.
   * whether the inverted <code>Condition</code> is false.
   * @throws CanNotEvaluateConditionException if the inverted condition is
   * null or can not be evaluated.
   */
  public boolean isTrue() throws CanNotEvaluateConditionException {

    if (conditionToInvert == null) {
      throw new CanNotEvaluateConditionException("Inversion of null is undefined");
    }

    return !conditionToInvert.isTrue();
  }

  /**
   * Determines whether a given <code>Change</code> to a <code>Changee</code>
   * would make this Inversion true, which is the case when it makes the
   * wrapped <code>Condition</code> false.
   * @throws CanNotEvaluateConditionException if the wrapped condition can
   * not be evaluated.
   */
  public boolean isMadeTrueBy(Change c, Object o) throws CanNotEvaluateConditionException {

    if (conditionToInvert == null) {
      return false;
    }

    // The roles swap: becoming true here means the wrapped condition becoming false.
    return conditionToInvert.isMadeFalseBy(c, o);
  }

  /**
   * Determines whether a given change would make this Inversion false, which
   * is the case when it makes the wrapped <code>Condition</code> true.
   */
  public boolean isMadeFalseBy(Change c, Object o) throws CanNotEvaluateConditionException {

    if (conditionToInvert == null) {
      return false;
    }

    // Becoming false here means the wrapped condition becoming true.
    return conditionToInvert.isMadeTrueBy(c, o);
  }

  /**
   * Obtains a String representation of this <code>Inversion</code>
   * @return a String representing this <code>Inversion</code>.
   */
  public String toString() {
    return "Inversion[condition=" + conditionToInvert + "]";
  }


}
