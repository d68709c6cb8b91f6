package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;

import org.w3c.dom.Node;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: a module that finds attribute values for the engine; by default it supports no selectors
 * and finds nothing.
 */
public abstract class AttributeFinderModule {

	public boolean isSelectorSupported() {
		return false;
	}

	public EvaluationResult findAttribute(String path, Node namespaceNode, URI type, EvaluationCtx context, String xpathVersion) {
		return new EvaluationResult(BagAttribute.createEmptyBag(type));
	}
}
