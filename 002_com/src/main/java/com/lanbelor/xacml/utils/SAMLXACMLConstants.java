/*
 * Holds fixed string values shared by the XACML message utilities; it contains no logic.
 */
package com.lanbelor.xacml.utils;

public class SAMLXACMLConstants {
	
	public static final String QUERY_ACTION = "PolicyQuery";
	public static final String SAML20_ACTION = "http://www.oasis-open.org/committees/security";
	public static final String SER_ACTION = "urn:iti:2014:ser:XACMLAuthorizationDecisionQueryRequest";

}
