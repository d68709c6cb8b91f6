package com.sun.xacml.finder.impl;

import com.sun.xacml.finder.AttributeFinderModule;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: the module for the current date and time, which herasaf supplies itself.
 */
public class CurrentEnvModule extends AttributeFinderModule {
}
