package com.sun.xacml;

import org.w3c.dom.Node;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: the context of one evaluation, which the engine hands to its attribute finder modules.
 */
public interface EvaluationCtx {

	Node getRequestRoot();
}
