package com.sun.xacml;

import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: holds the finders of a PDP.
 */
public class PDPConfig {
	private final AttributeFinder attributeFinder;
	private final PolicyFinder policyFinder;
	private final Object resourceFinder;

	public PDPConfig(AttributeFinder attributeFinder, PolicyFinder policyFinder, Object resourceFinder) {
		this.attributeFinder = attributeFinder;
		this.policyFinder = policyFinder;
		this.resourceFinder = resourceFinder;
	}

	public PolicyFinder getPolicyFinder() {
		return policyFinder;
	}
}
