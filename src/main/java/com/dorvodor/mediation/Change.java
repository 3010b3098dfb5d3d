package com.dorvodor.mediation;

/**
 * A <code>Change</code> represents a change that can be applied to an object.
 * @see ConditionalChange
 * @see Condition
 */
public interface Change {

  /**
   * Applies the <code>Change</code> implementation to the object.
   * @param o the object that this <code>Change</code> instance should be
   * applied to.
   */
  void applyTo(Object o) throws ChangeNotApplicableException;

}
