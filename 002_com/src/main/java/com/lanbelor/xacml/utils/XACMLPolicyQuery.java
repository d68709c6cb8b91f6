/*
 * Builds a bare XACMLPolicyQuery holding only a random underscore-prefixed ID and SAML version
 * 2.0. No issuer, issue time, destination or policy selectors are set, so callers fill those in on
 * the returned object. The builder factory is captured once from OpenSAML's global configuration
 * in the constructor.
 */
package com.lanbelor.xacml.utils;

import java.util.UUID;

import org.opensaml.Configuration;
import org.opensaml.common.SAMLVersion;
import org.opensaml.xacml.profile.saml.XACMLPolicyQueryType;
import org.opensaml.xacml.profile.saml.impl.XACMLPolicyQueryTypeImplBuilder;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;

public class XACMLPolicyQuery {
	private XMLObjectBuilderFactory builderFactory;

	public XACMLPolicyQuery(){
			builderFactory = Configuration.getBuilderFactory();
	}
		
	public XACMLPolicyQueryType createPolicyQuery() throws ConfigurationException {

		XACMLPolicyQueryTypeImplBuilder xacmlPolicyTypeQueryBuilder = (XACMLPolicyQueryTypeImplBuilder) builderFactory
				.getBuilder(XACMLPolicyQueryType.DEFAULT_ELEMENT_NAME_XACML20);

		XACMLPolicyQueryType xacmlQuery = xacmlPolicyTypeQueryBuilder
				.buildObject(
						"urn:oasis:names:tc:xacml:2.0:profile:saml2.0:v2:schema:protocol",
						"XACMLPolicyQuery", "xacml-samlp");

		UUID uuid = UUID.randomUUID();
		xacmlQuery.setID("_" + uuid.toString());
		xacmlQuery.setVersion(SAMLVersion.VERSION_20);

		
		return xacmlQuery;

	}
}
