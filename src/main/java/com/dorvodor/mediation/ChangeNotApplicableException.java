package com.dorvodor.mediation;

/**
 * Exception that indicates that a <code>Change</code> instance cannot be
 * applied.
 * @see Change
 */
public class ChangeNotApplicableException extends Exception {

  /**
   * Constructs a new <code>ChangeNotApplicableException</code>.
   */
  public ChangeNotApplicableException() {
    // Thrown by applyTo when the precondition is false, cannot be evaluated, or either part is
    // missing.
    super();
  }

  /**
   * Constructs a new <code>ChangeNotApplicableException</code> with a
   * specified detail message.
   * @param detailMessage the detail messages for
   * <code>ChangeNotApplicableException</code>.
   */
  public ChangeNotApplicableException(String detailMessage) {
    super(detailMessage);
  }


}
