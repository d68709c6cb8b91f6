/*
 * Checks that SAMLXACMLUtils tells a request from a response when given a parsed root element, and
 * that it fills the fields of the result. A one-time setup bootstraps OpenSAML and reads two
 * fixture files into shared static elements. Each test wraps one element, calls process, checks
 * the concrete subtype of the returned message and then asserts on its getters.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.xacml.utils.SAMLXACMLMessage;
import com.lanbelor.xacml.utils.SAMLXACMLRequest;
import com.lanbelor.xacml.utils.SAMLXACMLResponse;
import com.lanbelor.xacml.utils.SAMLXACMLUtils;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SAMLXACMLUtilsTest {
	
	private static Element query_element;
	
	private static X509Certificate cert;
	
	private static PrivateKey key;
	
	private static Element response_element;

	@BeforeClass
	public static void start() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException, ConfigurationException {
	    // OpenSAML's builders and unmarshallers are registered by this call, so it has to run
	    // before any process call turns the elements into objects.
	    DefaultBootstrap.bootstrap();
		// The fixture paths are relative to the working directory, so the tests only find their
		// data when run from the folder that holds test/testData.
		query_element = new XmlReader().read(new File("test/testData/XACMLRequest.xml")).getDocumentElement();
		response_element = new XmlReader().read(new File("test/testData/XACMLResponse.xml")).getDocumentElement();
	}
	
	@Test 
	public void testRequest() throws GeneralSAMLException, ValidationException {
		SAMLXACMLUtils utils = new SAMLXACMLUtils(query_element);
		SAMLXACMLMessage data = utils.process();
		// The casts below depend on this assertion; if it fails, the test stops here and never
		// reaches a ClassCastException.
		Assert.assertTrue(data instanceof SAMLXACMLRequest);
		Assert.assertNotNull(((SAMLXACMLRequest)data).getDestination());
		Assert.assertNotNull(((SAMLXACMLRequest)data).getId());
		Assert.assertNotNull(((SAMLXACMLRequest)data).getCertificateSubject());
		// get(0) needs at least one policy set reference; an empty list ends the test with
		// IndexOutOfBoundsException instead of a failed assertion.
		Assert.assertNotNull(((SAMLXACMLRequest)data).getPolicySetRef().get(0).getValue());
	}
	
	@Test 
	public void testResponse() throws GeneralSAMLException, ValidationException {
		SAMLXACMLUtils utils = new SAMLXACMLUtils(response_element);
		SAMLXACMLMessage data = utils.process();
		Assert.assertTrue(data instanceof SAMLXACMLResponse);
		Assert.assertNotNull(((SAMLXACMLResponse)data).getStatus());
		// The response fixture is expected to carry a status without a message, no standalone
		// policies and exactly one policy set.
		Assert.assertNull(((SAMLXACMLResponse)data).getStatusmessage());
		Assert.assertTrue(((SAMLXACMLResponse)data).getPolicies().size() == 0);
		Assert.assertTrue(((SAMLXACMLResponse)data).getPolicySets().size() == 1);
	}
	

}
