package com.sun.xacml;

import java.net.URI;
import java.util.List;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: an obligation of a result, with its assignments (ctx.Attribute).
 */
public class Obligation {
	private final URI id;
	private final int fulfillOn;
	private final List assignments;

	public Obligation(URI id, int fulfillOn, List assignments) {
		this.id = id;
		this.fulfillOn = fulfillOn;
		this.assignments = assignments;
	}

	public URI getId() {
		return id;
	}

	/**
	 * @return the decision code (Result.DECISION_PERMIT or DECISION_DENY) it is fulfilled on
	 */
	public int getFulfillOn() {
		return fulfillOn;
	}

	public List getAssignments() {
		return assignments;
	}
}
