package com.sun.xacml.finder.impl;

import com.sun.xacml.finder.AttributeFinderModule;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: the AttributeSelector module that the PEP registers; the stand-in's PDP hands evaluation to herasaf, which does not evaluate AttributeSelectors.
 */
public class SelectorModule extends AttributeFinderModule {
}
