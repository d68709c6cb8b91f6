package com.sun.xacml;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: a policy or request that can't be read.
 */
public class ParsingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
