package com.dorvodor.mediation;

/**
 * A <code>Change</code> whose application depends on a precondition.
 * Being implementations of the <code>Change</code> interface,
 * <code>ConditionalChange</code>s can be used anywhere a <code>Change</code>
 * object can be used.
 */
public interface ConditionalChange extends Change {

  /**
   * Evaluates whether this <code>ConditionalChange</code> can currently be
   * applied.
   * @return <code>true</code> if it is applicable, <code>false</code>
   *         otherwise.
   */
  boolean isApplicable() throws CanNotEvaluateConditionException;

  /**
   * Evaluates a given change as it applies to this <code>ConditionalChange</code>
   * object to determine whether or not this <code>ConditionalChange</code> becomes
   * applicable as a result of applying <code>changeToEvaluate</code> to
   * <code>changee</code>.
   * @param changeToEvaluate The change that will be applied to the <code>changee</code>
   *                         object.
   * @param changee The object which will be changed as a result of applying
   *        <code>changeToEvaluate</code> to it.
   * @return <code>true</code> if this becomes applicable after the change
   *         has been applied. <code>false</code> otherwise.
   */
  boolean isMadeApplicableBy(Change changeToEvaluate, Object changee)
  throws CanNotEvaluateConditionException;

  /**
   * Evaluates a given change as it applies to this <code>ConditionalChange</code>
   * object to determine whether or not this <code>ConditionalChange</code> becomes
   * inapplicable as a result of the supplied <code>changeToEvaluate</code>.
   * @return <code>true</code> if this will be inapplicable after the
   *         change has been applied. <code>false</code> otherwise.
   */
  boolean isMadeInapplicableBy(Change changeToEvaluate, Object changee)
  throws CanNotEvaluateConditionException;

}
