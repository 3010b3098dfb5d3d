package com.dorvodor.mediation;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a "conjunction", or logical AND, for a set of conditions. For
 * reference, take a set of conditions C consisting of subconditions C1, C2,
 * and C3. The representation of that C would be
 * <code>true == C1 && true == C2 && true == C3</code>
 * or alternatively,
 * <code>NOT(false == C1 || false == C2 || false == C3)</code>.
 */
public class Conjunction implements Condition, Serializable {

  /**
   * Elements are checked to be Conditions only when evaluated; an empty set evaluates as true.
   */
  protected Set conditions;

  private Conjunction() {
    // Don't allow outside callers to invoke.
  }

  public Conjunction(Set conditions) {
    this.conditions = conditions;
  }

  /**
   * Obtains the conditions
   * @return a set that represents the conditions that comprise this
   * conjunction.
   */
  public Set getConditions() {
    return this.conditions;
  }

  /**
   * Determines whether or not this <code>Conjunction</code> is true, i.e.
   * whether all of its <code>Condition</code>s are true.
   * @throws CanNotEvaluateConditionException if the set is null, contains an
   * object that is not a Condition, or any Condition can not be evaluated.
   */
  public boolean isTrue() throws CanNotEvaluateConditionException {

    if (conditions == null) {
      throw new CanNotEvaluateConditionException("Conjunction of null is undefined");
    }

    // Evaluation stops at the first false condition, so later entries, including non-Conditions,
    // may never be checked.
    for (Iterator i = conditions.iterator(); i.hasNext();) {
      Object obj = i.next();

      if (!(obj instanceof Condition)) {
        throw new CanNotEvaluateConditionException("The Set contains an object that is not a Condition: " + obj);
      }

      if (!((Condition)obj).isTrue()) {
        return false;
      }

    }

    return true;
  }

  /**
   * Determines whether a given <code>Change</code> to a <code>Changee</code>
   * would make this Conjunction true.
   * <ol>
   * <li>If <code>this.isTrue() == true</code> the change can not make it
   *     become true, so <code>false</code> is returned.</li>
   * <li>Otherwise <code>true</code> is returned if every component
   *     <code>Condition</code> is either already true or is made true by
   *     the change.</li>
   * </ol>
   * @throws CanNotEvaluateConditionException if the value of any of the
   * Condition instances contained in the Set can not be evaluated or inspected.
   */
  public boolean isMadeTrueBy(Change c, Object o) throws CanNotEvaluateConditionException {

    // Unlike isTrue, a null set answers false here instead of throwing.
    if (conditions == null) {
      return false;
    }

    // Already true: the change can not make it become true.
    if (this.isTrue()) {
      return false;
    }

    for (Iterator i = conditions.iterator(); i.hasNext();) {
      Object obj = i.next();

      if (!(obj instanceof Condition)) {
        throw new CanNotEvaluateConditionException("The Set contains an object that is not a Condition: " + obj);
      }

      Condition cond = (Condition) obj;

      // Every component must end up true: already true, or made true by the change. One that stays
      // false keeps the whole false.
      if (!cond.isTrue() && !cond.isMadeTrueBy(c, o)) {
        return false;
      }

    }

    return true;
  }

  /**
   * Determines whether or not a change makes this conjunction false. If the
   * conjunction is already false, there is no way it can be made false with
   * a change; otherwise it is made false if any component is made false.
   */
  public boolean isMadeFalseBy(Change c, Object o) throws CanNotEvaluateConditionException {

    if (conditions == null) {
      return false;
    }

    // Already false: the change can not make it become false.
    if (!this.isTrue()) {
      return false;
    }

    for (Iterator i = conditions.iterator(); i.hasNext();) {
      Object obj = i.next();

      if (!(obj instanceof Condition)) {
        throw new CanNotEvaluateConditionException("The Set contains an object that is not a Condition: " + obj);
      }

      if (((Condition)obj).isMadeFalseBy(c, o)) {
        return true;
      }

    }

    return false;
  }

  /**
   * Obtains a String representation of this <code>Conjunction</code>
   * @return a String representing this <code>Conjunction</code>.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    // Throws NullPointerException when the set is null.
    for (Iterator i = conditions.iterator(); i.hasNext();) {

      if (buf.length() != 0) {
        buf.append(", ");
      }

      buf.append(i.next());

    }

    return "Conjunction[" + buf + "]";
  }


}
