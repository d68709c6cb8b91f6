package com.sun.xacml.finder;

import java.util.Set;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: holds the policy finder modules.
 */
public class PolicyFinder {
	private Set modules;

	public void setModules(Set modules) {
		this.modules = modules;
	}

	public Set getModules() {
		return modules;
	}
}
