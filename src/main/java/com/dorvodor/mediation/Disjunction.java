package com.dorvodor.mediation;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a "disjunction", or logical OR, for a set of conditions. For
 * reference, take a set of conditions C consisting of subconditions C1, C2,
 * and C3. The representation of that C would be
 * <code>true == C1 || true == C2 || true == C3</code>
 * or alternatively,
 * <code>NOT(false == C1 && false == C2 && false == C3)</code>.
 */
public class Disjunction implements Condition, Serializable {

  /**
   * Elements are checked to be Conditions only when evaluated; an empty set evaluates as false.
   */
  protected Set conditions;

  private Disjunction() {
    // Don't allow outside callers to invoke.
  }

  public Disjunction(Set conditions) {
    this.conditions = conditions;
  }

  /**
   * Obtains the conditions
   * @return a set that represents the conditions that comprise this
   * disjunction.
   */
  public Set getConditions() {
    return this.conditions;
  }

  /**
   * Determines whether or not this <code>Disjunction</code> is true, i.e.
   * whether at least one of its <code>Condition</code>s is true.
   * @throws CanNotEvaluateConditionException if the set is null, contains an
   * object that is not a Condition, or any Condition can not be evaluated.
   */
  public boolean isTrue() throws CanNotEvaluateConditionException {

    if (conditions == null) {
      throw new CanNotEvaluateConditionException("Disjunction of null is undefined");
    }

    // Evaluation stops at the first true condition, so later entries may never be checked.
    for (Iterator i = conditions.iterator(); i.hasNext();) {
      Object o = i.next();
      if (!(o instanceof Condition)) {
        throw new CanNotEvaluateConditionException("The Set contains an object that is not a Condition: " + o);
      }

      // If at least one of its components is true,
      // return true;
      if (((Condition)o).isTrue()) {
        return true;
      }

    }

    return false;
  }

  /**
   * Determines whether a given <code>Change</code> to a <code>Changee</code>
   * would make this Disjunction true.
   * <ol>
   * <li>If <code>this.isTrue() == true</code> the change can not make it
   *     become true, so <code>false</code> is returned.</li>
   * <li>Otherwise <code>true</code> is returned if at least one component
   *     <code>Condition</code> is made true by the change.</li>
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

      // The disjunction is false before the change, so one component made true is enough.
      if (((Condition)obj).isMadeTrueBy(c, o)) {
        return true;
      }

    }

    return false;
  }

  /**
   * Determines whether or not a change makes this disjunction false. If the
   * disjunction is already false, there is no way it can be made false with
   * a change; otherwise it is made false if every component that is true is
   * made false.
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

      Condition cond = (Condition)obj;

      // Components that are already false are skipped; each true one must be made false for the
      // whole to become false.
      if (cond.isTrue() && !cond.isMadeFalseBy(c, o)) {
        return false;
      }

    }

    return true;
  }

  /**
   * Obtains a String representation of this <code>Disjunction</code>
   * @return a String representing this <code>Disjunction</code>.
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

    return "Disjunction[" + buf + "]";
  }


}
