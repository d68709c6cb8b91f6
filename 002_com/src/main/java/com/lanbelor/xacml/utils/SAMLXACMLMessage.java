package com.lanbelor.xacml.utils;

/**
 * Common Interface between SAML XACML messages: Responses and Requests.
 *
 */
public interface SAMLXACMLMessage {}
