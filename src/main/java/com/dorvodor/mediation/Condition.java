package com.dorvodor.mediation;

/**
 * Represents a condition that can be evaluated, and whose reaction to a
 * given <code>Change</code> can be determined.
 * @see ConditionalChange
 */
public interface Condition {

  /**
   * Evaluates whether or not the <code>Condition</code> is true.
   * @return <code>true</code> if the condition evaluates to true;
   * <code>false</code> if the condition evaluates to false.
   * @throws CanNotEvaluateConditionException thrown if the instance of
   * <code>Condition</code> does not have sufficient data to evaluate
   * the <code>Condition</code> to a result.
   */
  boolean isTrue() throws CanNotEvaluateConditionException;

  /**
   * Evaluates this <code>Condition</code> to see if a given change to an
   * object would transfer it to the state <code>true</code>.
   * @return <code>true</code> if applying the change to the object would
   * make this <code>Condition</code> true; <code>false</code> otherwise.
   * @throws CanNotEvaluateConditionException thrown if the instance of
   * <code>Condition</code> does not have sufficient data to evaluate
   * the <code>Condition</code> to a result.
   */
  boolean isMadeTrueBy(Change changeToEvaluate, Object changee) throws CanNotEvaluateConditionException;

  /**
   * Evaluates this <code>Condition</code> to see if a given change to an
   * object would transfer it to the state <code>false</code>.
   */
  boolean isMadeFalseBy(Change changeToEvaluate, Object changee) throws CanNotEvaluateConditionException;

}
