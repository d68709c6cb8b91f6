package com.lanbelor.saml.signer;

/**
 * Stand-in for the maker's SAML exception, which no registry serves: any failure while building,
 * marshalling, unmarshalling or signing a SAML object.
 */
public class GeneralSAMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneralSAMLException(String message) {
		super(message);
	}

	public GeneralSAMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
