package com.lanbelor.saml.utils;

/**
 * Stand-in for the maker's XSPA constants, which no registry serves.
 */
public class XSPAConstants {

	public static final String SUBJECT = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
}
