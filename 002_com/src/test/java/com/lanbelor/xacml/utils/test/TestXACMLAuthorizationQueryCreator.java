/*
 * Runs XACMLAuthorizationQueryCreator end to end. The one test makes an RSA key pair with a
 * self-signed certificate, loads two policy and two policy-set fixtures, and builds a XACML
 * request context with OpenSAML builders. It hands all of these to the creator through setters and
 * createRequest before calling createQuery. The returned element is printed and turned back into
 * an XACMLAuthzDecisionQueryType, and each embedded policy is converted to DOM and printed too.
 * The only assertion is that the query element is not null.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.junit.TestTools;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.xacml.utils.XACMLAuthorizationQueryCreator;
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

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.apache.log4j.BasicConfigurator;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.xacml.ctx.ActionType;
import org.opensaml.xacml.ctx.AttributeType;
import org.opensaml.xacml.ctx.AttributeValueType;
import org.opensaml.xacml.ctx.EnvironmentType;
import org.opensaml.xacml.ctx.RequestType;
import org.opensaml.xacml.ctx.ResourceType;
import org.opensaml.xacml.ctx.SubjectType;
import org.opensaml.xacml.ctx.impl.ActionTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.AttributeTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.AttributeValueTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.EnvironmentTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.RequestTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.ResourceTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.SubjectTypeImplBuilder;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xacml.profile.saml.XACMLAuthzDecisionQueryType;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TestXACMLAuthorizationQueryCreator  extends TestTools{

	
	
	@BeforeClass 
	public static void bootstrap() throws ConfigurationException { 
	      DefaultBootstrap.bootstrap();
	}
	
	@Test
	public void createAssertion() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, CertificateEncodingException, CertificateParsingException, SecurityException, SignatureException, IllegalStateException, ParserConfigurationException, SAXException, IOException, GeneralSAMLException, XACMLUtilsException {

		// Sends log4j output to the console so the creator's logging appears during the run.
		BasicConfigurator.configure();

	    try {
			// OpenSAML is bootstrapped again here; a ConfigurationException is only printed and
			// the test goes on.
			DefaultBootstrap.bootstrap();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}


	    //creare logger
	    ArchiveLogMessage l = new ArchiveLogMessage(new Action("A"),"A");
	    //create cert
	    KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
	    X509CertificateCreator creator = new X509CertificateCreator();
	    // Both validity bounds are the current time, taken from two separate Date calls, and the
	    // certificate is signed with the key pair it describes.
	    X509Certificate cert = creator.generateSelfSignedCertificate("CN=Tester", new Date(), new Date(), kp);
	    //create policies 

	    Element[] policy = createPolicies();
	    // These are the same permit and deny fixtures TestPolicyUtils uses, but here parse and IO
	    // errors propagate unchanged.
	    Element[] policySets = createPolicySet();

	    //request
	    Element request = createRequest();
	    //query creator
	    

	    XACMLAuthorizationQueryCreator c = new XACMLAuthorizationQueryCreator(l);
	    
	    // The certificate and the private key come from the same pair kp, so they match.
	    c.setCertificate(cert);
	    c.setPrivateKey(kp.getPrivate());
	    // The destination is a fixed string, not read from any configuration.
	    c.setDestination("destination_from_config");
	    c.setPolicies(policy);
	    c.setPolicySets(policySets);
	    // Takes the DOM request built by the helper method below.
	    c.createRequest(request);
	    
	    
	    	Element returned = c.createQuery();
	    	Assert.assertNotNull(returned);
	    	//stampo il messaggio
	    	new XmlSerializer().serialize(returned, System.out);
	    	
	    	// Converts the returned element back through OpenSAML so that the embedded policies
	    	// can be read as typed objects; the cast assumes the root unmarshals to a decision
	    	// query.
	    	XACMLAuthzDecisionQueryType query = (XACMLAuthzDecisionQueryType)SAML2Utils.fromElement(returned);
	    	List<PolicyType> li = query.getPolicies();
	    	// Each policy is marshalled back to DOM and printed; there is no assertion in the
	    	// loop, so an empty policy list also passes.
	    	for (int i = 0; i < li.size(); i++) {
	    		Element el = SAML2Utils.toElement(li.get(i));
	    		new XmlSerializer().serialize(el, System.out);
			}
	    	
		
		
	  
	}

	/**
	 * Builds a XACML 2.0 request context with one subject, one resource, one action and one
	 * environment, each holding a single attribute with one string value, and returns it as a DOM
	 * element. The builders come from OpenSAML's global factory, which only holds them once
	 * bootstrap has run.
	 */
	private Element createRequest() throws GeneralSAMLException {
		XMLObjectBuilderFactory	builderFactory = Configuration.getBuilderFactory();

		RequestTypeImplBuilder requestBuilder = (RequestTypeImplBuilder) builderFactory.getBuilder(RequestType.DEFAULT_ELEMENT_NAME);
		RequestType request = requestBuilder.buildObject();

		AttributeTypeImplBuilder attributeBuilder = (AttributeTypeImplBuilder) builderFactory.getBuilder(AttributeType.DEFAULT_ELEMENT_NAME);
		AttributeValueTypeImplBuilder vB = (AttributeValueTypeImplBuilder) builderFactory.getBuilder(AttributeValueType.DEFAULT_ELEMENT_NAME);


		SubjectTypeImplBuilder subjectBuilder = (SubjectTypeImplBuilder) builderFactory.getBuilder(SubjectType.DEFAULT_ELEMENT_NAME);
		SubjectType subject = subjectBuilder.buildObject();
		// Each attribute is created with an explicit namespace URI, the local name Attribute and
		// the prefix xacml-context; the data type and issuer values set below are free-form
		// strings.
		AttributeType s1 = attributeBuilder.buildObject("urn:oasis:names:tc:xacml:2.0:context:schema:os", "Attribute", "xacml-context");
		AttributeValueType s1v = vB.buildObject();
		s1v.setValue("SUBJECT");
		s1.getAttributeValues().add(s1v);
		s1.setAttributeID("urn:oasis:subject");
		s1.setDataType("subject_data_type");
		s1.setIssuer("subject_issuer");
		subject.getAttributes().add(s1);


		ResourceTypeImplBuilder resourceBuilder = (ResourceTypeImplBuilder) builderFactory.getBuilder(ResourceType.DEFAULT_ELEMENT_NAME);
		ResourceType resource = resourceBuilder.buildObject();
		AttributeType r1 = attributeBuilder.buildObject("urn:oasis:names:tc:xacml:2.0:context:schema:os", "Attribute", "xacml-context");
		AttributeValueType r1v = vB.buildObject();
		r1v.setValue("RESOURCE");
		r1.getAttributeValues().add(r1v);
		r1.setAttributeID("urn:oasis:resource");
		r1.setDataType("resource_data_type");
		r1.setIssuer("resource_issuer");
		resource.getAttributes().add(r1);

		ActionTypeImplBuilder actionBuilder = (ActionTypeImplBuilder) builderFactory.getBuilder(ActionType.DEFAULT_ELEMENT_NAME);
		ActionType action = actionBuilder.buildObject();
		AttributeType a1 = attributeBuilder.buildObject("urn:oasis:names:tc:xacml:2.0:context:schema:os", "Attribute", "xacml-context");
		AttributeValueType a1v = vB.buildObject();
		a1v.setValue("ACTION");
		a1.setAttributeID("urn:oasis:action");
		a1.setDataType("action_data_type");
		a1.setIssuer("action_issuer");
		a1.getAttributeValues().add(a1v);
		action.getAttributes().add(a1);

		EnvironmentTypeImplBuilder eBuilder = (EnvironmentTypeImplBuilder) builderFactory.getBuilder(EnvironmentType.DEFAULT_ELEMENT_NAME);
		EnvironmentType env = eBuilder.buildObject();
		AttributeType e1 = attributeBuilder.buildObject("urn:oasis:names:tc:xacml:2.0:context:schema:os", "Attribute", "xacml-context");
		AttributeValueType e1v = vB.buildObject();
		e1v.setValue("ENVIRONMENT");
		e1.setAttributeID("urn:oasis:env");
		e1.setDataType("env_data_type");
		e1.setIssuer("env_issuer");
		e1.getAttributeValues().add(e1v);
		env.getAttributes().add(e1);


		// Subjects and resources are lists on the request type, while action and environment are
		// single values, hence add versus set.
		request.getSubjects().add(subject);
		request.getResources().add(resource);
		request.setAction(action);
		request.setEnvironment(env);

		// The finished object tree is turned into a DOM element, which is the form the creator's
		// createRequest takes.
		return SAML2Utils.toElement(request);
	}

	/**
	 * Reads the pol1 and pol2 fixtures and returns their root elements in that order; the catch
	 * blocks rethrow the same exception, so SAXException and IOException reach the caller
	 * unchanged.
	 */
	private Element[]  createPolicies() throws ParserConfigurationException, SAXException, IOException {
		Element el = null;
		try {
			el = new XmlReader().read(getInputStream("testData/pol1.xml")).getDocumentElement();
		} catch (SAXException e1) {
			throw e1;
		} catch (IOException e1) {
			throw e1;
		}
		Element el1 = null;
		try {
			el1 =  new XmlReader().read(getInputStream("testData/pol2.xml")).getDocumentElement();
		} catch (SAXException e1) {
			throw e1;
		} catch (IOException e1) {
			throw e1;
		}
		Element[] els = new Element[2];
		els[0] = el;
		els[1] = el1;
		return els;
	}

	/**
	 * Returns the permit root at index 0 and the deny root at index 1, which are then passed to
	 * setPolicySets.
	 */
	private Element[] createPolicySet() throws ParserConfigurationException, SAXException, IOException{
		Element el = null;
		try {
			el = new XmlReader().read(getInputStream("testData/polpermit.xml")).getDocumentElement();
		} catch (SAXException e1) {
			throw e1;
		} catch (IOException e1) {
			throw e1;
		}
		Element el1 = null;
		try {
			el1 =  new XmlReader().read(getInputStream("testData/poldeny.xml")).getDocumentElement();
		} catch (SAXException e1) {
			throw e1;
		} catch (IOException e1) {
			throw e1;
		}
		Element[] els = new Element[2];
		els[0] = el;
		els[1] = el1;
		return els;
	}

}
