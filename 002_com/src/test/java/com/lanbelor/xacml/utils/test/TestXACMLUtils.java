/*
 * Runs the XACML utilities against OpenSAML 2, which the bootstrap method sets up once for the
 * class before any test builds or parses a SAML object. Test documents are read from testData
 * through the inherited getInputStream and turned into root elements by read. Each test feeds
 * those elements, or an RSA key pair and self-signed certificate made on the spot, into one
 * utility and checks what comes back or what it throws. Every utility under test gets the same log
 * message object.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.junit.TestTools;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.xacml.utils.PolicyUtils;
import com.lanbelor.xacml.utils.SAMLXACMLUtils;
import com.lanbelor.xacml.utils.XACMLAuthorizationQueryCreator;
import com.lanbelor.xacml.utils.XACMLAuthorizationResponse;
import com.lanbelor.xacml.utils.XACMLPolicyQuery;
import com.lanbelor.xacml.utils.XACMLPolicyStatement;
import com.lanbelor.xacml.utils.XACMLUtilsException;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Response;
import org.opensaml.xacml.profile.saml.XACMLAuthzDecisionQueryType;
import org.opensaml.xacml.profile.saml.XACMLPolicyQueryType;
import org.opensaml.xacml.profile.saml.XACMLPolicyStatementType;
import org.w3c.dom.Element;

/**
 * Tests of the XACML utilities: policies of a statement by type, the policy of a signed policy assertion, unsigned
 * authorization and policy queries, the response's signature and status errors, and processing that refuses an assertion.
 */
public class TestXACMLUtils extends TestTools {
	/**
	 * One log message shared by every utility built in these tests; no test looks at what is
	 * logged into it.
	 */
	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("A"), "A");

	@BeforeClass
	public static void bootstrap() throws Exception {
		// Registers OpenSAML's default builders, marshallers and unmarshallers, which every later
		// build, marshal or unmarshal of a SAML object needs.
		DefaultBootstrap.bootstrap();
	}

	/**
	 * Parses the named file under testData and returns its root element, so tests work with the
	 * policy or response element directly.
	 */
	private Element read(String name) throws Exception {
		return new XmlReader().read(getInputStream("testData/" + name)).getDocumentElement();
	}

	@Test
	public void testGetPoliciesByType() throws Exception {
		XACMLPolicyStatementType statement = new XACMLPolicyStatement(log)
				.createPolicyStatement(new Element[] { read("pol1.xml"), read("polpermit.xml"), read("poldeny.xml") });
		// The assertions expect pol1.xml to be the only Policy and polpermit.xml and poldeny.xml
		// to be the two PolicySets, kept in input order, so index 1 is the deny set.
		Element[] policies = PolicyUtils.getPolicies(statement, PolicyUtils.IDENTIFIER_TYPE.POLICY);
		Assert.assertEquals(1, policies.length);
		Assert.assertEquals("urn:policy:1", policies[0].getAttribute("PolicyId"));
		Element[] policySets = PolicyUtils.getPolicies(statement, PolicyUtils.IDENTIFIER_TYPE.POLICY_SET);
		Assert.assertEquals(2, policySets.length);
		Assert.assertEquals("urn:policyset:deny", policySets[1].getAttribute("PolicySetId"));
	}

	@Test
	public void testGetPolicyOfSignedAssertion() throws Exception {
		KeyPair kp = X509CertificateCreator.generateRSAKeyPair(1024);
		// Both validity dates are the current time; the certificate supplies the signer's identity
		// here, and this test never checks its validity window.
		X509Certificate cert = new X509CertificateCreator().generateSelfSignedCertificate("CN=Tester", new Date(), new Date(), kp);
		Element assertion = new XACMLPolicyStatement(log).createSignedXACMLPolicyAssertion(new Element[] { read("polpermit.xml") },
				cert, kp.getPrivate(), "issuer", "polrepUri", 5);
		// getPolicy has to dig through the signed assertion down to the one PolicySet that came
		// from polpermit.xml.
		Element policySet = XACMLPolicyStatement.getPolicy(assertion);
		Assert.assertEquals("PolicySet", policySet.getLocalName());
		Assert.assertEquals("urn:policyset:permit", policySet.getAttribute("PolicySetId"));
	}

	@Test
	public void testCreateUnsignedQuery() throws Exception {
		XACMLAuthorizationQueryCreator creator = new XACMLAuthorizationQueryCreator(log);
		creator.setDestination("urn:pdp");
		creator.setPolicies(new Element[] { read("pol1.xml") });
		String request = "<Request xmlns=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\"><Subject/><Resource/><Action/><Environment/></Request>";
		// A minimal XACML 2.0 context Request with empty Subject, Resource, Action and
		// Environment, set before createQuery so the query carries it, as the last assertion
		// checks.
		creator.createRequest(new XmlReader().read(request.getBytes("UTF-8")).getDocumentElement());
		Element query = creator.createQuery();
		// Unmarshalling the query back proves it is a well-formed XACMLAuthzDecisionQuery with no
		// signature. It must also carry the id the creator kept in queryId and the destination
		// given above.
		XACMLAuthzDecisionQueryType parsed = (XACMLAuthzDecisionQueryType) SAML2Utils.fromElement(query);
		Assert.assertNull(parsed.getSignature());
		Assert.assertEquals(creator.queryId, parsed.getID());
		Assert.assertEquals("urn:pdp", parsed.getDestination());
		Assert.assertEquals(1, parsed.getPolicies().size());
		Assert.assertNotNull(parsed.getRequest());
	}

	@Test
	public void testCreatePolicyQuery() throws Exception {
		XACMLPolicyQueryType query = new XACMLPolicyQuery().createPolicyQuery();
		// An xs:ID may not start with a digit, so a leading underscore keeps the generated ID
		// valid whatever follows it.
		Assert.assertTrue(query.getID().startsWith("_"));
		Assert.assertEquals(SAMLVersion.VERSION_20, query.getVersion());
		Element element = SAML2Utils.toElement(query);
		// Marshalled, the query must be in the v2 protocol namespace of the XACML 2.0 SAML
		// profile.
		Assert.assertEquals("urn:oasis:names:tc:xacml:2.0:profile:saml2.0:v2:schema:protocol", element.getNamespaceURI());
	}

	@Test
	public void testResponseErrorPaths() throws Exception {
		// Borrows the response builder of another test class; per the checks below, true gives a
		// signed response and false one with a non-success status.
		TestXACMLAuthorizationResponse responses = new TestXACMLAuthorizationResponse();
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		// A signature checked against another certificate fails
		KeyPair other = X509CertificateCreator.generateRSAKeyPair(1024);
		// A fresh key pair unrelated to the response's signer, so checking the signature against
		// this certificate alone must throw XACMLUtilsException.
		X509Certificate otherCert = new X509CertificateCreator().generateSelfSignedCertificate("CN=Other", new Date(), new Date(), other);
		Response signed = resp.parseResponse(responses.createResponse(true));
		try {
			resp.validateSignature(signed, new X509Certificate[] { otherCert });
			Assert.fail("signature accepted with another certificate");
		} catch (XACMLUtilsException expected) {
		}
		// A non-success status throws
		Response failed = resp.parseResponse(responses.createResponse(false));
		try {
			resp.getResponseStatus(failed);
			Assert.fail("non-success status accepted");
		} catch (XACMLUtilsException expected) {
			// The exception message must carry the failing status code, which contains "Requester"
			// for this response.
			Assert.assertTrue(expected.getMessage().contains("Requester"));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void testProcessRefusesAnAssertion() throws Exception {
		// Takes the first SAML 2.0 Assertion element inside the stored XACML response; process
		// must reject it with IllegalArgumentException, as the annotation demands.
		Element assertion = (Element) read("XACMLResponse.xml")
				.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
		new SAMLXACMLUtils(assertion).process();
	}
}
