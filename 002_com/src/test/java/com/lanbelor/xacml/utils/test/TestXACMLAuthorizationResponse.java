/*
 * Tests parsing and inspection of signed SAML 2.0 responses that carry an XACML authorization
 * decision statement. Each test builds a new response through createResponse. That method
 * assembles an OpenSAML Response with a status, an issuer and one assertion, whose statement comes
 * from createStatement applied to the XACML ResponseType read from testData/response.xml. The
 * assertion and the response are both signed with the key pair and self-signed certificate held by
 * the test instance. The signed DOM element is then fed back into
 * XACMLAuthorizationResponse.parseResponse before the accessor under test is called. OpenSAML must
 * be bootstrapped once before any builder lookup, which the @BeforeClass method handles.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.junit.TestTools;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.saml.signer.DefaultSAMLSigner;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.xacml.utils.XACMLAuthorizationResponse;
import com.lanbelor.xacml.utils.XACMLUtilsException;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Statement;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml2.core.impl.StatusCodeBuilder;
import org.opensaml.xacml.ctx.RequestType;
import org.opensaml.xacml.ctx.ResponseType;
import org.opensaml.xacml.profile.saml.XACMLAuthzDecisionStatementType;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TestXACMLAuthorizationResponse extends TestTools {
	/**
	 * Shared log passed to every XACMLAuthorizationResponse, issuer and signer that the tests
	 * create.
	 */
	private ArchiveLogMessage log = new ArchiveLogMessage(new Action("A"), "A");
	/**
	 * The 1024-bit RSA pair is generated during field initialization, so it exists before the
	 * constructor body self-signs the certificate with it. createResponse later signs with its
	 * private key.
	 */
	private KeyPair kp = X509CertificateCreator.generateRSAKeyPair(1024);
	private X509Certificate cert;

	public TestXACMLAuthorizationResponse() throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, CertificateEncodingException, CertificateParsingException, SecurityException,
			SignatureException, IllegalStateException {
		X509CertificateCreator certC = new X509CertificateCreator();
		// Both validity dates are taken at construction time. The resulting certificate is the one
		// testValidateSignature hands to validateSignature.
		cert = certC.generateSelfSignedCertificate("CN=Tester", new Date(), new Date(), kp);
	}

	@Test
	public void testParseResponse() throws GeneralSAMLException, org.opensaml.xml.signature.SignatureException,
			XACMLUtilsException, ParserConfigurationException, SAXException, IOException {
		Element response = createResponse(true);
		// The signed XML is printed to standard output for inspection, and this test only asserts
		// that parsing yields a non-null Response.
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		Assert.assertNotNull(respGot);
	}

	@Test
	public void testValidateSignature() throws XACMLUtilsException, IOException, GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, ParserConfigurationException, SAXException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		// The test passes by not throwing, because the response was signed with the private key
		// that matches cert.
		resp.validateSignature(respGot, new X509Certificate[] { cert });
	}

	@Test
	public void testGetAssertions() throws GeneralSAMLException, org.opensaml.xml.signature.SignatureException,
			XACMLUtilsException, ParserConfigurationException, SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		// createResponse adds exactly one assertion, so the array length must be 1.
		int nAssertions = resp.getAssertions(respGot).length;
		Assert.assertEquals(1, nAssertions);
	}

	@Test
	public void testGetResponseStatus() throws XACMLUtilsException, IOException, GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, ParserConfigurationException, SAXException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		boolean status = resp.getResponseStatus(respGot);
		Assert.assertEquals(true, status);
		// A second response is built with the Requester status code to check the failure branch of
		// getResponseStatus.
		Element response1 = createResponse(false);
		new XmlSerializer().serialize(response1, System.out);
		XACMLAuthorizationResponse resp1 = new XACMLAuthorizationResponse(log);
		Response respGot1 = resp1.parseResponse(response1);
		// The Requester status throws XACMLUtilsException.
		try {
			resp1.getResponseStatus(respGot1);
			// This is reached only if getResponseStatus returned normally for a Requester status
			// instead of throwing.
			Assert.fail("A Requester status was reported as success");
		} catch (XACMLUtilsException ex) {

		}
	}

	@Test
	public void testGetAssertionsList() throws GeneralSAMLException, org.opensaml.xml.signature.SignatureException,
			XACMLUtilsException, ParserConfigurationException, SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		List<Assertion> li = resp.getAssertionsList(respGot);
		Assert.assertEquals(1, li.size());
	}

	@Test
	public void testGetAuthzDecisionStatementType() throws GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, XACMLUtilsException, ParserConfigurationException,
			SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		// The statements are selected by the XACML 2.0 decision statement type name, and their
		// count is only printed, not asserted.
		List<Statement> li = respGot.getAssertions().get(0).getStatements(XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		System.out.println(li.size());
		XACMLAuthzDecisionStatementType decisionStatementType = resp.getAuthzDecisionStatementType(li);
		Assert.assertNotNull(decisionStatementType);
	}

	@Test
	public void testGetXACMLDecisionStatement() throws GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, XACMLUtilsException, ParserConfigurationException,
			SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		// The first assertion is the only one, and its statement was produced by createStatement
		// in createResponse.
		Element stmt = resp.getXACMLDecisionStatement(respGot.getAssertions().get(0));
		Assert.assertNotNull(stmt);
		new XmlSerializer().serialize(stmt,System.out);
	}

	@Test
	public void testGetXACMLDecisionRequest() throws GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, XACMLUtilsException, ParserConfigurationException,
			SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		Element decisionRequest = resp.getXACMLDecisionRequest(respGot.getAssertions().get(0));
		// The statement was created with a null request argument, so no request element is
		// expected.
		Assert.assertNull(decisionRequest);
	}

	@Test
	public void testGetXACMLDecisionResponseObject() throws GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, XACMLUtilsException, ParserConfigurationException,
			SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		// The XACML response object should come back from the statement that wraps the parsed
		// testData/response.xml content.
		ResponseType responseType = resp.getXACMLDecisionResponseObject(respGot.getAssertions().get(0));
		Assert.assertNotNull(responseType);
	}

	@Test
	public void testGetXACMLDecisionRequestObject() throws GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, XACMLUtilsException, ParserConfigurationException,
			SAXException, IOException {
		Element response = createResponse(true);
		new XmlSerializer().serialize(response, System.out);
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		Response respGot = resp.parseResponse(response);
		RequestType requestType = resp.getXACMLDecisionRequestObject(respGot.getAssertions().get(0));
		// A null request object is expected for the same reason as in testGetXACMLDecisionRequest:
		// createStatement received null as its request.
		Assert.assertNull(requestType);
	}

	@Test
	public void testCreateStatement() throws XACMLUtilsException, ParserConfigurationException, SAXException,
			IOException, GeneralSAMLException {
		XACMLAuthorizationResponse resp = new XACMLAuthorizationResponse(log);
		// A smoke test that passes as long as createStatement accepts the file-based ResponseType
		// and a null request without throwing.
		resp.createStatement(createResponseResp(), null);
	}

	/**
	 * Builds and signs a complete SAML Response and returns its DOM element. The flag picks the
	 * Success status code when true and Requester when false.
	 */
	public Element createResponse(boolean status) throws GeneralSAMLException,
			org.opensaml.xml.signature.SignatureException, XACMLUtilsException, ParserConfigurationException,
			SAXException, IOException {
		XMLObjectBuilderFactory fac = Configuration.getBuilderFactory();
		ResponseBuilder rb = (ResponseBuilder) fac.getBuilder(Response.DEFAULT_ELEMENT_NAME);
		Response resp = rb.buildObject();

		UUID uuid = UUID.randomUUID();
		// The underscore prefix keeps the ID a valid xsd:ID, since a UUID string may start with a
		// digit.
		resp.setID("_" + uuid.toString());

		uuid = UUID.randomUUID();
		// InResponseTo is a random value that refers to no real request.
		resp.setInResponseTo("_" + uuid.toString());

		StatusBuilder sb = (StatusBuilder) fac.getBuilder(Status.DEFAULT_ELEMENT_NAME);
		Status s = sb.buildObject();

		StatusCodeBuilder scb = (StatusCodeBuilder) fac.getBuilder(StatusCode.DEFAULT_ELEMENT_NAME);
		StatusCode sc = scb.buildObject();

		if (status)
			sc.setValue(StatusCode.SUCCESS_URI);
		else
			sc.setValue(StatusCode.REQUESTER_URI);

		s.setStatusCode(sc);

		resp.setDestination("Destination");
		resp.setIssueInstant(new DateTime());
		resp.setStatus(s);

		XUASignedTokenIssuer sti = new XUASignedTokenIssuer(log);
		// The response issuer passes null as the second argument, while the assertion's issuer
		// below passes "Authority".
		resp.setIssuer(sti.createIssuer("Issuer", null));

		resp.setVersion(SAMLVersion.VERSION_20);

		Assertion assertion = sti.createAssertion();
		assertion.setID("_" + UUID.randomUUID().toString());
		assertion.setIssueInstant(new DateTime());
		// Both condition bounds are set to the current instant, with a single value "test" as the
		// third argument.
		assertion.setConditions(sti.createCondition(new DateTime(), new DateTime(), new String[] { "test" }));
		assertion.setIssuer(sti.createIssuer("Issuer", "Authority"));
		assertion.setSubject(sti.createSubject("subject", null));

		XACMLAuthorizationResponse respBuilder = new XACMLAuthorizationResponse(log);
		// A separate XACMLAuthorizationResponse acts only as a statement builder. The decision
		// statement is attached to the assertion before signing, so it is covered by the
		// assertion's signature.
		assertion.getStatements().add(respBuilder.createStatement(createResponseResp(), null));
		// assertion signing
		DefaultSAMLSigner signer = new DefaultSAMLSigner(log);
		KeyInfo kia = signer.generateKeyInfo(cert);
		Signature sia = signer.generateSignature(kia, cert, this.kp.getPrivate());
		assertion.setSignature(sia);
		// The assertion is signed before it is added to the response. Later changes to it would no
		// longer match its signature, and the response signature then covers the already-signed
		// assertion.
		signer.signAndConvert(assertion, sia);

		resp.getAssertions().add(assertion);
		// New KeyInfo and Signature objects are built because the earlier ones are already
		// attached to the assertion.
		KeyInfo ki = signer.generateKeyInfo(cert);
		Signature si = signer.generateSignature(ki, cert, this.kp.getPrivate());
		resp.setSignature(si);
		// The returned element is the signed DOM form that each test passes to parseResponse.
		return signer.signAndConvert(resp, si);
	}

	public ResponseType createResponseResp() throws ParserConfigurationException, SAXException, IOException,
			GeneralSAMLException {
		// getInputStream comes from TestTools and loads the sample XACML response from test data.
		Document resp = new XmlReader().read(getInputStream("testData/response.xml"));
		// The cast requires that the root element unmarshal to an XACML ResponseType. Any other
		// root would cause a ClassCastException here.
		return (ResponseType) SAML2Utils.fromElement(resp.getDocumentElement());
	}

	@BeforeClass
	public static void bootstrap() throws ConfigurationException {
		// This registers OpenSAML's builders, marshallers and unmarshallers once, before any test
		// runs. Without it, the Configuration.getBuilderFactory lookups in createResponse and the
		// unmarshalling in fromElement would not find their builders.
		DefaultBootstrap.bootstrap();
	}

}
