/*
 * Marks a conjunction of criteria; two are equal only when both are ReactorConjunction instances
 * holding equal criteria lists.
 */
package com.dorvodor.reactor.client.query;

public class ReactorConjunction extends ReactorJunction {

	public static final String CONJUNCTION = "conjunction";

    // Overridden method

	public boolean equals(Object obj) {

		if (obj == null) {

			return false;
		}

		if (!(obj instanceof ReactorConjunction)) {

			return false;
		}

		ReactorConjunction other = (ReactorConjunction) obj;

		// List equality is order-sensitive, so the same criteria added in another order compare
		// unequal.
		if (other.expressions.equals(expressions)) {

			return true;
		}

		return false;
	}
}
