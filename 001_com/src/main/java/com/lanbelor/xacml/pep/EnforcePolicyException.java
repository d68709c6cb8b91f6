package com.lanbelor.xacml.pep;

/**
 * Thrown by EnforcePolicy.decide when a policy or request can't be read or evaluated.
 */
public class EnforcePolicyException extends PolicyEnforcementException {

	private static final long serialVersionUID = 1L;

	public EnforcePolicyException(String message) {
		super(message);
	}

	public EnforcePolicyException(Throwable cause) {
		super(cause);
	}
}
