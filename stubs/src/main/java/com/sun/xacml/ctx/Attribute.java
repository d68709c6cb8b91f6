package com.sun.xacml.ctx;

import com.sun.xacml.attr.AttributeValue;

import java.net.URI;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: an attribute with its id, data type and value.
 */
public class Attribute {
	private final URI id;
	private final URI type;
	private final AttributeValue value;

	public Attribute(URI id, URI type, AttributeValue value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	public URI getId() {
		return id;
	}

	public URI getType() {
		return type;
	}

	public AttributeValue getValue() {
		return value;
	}
}
