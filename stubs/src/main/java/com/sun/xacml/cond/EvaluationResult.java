package com.sun.xacml.cond;

import com.sun.xacml.attr.AttributeValue;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: the value an evaluation gives.
 */
public class EvaluationResult {
	private final AttributeValue value;

	public EvaluationResult(AttributeValue value) {
		this.value = value;
	}

	public AttributeValue getAttributeValue() {
		return value;
	}
}
