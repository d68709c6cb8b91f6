package com.sun.xacml.finder;

import java.util.List;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: holds the attribute finder modules.
 */
public class AttributeFinder {
	private List modules;

	public void setModules(List modules) {
		this.modules = modules;
	}
}
