package com.sun.xacml.finder;

import java.util.List;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: takes the attribute finder modules, which the stand-in's PDP does not use.
 */
public class AttributeFinder {
	public void setModules(List modules) {
	}
}
