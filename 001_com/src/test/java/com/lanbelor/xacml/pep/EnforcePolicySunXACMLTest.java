/*
 * Runs EnforcePolicySunXACML on the example folder's policy and request. The physician request
 * must be permitted, with one result, the audit obligation and its string reason. The same request
 * with its first attribute value changed to nurse must be denied with no obligations. A policy
 * outside the XACML namespace must raise EnforcePolicyException.
 */
package com.lanbelor.xacml.pep;

import static com.lanbelor.xacml.pep.XacmlSamples.example;
import static com.lanbelor.xacml.pep.XacmlSamples.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.herasaf.xacml.core.policy.impl.AttributeAssignmentType;
import org.herasaf.xacml.core.policy.impl.EffectType;
import org.herasaf.xacml.core.policy.impl.ObligationType;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Decides the example's policy with the Sun XACML enforcement: decision, response, result set and obligations.
 */
public class EnforcePolicySunXACMLTest
{
	@Test
	public void testPermitAndDeny() throws Exception
	{
		final Element policy = example("policy.xml");
		final Element physician = example("request.xml");
		final EnforcePolicySunXACML pep = new EnforcePolicySunXACML();

		pep.decide(policy, physician);
		assertEquals("Permit", pep.getDecision());
		assertEquals("Response", pep.getResponse().getLocalName());
		assertEquals(1, pep.getResultSet().size());
		final ObligationType obligation = pep.getObligations().getObligations().get(0);
		assertEquals("urn:example:obligation:audit", obligation.getObligationId());
		assertEquals(EffectType.PERMIT, obligation.getFulfillOn());
		final AttributeAssignmentType assignment = obligation.getAttributeAssignments().get(0);
		assertEquals("urn:example:audit:reason", assignment.getAttributeId());
		assertEquals("http://www.w3.org/2001/XMLSchema#string", assignment.getDataType().getDatatypeURI());
		assertEquals("record read", assignment.getContent().get(0));

		// This is a fresh copy of the request; the first AttributeValue in document order, in any
		// namespace, is rewritten to nurse.
		final Element nurse = example("request.xml");
		nurse.getElementsByTagNameNS("*", "AttributeValue").item(0).setTextContent("nurse");
		pep.decide(policy, nurse);
		assertEquals("Deny", pep.getDecision());
		// After the Deny, the obligations object is still returned, and its list is empty.
		assertTrue(pep.getObligations().getObligations().isEmpty());
	}

	@Test(expected = EnforcePolicyException.class)
	public void testPolicyThatIsNotXacml() throws Exception
	{
		// Only the policy is wrong here; the request is the valid example one.
		new EnforcePolicySunXACML().decide(parse("<Policy xmlns=\"urn:test:other\"/>"), example("request.xml"));
	}
}
