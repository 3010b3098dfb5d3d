package com.dorvodor.reactor.client.query;

/**
 * Common base for single expressions and junctions, so junctions can nest either kind.
 */
public abstract class ReactorCriterion {

	// Empty public constructor

	public ReactorCriterion() {
	}
}
