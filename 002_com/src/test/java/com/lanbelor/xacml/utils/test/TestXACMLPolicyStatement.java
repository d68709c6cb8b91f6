/*
 * Tests XACMLPolicyStatement in three ways: constructing it, building an unsigned policy statement
 * from two policy-set elements, and producing a signed assertion that is parsed back, checked for
 * its statement and validated against the signing certificate. The static bootstrap runs once
 * before any test, and createPolicySet supplies the same two DOM elements, read from test
 * resources, to both building tests. Each test makes its own log message and XACMLPolicyStatement
 * instance, so no state is shared between tests.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.junit.TestTools;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.sign.validators.DefaultSignatureValidator;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.xacml.utils.XACMLPolicyStatement;
import com.lanbelor.xacml.utils.XACMLUtilsException;
import com.lanbelor.xml.reader.XmlReader;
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

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Statement;
import org.opensaml.xacml.profile.saml.XACMLPolicyStatementType;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Tests for XACMLPolicyStatement. They use the policy sets in testData/polpermit.xml and
 * testData/poldeny.xml.
 */
public class TestXACMLPolicyStatement extends TestTools {
	@BeforeClass
	public static void bootstrap() throws ConfigurationException {
		// Builders and unmarshallers must be registered before any statement or assertion is
		// built.
		DefaultBootstrap.bootstrap();
	}

	@Test
	public void testXACMLPolicyStatement() throws XACMLUtilsException {
		// The log message only has to be non-null to construct XACMLPolicyStatement; its action
		// and text play no part in the assertions.
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("A"), "A");
		XACMLPolicyStatement policyStatement = new XACMLPolicyStatement(log);
		// A reference returned by new is never null, so this test passes as long as the
		// constructor throws no XACMLUtilsException.
		Assert.assertNotNull(policyStatement);
	}

	@Test
	public void testCreateSignedXACMLPolicyAssertion() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
			CertificateEncodingException, CertificateParsingException, SecurityException, SignatureException, IllegalStateException,
			XACMLUtilsException, ParserConfigurationException, GeneralSAMLException, ValidationException, SAXException, IOException {
		// The key pair and certificate are made here rather than in a constructor, so only this
		// test pays the cost of RSA key generation.
		KeyPair kp = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creat = new X509CertificateCreator();
		X509Certificate cert = creat.generateSelfSignedCertificate("CN=Tester", new Date(), new Date(), kp);
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("A"), "A");
		XACMLPolicyStatement policyStatement = new XACMLPolicyStatement(log);
		// The certificate and private key passed here are the same pair used for validation at the
		// end of the test.
		Element signedAssertion = policyStatement.createSignedXACMLPolicyAssertion(createPolicySet(), cert, kp.getPrivate(),
				"issuerString", "polrepUri", 100);
		Assert.assertNotNull(signedAssertion);
		// Parsing the returned DOM element back into an OpenSAML object gives access to its
		// statements and signature; the cast assumes the root element is a SAML Assertion.
		Assertion assertion = (Assertion) SAML2Utils.fromElement(signedAssertion);
		Assert.assertNotNull(assertion);
		// Both policy sets go into one XACML 2.0 policy statement, so exactly one is expected.
		List<Statement> li = assertion.getStatements(XACMLPolicyStatementType.TYPE_NAME_XACML20);
		Assert.assertEquals(1, li.size());
		DefaultSignatureValidator val = new DefaultSignatureValidator(log);
		// Passes only if the signature validates against the certificate whose private key created
		// it.
		val.validate(assertion.getSignature(), cert);
	}

	@Test
	public void testCreatePolicyStatement() throws XACMLUtilsException, GeneralSAMLException, ParserConfigurationException,
			SAXException, IOException {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("A"), "A");
		XACMLPolicyStatement policyStatement = new XACMLPolicyStatement(log);
		// This checks the unsigned path on its own, so a failure here separates statement building
		// from signing problems in the test above.
		XACMLPolicyStatementType policyStatementType = policyStatement.createPolicyStatement(createPolicySet());
		// One entry for each element returned by createPolicySet.
		Assert.assertEquals(2, policyStatementType.getPolicySets().size());
	}

	/**
	 * Always returns two elements in a fixed order: the permit policy set first, then the deny
	 * one. Read failures propagate unchanged.
	 */
	private Element[] createPolicySet() throws ParserConfigurationException, SAXException, IOException {
		Element el = null;
		Element el1 = null;
		try {
			el = new XmlReader().read(getInputStream("testData/polpermit.xml")).getDocumentElement();
		} catch (SAXException e) {

			throw e;
		} catch (IOException e) {
			throw e;
		}
		// The deny file is opened only after the permit file has been read, so a failure on the
		// first file stops the method before the second is touched.
		try {
			el1 = new XmlReader().read(getInputStream("testData/poldeny.xml")).getDocumentElement();
		} catch (SAXException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		Element[] els = new Element[2];
		els[0] = el;
		els[1] = el1;
		return els;
	}
}
