/*
 * Parses each argument file and hands the root elements to PolicyUtils for one policy set. That
 * set is signed into an assertion by XACMLPolicyStatement and then taken back out with its static
 * getPolicy. One ArchiveLogMessage, made at the start, is passed to both helpers.
 */
package com.lanbelor.xacml.utils.example;

import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.xacml.utils.PolicyUtils;
import com.lanbelor.xacml.utils.XACMLPolicyStatement;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.opensaml.DefaultBootstrap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Example of the library: builds a policy set from the policy files given as arguments, wraps it
 * in a policy assertion signed with a fresh key, and reads the policy set back from the assertion.
 */
public class PolicyAssertionExample {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: PolicyAssertionExample policy.xml...");
			System.exit(1);
		}
		// OpenSAML must be bootstrapped before any SAML object is built or signed.
		DefaultBootstrap.bootstrap();
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("example"), "example");

		Element[] policies = new Element[args.length];
		for (int i = 0; i < args.length; i++) {
			policies[i] = new XmlReader().read(new File(args[i])).getDocumentElement();
		}
		Document policySet = new PolicyUtils(log).createPolicySet(policies, "urn:example:policyset",
				PolicyUtils.POLICY_PERMIT_OVERRIDES_NS);

		// Each run makes a new 2048-bit RSA pair. The certificate is self-signed with it and is
		// valid from now for 3600000 ms, one hour.
		KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
		Date now = new Date();
		X509Certificate cert = new X509CertificateCreator().generateSelfSignedCertificate("CN=Example", now,
				new Date(now.getTime() + 3600000L), kp);
		// The assertion wraps the policy set's root element and is signed with the private key
		// that matches the certificate.
		Element assertion = new XACMLPolicyStatement(log).createSignedXACMLPolicyAssertion(
				new Element[] { policySet.getDocumentElement() }, cert, kp.getPrivate(), "urn:example:issuer",
				"urn:example:repository", 5);
		System.out.println("Signed policy assertion " + assertion.getAttribute("ID") + " by "
				+ cert.getSubjectX500Principal());

		System.out.println("Policy set read back from it:");
		// getPolicy needs only the assertion element; its result is serialized straight to
		// standard output.
		new XmlSerializer().serialize(XACMLPolicyStatement.getPolicy(assertion), System.out);
		System.out.println();
	}
}
