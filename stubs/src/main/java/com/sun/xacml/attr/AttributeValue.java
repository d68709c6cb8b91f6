package com.sun.xacml.attr;

import java.net.URI;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: an attribute value of a data type.
 */
public abstract class AttributeValue {
	private final URI type;

	protected AttributeValue(URI type) {
		this.type = type;
	}

	public URI getType() {
		return type;
	}
}
