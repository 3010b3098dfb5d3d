package com.dorvodor.reactor.client.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups criteria in insertion order; subclasses decide how they are combined and compare this
 * list for equality.
 */
public abstract class ReactorJunction extends ReactorCriterion {

	// Protected member variables

	protected List expressions = new ArrayList ();

	public void add (ReactorCriterion crit) {

		// Duplicates and nested junctions are kept as given; no null check is made.
		expressions.add (crit);
	}

	/**
	 * Returns the live list, so changes by the caller alter this junction.
	 */
	public List getCriteria() {

		return expressions;
	}

	/**
	 * Equal junctions hold equal criteria lists, so the list's hash is theirs.
	 */
	public int hashCode() {

		return expressions.hashCode();
	}
}
