/*
 * Captures an incoming XACML policy query as fixed values for server-side handling. The
 * constructor copies destination, ID, issue instant and issuer text from the query, keeps only the
 * subject name of the signing certificate, and stores the policy and policy-set ID reference
 * lists. Fields are set only in the constructor and read through plain getters.
 */
package com.lanbelor.xacml.utils;

import com.lanbelor.security.certificate.CertificateReader;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.xacml.policy.IdReferenceType;
import org.opensaml.xacml.profile.saml.XACMLPolicyQueryType;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.validation.ValidationException;

public class SAMLXACMLRequest implements SAMLXACMLMessage {

	// Simple
	// Fields
	private String destination;
	private String id;
	private DateTime issueInstant;
	private String issuer;

	// Certificate
	private Principal certificateSubject;

	// References
	// Fields
	private List<IdReferenceType> policyRef;
	private List<IdReferenceType> policySetRef;

	public SAMLXACMLRequest(XACMLPolicyQueryType query) throws ValidationException  {
		// Fill
		this.destination = query.getDestination();
		this.id = query.getID();
		this.issueInstant = query.getIssueInstant();
		this.issuer = query.getIssuer().getValue();

		// Get certificate stuff
		String value = query.getSignature().getKeyInfo().getX509Datas().get(0).getX509Certificates().get(0).getValue();
		// The query must carry a signature whose key info holds an X509Data with a certificate;
		// only the first of each is read, and its Base64 text is decoded into bytes for the
		// reader.
		ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(value));
		java.security.cert.X509Certificate certificate = null;
		try {
			certificate = CertificateReader.readX509(bais);
		} catch (Exception e) {
			// Any read failure becomes a ValidationException, the constructor's only declared
			// checked exception, without the underlying cause attached.
			throw new ValidationException("Unable to build an X509Structure");
		}
		this.certificateSubject = certificate.getSubjectDN();
		
		// Get reference
		this.policyRef = query.getPolicyIdReferences();
		this.policySetRef = query.getPolicySetIdReferences();
	}

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the issueInstant
	 */
	public DateTime getIssueInstant() {
		return issueInstant;
	}

	/**
	 * @return the issuer
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * @return the certificateSubject
	 */
	public Principal getCertificateSubject() {
		return certificateSubject;
	}

	/**
	 * @return the policyRef
	 */
	public List<IdReferenceType> getPolicyRef() {
		return policyRef;
	}

	/**
	 * @return the policySetRef
	 */
	public List<IdReferenceType> getPolicySetRef() {
		return policySetRef;
	}
}
