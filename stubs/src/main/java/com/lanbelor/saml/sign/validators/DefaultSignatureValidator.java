package com.lanbelor.saml.sign.validators;

import com.melvitro.archive.log.ArchiveLogMessage;

import java.security.cert.X509Certificate;

import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.validation.ValidationException;

/**
 * Stand-in for the maker's signature validator, which no registry serves: checks a signature with
 * the public key of a certificate, through OpenSAML 2.
 */
public class DefaultSignatureValidator {
	private final ArchiveLogMessage logger;

	public DefaultSignatureValidator(ArchiveLogMessage logger) {
		this.logger = logger;
	}

	/**
	 * @throws ValidationException unless the signature is present and verifies with the key of cert
	 */
	public void validate(Signature signature, X509Certificate cert) throws ValidationException {
		if (signature == null) {
			throw new ValidationException("No signature found");
		}
		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(cert);
		new SignatureValidator(credential).validate(signature);
		if (logger.shouldLogFinest()) {
			logger.addFinest("Signature valid for " + cert.getSubjectX500Principal());
		}
	}

	/**
	 * @throws ValidationException unless the signature verifies with the key of one of the
	 *             certificates
	 */
	public void validate(Signature signature, X509Certificate[] certs) throws ValidationException {
		ValidationException failure = new ValidationException("No certificate given");
		for (X509Certificate cert : certs) {
			try {
				validate(signature, cert);
				return;
			} catch (ValidationException e) {
				failure = e;
			}
		}
		throw failure;
	}
}
