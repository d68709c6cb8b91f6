package com.lanbelor.saml.signer;

import com.lanbelor.saml.SAML2Utils;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;
import org.w3c.dom.Element;

/**
 * Stand-in for the maker's SAML signer, which no registry serves: enveloped RSA-SHA256 signatures
 * with exclusive canonicalization, made by OpenSAML 2 and Apache XML Security.
 */
public class DefaultSAMLSigner {
	private final ArchiveLogMessage logger;

	public DefaultSAMLSigner(ArchiveLogMessage logger) {
		this.logger = logger;
	}

	/**
	 * @return a KeyInfo carrying the certificate in an X509Data
	 */
	public KeyInfo generateKeyInfo(X509Certificate cert) throws GeneralSAMLException {
		KeyInfo keyInfo = SAML2Utils.buildObject(KeyInfo.DEFAULT_ELEMENT_NAME);
		try {
			KeyInfoHelper.addCertificate(keyInfo, cert);
		} catch (CertificateEncodingException e) {
			throw new GeneralSAMLException("Unable to encode the certificate", e);
		}
		return keyInfo;
	}

	/**
	 * @return a signature, not yet computed, that signs with the key
	 */
	public Signature generateSignature(KeyInfo keyInfo, X509Certificate cert, PrivateKey key) throws GeneralSAMLException {
		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(cert);
		credential.setPrivateKey(key);
		Signature signature = SAML2Utils.buildObject(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		signature.setKeyInfo(keyInfo);
		return signature;
	}

	/**
	 * Marshals the object, which holds the signature, then computes the signature.
	 * 
	 * @return the signed element
	 */
	public Element signAndConvert(XMLObject object, Signature signature) throws GeneralSAMLException, SignatureException {
		Element element = SAML2Utils.toElement(object);
		Signer.signObject(signature);
		if (logger.shouldLogFinest()) {
			logger.addFinest("Signed " + object.getElementQName());
		}
		return element;
	}
}
