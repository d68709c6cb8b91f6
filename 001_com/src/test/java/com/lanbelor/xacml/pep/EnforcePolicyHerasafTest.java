/*
 * Checks EnforcePolicyHerasaf on one policy whose target compares the resource's confidentiality
 * CodedValue with code N through CV-equal and which carries an audit obligation on Permit. A
 * matching code permits and brings the obligation, and another code is NotApplicable. A request
 * that can't be read or evaluated raises EnforcePolicyException, after which the same instance
 * still decides normally.
 */
package com.lanbelor.xacml.pep;

import static com.lanbelor.xacml.pep.XacmlSamples.CV;
import static com.lanbelor.xacml.pep.XacmlSamples.attribute;
import static com.lanbelor.xacml.pep.XacmlSamples.cv;
import static com.lanbelor.xacml.pep.XacmlSamples.parse;
import static com.lanbelor.xacml.pep.XacmlSamples.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Decides with herasaf on a policy whose target matches a confidentiality code with CV-equal.
 */
public class EnforcePolicyHerasafTest
{
	private static final String CONFIDENTIALITY = "2.16.840.1.113883.5.25";

	/**
	 * formatted fills %s with the CodedValue element for code N in the CONFIDENTIALITY system, the
	 * only value the target accepts.
	 */
	private static final String POLICY = """
			<Policy xmlns="urn:oasis:names:tc:xacml:2.0:policy:schema:os" PolicyId="urn:test:hl7"
			    RuleCombiningAlgId="urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides">
			  <Target><Resources><Resource><ResourceMatch MatchId="urn:hl7-org:v3:function:CV-equal">
			    <AttributeValue DataType="urn:hl7-org:v3#CV">%s</AttributeValue>
			    <ResourceAttributeDesignator AttributeId="urn:test:confidentiality" DataType="urn:hl7-org:v3#CV"/>
			  </ResourceMatch></Resource></Resources></Target>
			  <Rule RuleId="permit" Effect="Permit"/>
			  <Obligations><Obligation ObligationId="urn:test:audit" FulfillOn="Permit">
			    <AttributeAssignment AttributeId="urn:test:reason" DataType="http://www.w3.org/2001/XMLSchema#string">normal</AttributeAssignment>
			  </Obligation></Obligations>
			</Policy>""".formatted(cv("N", CONFIDENTIALITY));

	@Test
	public void testDecideOnCodedValue() throws Exception
	{
		final EnforcePolicyHerasaf pep = new EnforcePolicyHerasaf();
		pep.decide(parse(POLICY), request("", attribute("urn:test:confidentiality", CV, cv("N", CONFIDENTIALITY)), "read"));
		assertEquals("Permit", pep.getDecision());
		assertEquals("Response", pep.getResponse().getLocalName());
		assertEquals("urn:test:audit", pep.getObligations().getObligations().get(0).getObligationId());

		// The same instance decides again; code R in the same system fails CV-equal, so the target
		// doesn't match.
		pep.decide(parse(POLICY), request("", attribute("urn:test:confidentiality", CV, cv("R", CONFIDENTIALITY)), "read"));
		assertEquals("NotApplicable", pep.getDecision());
	}

	@Test(expected = EnforcePolicyException.class)
	public void testRequestThatIsNotXacml() throws Exception
	{
		new EnforcePolicyHerasaf().decide(parse(POLICY), parse("<Request xmlns=\"urn:test:other\"/>"));
	}

	@Test
	public void testPolicyIsUndeployedWhenEvaluationFails() throws Exception
	{
		final EnforcePolicyHerasaf pep = new EnforcePolicyHerasaf();
		try
		{
			// Subject, Resource and Action are present but Environment is missing, and evaluation
			// rejects this with EnforcePolicyException.
			pep.decide(parse(POLICY), parse("<Request xmlns=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\">"
					+ "<Subject/><Resource/><Action/></Request>"));
			fail("A request without Environment cannot be evaluated");
		}
		catch (EnforcePolicyException e)
		{
			// expected
		}
		// After that failure, the same instance and policy must again give Permit for a valid
		// request.
		pep.decide(parse(POLICY), request("", attribute("urn:test:confidentiality", CV, cv("N", CONFIDENTIALITY)), "read"));
		assertEquals("Permit", pep.getDecision());
	}
}
