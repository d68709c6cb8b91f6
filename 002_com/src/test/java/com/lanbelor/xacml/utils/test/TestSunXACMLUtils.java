/*
 * Builds an XUA assertion with five XSPA subject attributes and round-trips it through XML. It
 * then checks that SunXACMLUtils builds a Subject carrying each token value plus the country code
 * passed in. It also checks an Action holding the given action-id and an Environment in the XACML
 * 2.0 context namespace.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.xacml.utils.SunXACMLUtils;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSStringBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the parts of an XACML request from an XUA assertion carrying the XSPA attributes.
 */
public class TestSunXACMLUtils {

	/**
	 * bootstrap fills OpenSAML's configuration and builder factory, which createToken needs, so it
	 * runs once before any test.
	 */
	@BeforeClass
	public static void bootstrap() throws Exception {
		DefaultBootstrap.bootstrap();
	}

	@Test
	public void testCreateSubjectActionAndEnv() throws Exception {
		Assertion token = createToken();
		// The same empty document is passed to all three builders.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		// With a null purpose of use, the subject keeps the token's value, TREATMENT; AT comes
		// back as its own country code attribute.
		Element subject = SunXACMLUtils.createSubjectFromToken(token, null, doc, "AT");
		Assert.assertEquals("AT", value(subject, "urn:epsos:ncp-b:countrycode"));
		Assert.assertEquals("Dr. House", value(subject, XSPAConstants.SUBJECT));
		Assert.assertEquals("Hospital", value(subject, "urn:oasis:names:tc:xspa:1.0:subject:organization"));
		Assert.assertEquals("urn:oid:1.2.3", value(subject, "urn:oasis:names:tc:xspa:1.0:subject:organization-id"));
		Assert.assertEquals("physician", value(subject, "urn:oasis:names:tc:xacml:2.0:subject:role"));
		Assert.assertEquals("TREATMENT", value(subject, "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse"));
		// A purpose of use that is passed wins over the token's
		subject = SunXACMLUtils.createSubjectFromToken(token, "EMERGENCY", doc, "AT");
		Assert.assertEquals("EMERGENCY", value(subject, "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse"));

		// The value is passed with its attribute id and data type, and is found back under that id
		// inside the Action.
		Element action = SunXACMLUtils.createAction("read", "urn:oasis:names:tc:xacml:1.0:action:action-id",
				"http://www.w3.org/2001/XMLSchema#string", doc);
		Assert.assertEquals("Action", action.getLocalName());
		Assert.assertEquals("read", value(action, "urn:oasis:names:tc:xacml:1.0:action:action-id"));

		Element env = SunXACMLUtils.createEnv(doc);
		Assert.assertEquals("urn:oasis:names:tc:xacml:2.0:context:schema:os", env.getNamespaceURI());
		Assert.assertEquals("Environment", env.getLocalName());
	}

	/**
	 * @return the value of the Attribute with the given id, failing when there is none
	 */
	private static String value(Element parent, String id) {
		// Searches every descendant in the XACML 2.0 context namespace and returns all text below
		// the first Attribute whose id matches.
		NodeList attributes = parent.getElementsByTagNameNS("urn:oasis:names:tc:xacml:2.0:context:schema:os", "Attribute");
		for (int i = 0; i < attributes.getLength(); i++) {
			Element attribute = (Element) attributes.item(i);
			if (id.equals(attribute.getAttribute("AttributeId"))) {
				return attribute.getTextContent();
			}
		}
		throw new AssertionError("No attribute " + id);
	}

	private static Assertion createToken() throws GeneralSAMLException {
		// createAssertion gives the base token, to which the attribute statement built below is
		// added.
		Assertion token = new XUASignedTokenIssuer(new ArchiveLogMessage(new Action("A"), "A")).createAssertion();
		AttributeStatement statement = SAML2Utils.buildObject(AttributeStatement.DEFAULT_ELEMENT_NAME);
		String[][] values = { { XSPAConstants.SUBJECT, "Dr. House" },
				{ "urn:oasis:names:tc:xspa:1.0:subject:organization", "Hospital" },
				{ "urn:oasis:names:tc:xspa:1.0:subject:organization-id", "urn:oid:1.2.3" },
				{ "urn:oasis:names:tc:xacml:2.0:subject:role", "physician" },
				{ "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse", "TREATMENT" } };
		// The typed builder from the bootstrapped factory makes each value an AttributeValue
		// element of schema type xs:string.
		XSStringBuilder stringBuilder = (XSStringBuilder) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME);
		// One Attribute is made per pair, named by the first entry and holding the second as its
		// only value.
		for (String[] value : values) {
			Attribute attribute = SAML2Utils.buildObject(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName(value[0]);
			XSString text = stringBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			text.setValue(value[1]);
			attribute.getAttributeValues().add(text);
			statement.getAttributes().add(attribute);
		}
		token.getAttributeStatements().add(statement);
		// Read back from XML, as a token arrives
		return (Assertion) SAML2Utils.fromElement(SAML2Utils.toElement(token));
	}
}
