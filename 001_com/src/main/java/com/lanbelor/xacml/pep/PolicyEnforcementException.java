/*
 * Checked exception whose four constructors pass their message and cause straight to Exception,
 * matching the standard constructor set.
 */
package com.lanbelor.xacml.pep;

public class PolicyEnforcementException extends Exception {

	private static final long serialVersionUID = 4019257040678483715L;

	public PolicyEnforcementException() {
		super();
	}

	public PolicyEnforcementException(String message) {
		super(message);
	}

	public PolicyEnforcementException(Throwable cause) {
		super(cause);
	}

	public PolicyEnforcementException(String message, Throwable cause) {
		super(message, cause);
	}
}
