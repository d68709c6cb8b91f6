/*
 * Tests how PolicyUtils builds and splits XACML policy sets. Three tests build a policy set from
 * the same two fixture roots (a permit and a deny file), pass the document through
 * PolicyUtils.workaround, then split it again and expect both children back. They differ only in
 * array versus list input, in whether a description is given and in the combining algorithm. Two
 * more tests split fixture documents read through the inherited getInputStream. OpenSAML is
 * bootstrapped once per class before any test runs.
 */
package com.lanbelor.xacml.utils.test;

import com.lanbelor.junit.TestTools;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.xacml.utils.PolicyUtils;
import com.lanbelor.xacml.utils.XACMLUtilsException;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.ConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TestPolicyUtils  extends TestTools{

	/**
	 * JUnit creates a new test instance per test method, so each test gets its own log message to
	 * hand to PolicyUtils.
	 */
	public ArchiveLogMessage l = new ArchiveLogMessage(new Action("A"),"A");
	
	
	@BeforeClass 
	public static void bootstrap() throws ConfigurationException { 
	      DefaultBootstrap.bootstrap();
	}
	
	
	
	/**
	 * 
	 * @throws ParserConfigurationException
	 * @throws GeneralSAMLException
	 * @throws XACMLUtilsException 
	 */
	@Test
	public void testCreatePolicySetElementArrayStringString() throws ParserConfigurationException, GeneralSAMLException, XACMLUtilsException {
		PolicyUtils pu = new PolicyUtils(l);		
		// Three-argument overload: no description is supplied.
		Document ps = pu.createPolicySet(createPolicySet(), "ID", "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides");
		Assert.assertNotNull(ps);
		// The split runs on the document returned by workaround, not on ps itself.
		Document newresponse = PolicyUtils.workaround(ps);
		List<Element> r =PolicyUtils.splitPolicySet(newresponse.getDocumentElement());
		// Two elements went in from createPolicySet, so two are expected out.
		Assert.assertEquals(2, r.size());
		
	}

	/**
	 * test metodo splitpolicyset
	 * @throws ParserConfigurationException
	 * @throws GeneralSAMLException
	 * @throws XACMLUtilsException 
	 */
	@Test
	public void testCreatePolicySetListOfElementStringString() throws ParserConfigurationException, GeneralSAMLException, XACMLUtilsException  {
		PolicyUtils pu = new PolicyUtils(l);		
		// Same flow as the array test, with the fixture array copied into a LinkedList to exercise
		// the List overload.
		LinkedList<Element> li = new LinkedList<Element>();
		Element[] ps = createPolicySet();
		for (int i = 0; i < ps.length; i++) {
			li.add(ps[i]);
		}
		Document  res = pu.createPolicySet(li, "FAKEID", "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides");
		Document newresponse = PolicyUtils.workaround(res);
		Assert.assertNotNull(newresponse);
		List<Element> res2 = PolicyUtils.splitPolicySet(newresponse.getDocumentElement());
		Assert.assertEquals(2, res2.size());
		
		
	}
	
	@Test
	public void testCreatePolicySetElementArrayStringStringString() throws GeneralSAMLException, ParserConfigurationException, XACMLUtilsException {
		PolicyUtils pu = new PolicyUtils(l);		
		// Four-argument overload with a description and deny-overrides; the combining algorithm
		// does not change the expected child count.
		Document res =PolicyUtils.workaround(pu.createPolicySet(createPolicySet(), "FAKEID", "desc", "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:deny-overrides"));
		List<Element> res2 = PolicyUtils.splitPolicySet(res.getDocumentElement());
		Assert.assertEquals(2, res2.size());
		
	}

	/**
	 * test metodo split policie
	 * @throws GeneralSAMLException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XACMLUtilsException 
	 */
	@Test
	public void testSplitPolicies() throws GeneralSAMLException, ParserConfigurationException, SAXException, IOException, XACMLUtilsException {
		Document doc = new XmlReader().read(getInputStream("testData/xt_pol.xml"));
		List<Element> ret = PolicyUtils.splitPolicies(doc.getDocumentElement());
		// The xt_pol fixture is expected to hold five policies.
		Assert.assertEquals(5, ret.size());
		
	}
	
	
	@Test
	public void testSplitPolicySet() throws ParserConfigurationException, SAXException, IOException, GeneralSAMLException, XACMLUtilsException {
		Document doc = new XmlReader().read(getInputStream("testData/pol_multiple_ps.xml"));
		// The pol_multiple_ps fixture is expected to hold two policy sets.
		List<Element> ret = PolicyUtils.splitPolicySet(doc.getDocumentElement());
		Assert.assertEquals(2, ret.size());
	}
	
	/**
	 * Returns the permit root at index 0 and the deny root at index 1; parse and IO errors are
	 * rethrown as IllegalStateException, so callers only declare ParserConfigurationException.
	 */
	private Element[] createPolicySet() throws ParserConfigurationException{
		Element el = null;
		try {
			el = new XmlReader().read(getInputStream("testData/polpermit.xml")).getDocumentElement();
		} catch (SAXException e1) {
			throw new IllegalStateException(e1);
		} catch (IOException e1) {
			throw new IllegalStateException(e1);
		}
		Element el1 = null;
		try {
			el1 =  new XmlReader().read(getInputStream("testData/poldeny.xml")).getDocumentElement();
		} catch (SAXException e1) {
			throw new IllegalStateException(e1);
		} catch (IOException e1) {
			throw new IllegalStateException(e1);
		}
		Element[] els = new Element[2];
		els[0] = el;
		els[1] = el1;
		return els;
	}

}
