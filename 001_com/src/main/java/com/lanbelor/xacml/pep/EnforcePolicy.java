package com.lanbelor.xacml.pep;

import org.herasaf.xacml.core.policy.impl.ObligationsType;
import org.w3c.dom.Element;

/**
 * Call decide first; the getters then return the response, decision and obligations of the most
 * recent call on the same instance.
 */
public interface EnforcePolicy
{
	/**
	 * 
	 * @return the response decision in an XPath executing environment
	 */
	Element getResponse();

	/**
	 * 
	 * @return the decision in the convenient "Permit", "Deny" etc. forms
	 */
	String getDecision();

	/**
	 * 
	 * @return the set of obligations returned by the pdp
	 */
	ObligationsType getObligations();

	/**
	 * 
	 * @param policy
	 *            the policy to be enforced in Xml
	 * @param request
	 *            the request to be evaluated in Xml
	 * @throws EnforcePolicyException
	 *             when something bad occurs
	 */
	void decide(final Element policy, final Element request) throws EnforcePolicyException;
}
