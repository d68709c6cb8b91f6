package com.sun.xacml.finder.impl;

import com.sun.xacml.finder.AttributeFinderModule;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: the module for AttributeSelectors, which herasaf evaluates itself.
 */
public class SelectorModule extends AttributeFinderModule {
}
