/*
 * Marks a disjunction of criteria; a conjunction with the same criteria never equals it, because
 * the type check comes first.
 */
package com.dorvodor.reactor.client.query;

public class ReactorDisjunction extends ReactorJunction {

	public static final String DISJUNCTION = "disjunction";

    // Overridden method

	public boolean equals(Object obj) {

		if (obj == null) {

			return false;
		}

		if (!(obj instanceof ReactorDisjunction)) {

			return false;
		}

		ReactorDisjunction other = (ReactorDisjunction) obj;

		// Order matters here too, as the list compares element by element.
		if (other.expressions.equals(expressions)) {

			return true;
		}

		return false;
	}
}
