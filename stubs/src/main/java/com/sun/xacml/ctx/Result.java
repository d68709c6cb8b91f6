package com.sun.xacml.ctx;

import java.util.Set;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: one decision with its obligations.
 */
public class Result {

	public static final int DECISION_PERMIT = 0;
	public static final int DECISION_DENY = 1;
	public static final int DECISION_INDETERMINATE = 2;
	public static final int DECISION_NOT_APPLICABLE = 3;

	private final int decision;
	private final Set obligations;

	public Result(int decision, Set obligations) {
		this.decision = decision;
		this.obligations = obligations;
	}

	public int getDecision() {
		return decision;
	}

	public Set getObligations() {
		return obligations;
	}
}
