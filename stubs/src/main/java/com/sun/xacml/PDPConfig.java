package com.sun.xacml;

import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: holds the policy finder of a PDP; the attribute and resource finders go unused.
 */
public class PDPConfig {
	private final PolicyFinder policyFinder;

	public PDPConfig(AttributeFinder attributeFinder, PolicyFinder policyFinder, Object resourceFinder) {
		this.policyFinder = policyFinder;
	}

	public PolicyFinder getPolicyFinder() {
		return policyFinder;
	}
}
