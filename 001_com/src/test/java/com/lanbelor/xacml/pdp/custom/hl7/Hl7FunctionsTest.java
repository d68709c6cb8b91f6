/*
 * Runs the five HL7 functions end to end in one policy built from string pieces, with one Permit
 * rule per function. Each rule's target also compares the action-id with the rule's own id, so the
 * action passed to decide picks the one rule that can apply and the others stay NotApplicable.
 * Under permit-overrides, the policy gives Permit when that rule's match or condition holds,
 * NotApplicable when it doesn't, and Indeterminate when a function throws.
 */
package com.lanbelor.xacml.pdp.custom.hl7;

import static com.lanbelor.xacml.pep.XacmlSamples.CV;
import static com.lanbelor.xacml.pep.XacmlSamples.II;
import static com.lanbelor.xacml.pep.XacmlSamples.STRING;
import static com.lanbelor.xacml.pep.XacmlSamples.attribute;
import static com.lanbelor.xacml.pep.XacmlSamples.cv;
import static com.lanbelor.xacml.pep.XacmlSamples.ii;
import static com.lanbelor.xacml.pep.XacmlSamples.parse;
import static com.lanbelor.xacml.pep.XacmlSamples.request;
import static org.junit.Assert.assertEquals;

import com.lanbelor.xacml.pep.EnforcePolicyHerasaf;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Each HL7 function inside a policy, through EnforcePolicyHerasaf: one rule a function, chosen by
 * the action, and a true and a false case each.
 */
public class Hl7FunctionsTest
{
	private static final String PURPOSE_OF_USE = "2.16.840.1.113883.1.11.20448";

	private static final String RECORDMGT = "urn:ihe:iti:2014:ser:2.16.840.1.113883.1.11.20448:Purpose%20Of%20Use:RECORDMGT:records%20management";

	private static final String TREATMENT = "urn:ihe:iti:2014:ser:2.16.840.1.113883.1.11.20448:Purpose%20Of%20Use:TREATMENT:treatment";

	private static String value(String type, String content)
	{
		return "<AttributeValue DataType=\"" + type + "\">" + content + "</AttributeValue>";
	}

	/**
	 * The SubjectMatch calls the function with the policy value first and the request's subject
	 * value second; II-equal and CV-equal-to-SeR-URN treat their two arguments differently, so
	 * this order decides the result.
	 */
	private static String subjectMatch(String function, String policyValue, String attributeId, String type)
	{
		return "<Subjects><Subject><SubjectMatch MatchId=\"" + function + "\">" + policyValue
				+ "<SubjectAttributeDesignator AttributeId=\"" + attributeId + "\" DataType=\"" + type
				+ "\"/></SubjectMatch></Subject></Subjects>";
	}

	private static String apply(String function, String... arguments)
	{
		return "<Apply FunctionId=\"" + function + "\">" + String.join("", arguments) + "</Apply>";
	}

	/**
	 * @return a rule that permits the action named id when its subject match and condition hold
	 */
	private static String rule(String id, String subjects, String condition)
	{
		return "<Rule RuleId=\"" + id + "\" Effect=\"Permit\"><Target>" + subjects
				+ "<Actions><Action><ActionMatch MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">"
				+ value(STRING, id) + "<ActionAttributeDesignator AttributeId=\"urn:oasis:names:tc:xacml:1.0:action:action-id\""
				+ " DataType=\"" + STRING + "\"/></ActionMatch></Action></Actions></Target>"
				+ (condition.isEmpty() ? "" : "<Condition>" + condition + "</Condition>") + "</Rule>";
	}

	private static final String STRINGS = "<SubjectAttributeDesignator AttributeId=\"urn:test:string\" DataType=\"" + STRING + "\"/>";

	/**
	 * The SeR-URN-to-CV rule narrows this bag with string-one-and-only, so the request must carry
	 * exactly one urn:test:ser value.
	 */
	private static final String SER_URNS = "<SubjectAttributeDesignator AttributeId=\"urn:test:ser\" DataType=\"" + STRING + "\"/>";

	/**
	 * II-equal's policy value has an empty extension, so hasExtension is false; II-match compares
	 * the request string with 1.2.3@42, the string form of root 1.2.3 with extension 42.
	 */
	private static final String POLICY = "<Policy xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" PolicyId=\"urn:test:hl7:functions\""
			+ " RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides\"><Target/>"
			+ rule("II-equal", subjectMatch(II_equal.ID, value(II, ii("1.2.3", "")), "urn:test:ii", II), "")
			+ rule("II-match", subjectMatch(II_match.ID, value(II, ii("1.2.3", "42")), "urn:test:string", STRING), "")
			+ rule("II-tostring", "", apply("urn:oasis:names:tc:xacml:1.0:function:string-is-in",
					apply(II_tostring.ID, value(II, ii("1.2.3", "42"))), STRINGS))
			+ rule("SeR-URN-to-CV", "", apply(CV_equal.ID, value(CV, cv("RECORDMGT", PURPOSE_OF_USE)),
					apply(SeR_URN_to_CV.ID, apply("urn:oasis:names:tc:xacml:1.0:function:string-one-and-only", SER_URNS))))
			+ rule("CV-equal-to-SeR-URN", subjectMatch(CV_equal_to_SeR_URN.ID, value(CV, cv("RECORDMGT", PURPOSE_OF_USE)),
					"urn:test:ser", STRING), "")
			+ "</Policy>";

	/**
	 * Each call uses a new EnforcePolicyHerasaf and a freshly parsed policy, so no decision
	 * depends on an earlier one; the Resource stays empty.
	 */
	private static String decide(String action, String subject) throws Exception
	{
		final EnforcePolicyHerasaf pep = new EnforcePolicyHerasaf();
		pep.decide(parse(POLICY), request(subject, "", action));
		return pep.getDecision();
	}

	private static String string(String value)
	{
		return attribute("urn:test:string", STRING, value);
	}

	private static String ser(String urn)
	{
		return attribute("urn:test:ser", STRING, urn);
	}

	@Test
	public void testFunctionsInPolicies() throws Exception
	{
		// The policy's II has no extension, so any extension under the same root matches
		assertEquals("Permit", decide("II-equal", attribute("urn:test:ii", II, ii("1.2.3", "42"))));
		assertEquals("NotApplicable", decide("II-equal", attribute("urn:test:ii", II, ii("1.2.4", "42"))));

		assertEquals("Permit", decide("II-match", string("1.2.3@42")));
		assertEquals("NotApplicable", decide("II-match", string("1.2.3")));

		assertEquals("Permit", decide("II-tostring", string("1.2.3@42")));

		// After the prefix, RECORDMGT splits into four parts: code system PURPOSE_OF_USE, name,
		// RECORDMGT and display name. The CodedValue it gives therefore equals the policy's.
		assertEquals("Permit", decide("SeR-URN-to-CV", ser(RECORDMGT)));
		// Only the code part differs, so the condition is false and the rule doesn't apply.
		assertEquals("NotApplicable", decide("SeR-URN-to-CV", ser(TREATMENT)));
		// This URN has one part after the prefix instead of four, so toCodedValue throws and the
		// result is Indeterminate.
		assertEquals("Indeterminate", decide("SeR-URN-to-CV", ser("urn:ihe:iti:2014:ser:RECORDMGT")));

		// Here the same URNs go through the target match, with the policy's CodedValue as first
		// argument.
		assertEquals("Permit", decide("CV-equal-to-SeR-URN", ser(RECORDMGT)));
		assertEquals("NotApplicable", decide("CV-equal-to-SeR-URN", ser(TREATMENT)));
	}
}
