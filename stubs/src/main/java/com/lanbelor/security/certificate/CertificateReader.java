package com.lanbelor.security.certificate;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the maker's certificate reader, which no registry serves: reads an X.509
 * certificate with the JDK.
 */
public class CertificateReader {

	public static X509Certificate readX509(InputStream in) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}
}
