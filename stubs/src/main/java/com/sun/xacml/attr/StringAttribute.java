package com.sun.xacml.attr;

import java.net.URI;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: a string value.
 */
public class StringAttribute extends AttributeValue {
	private final String value;

	public StringAttribute(String value) {
		super(URI.create("http://www.w3.org/2001/XMLSchema#string"));
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
