package com.sun.xacml.support.finder;

import java.util.ArrayList;
import java.util.List;

import org.herasaf.xacml.core.policy.Evaluatable;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: keeps the policies it is given.
 */
public class BasicPolicyFinderModule {
	private final List<Evaluatable> policies = new ArrayList<Evaluatable>();

	public boolean addPolicy(Evaluatable policy) {
		return policies.add(policy);
	}

	public List<Evaluatable> getPolicies() {
		return policies;
	}
}
