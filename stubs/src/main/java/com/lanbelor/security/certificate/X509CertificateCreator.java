package com.lanbelor.security.certificate;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the maker's certificate creator, which no registry serves: RSA key pairs from the
 * JDK and self-signed certificates from BouncyCastle.
 */
public class X509CertificateCreator {

	public static KeyPair generateRSAKeyPair(int bits) throws NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits);
		return generator.generateKeyPair();
	}

	/**
	 * @return a certificate for dn, signed with the key pair's own private key
	 */
	public X509Certificate generateSelfSignedCertificate(String dn, Date notBefore, Date notAfter, KeyPair keyPair)
			throws InvalidKeyException, CertificateParsingException {
		X500Name name = new X500Name(dn);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(System.currentTimeMillis()), notBefore, notAfter, name, keyPair.getPublic());
		try {
			return new JcaX509CertificateConverter()
					.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		} catch (OperatorCreationException e) {
			throw new InvalidKeyException(e);
		} catch (CertificateException e) {
			throw new CertificateParsingException(e);
		}
	}
}
