/*
 * Reads a policy file and a request file into DOM elements and decides the same pair with the
 * herasaf enforcement and then with the Sun XACML one, printing each decision followed by its
 * obligations and their attribute assignments.
 */
package com.lanbelor.xacml.pep.example;

import com.lanbelor.xacml.pep.EnforcePolicy;
import com.lanbelor.xacml.pep.EnforcePolicyHerasaf;
import com.lanbelor.xacml.pep.EnforcePolicySunXACML;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;

import org.herasaf.xacml.core.policy.impl.AttributeAssignmentType;
import org.herasaf.xacml.core.policy.impl.ObligationType;
import org.w3c.dom.Element;

/**
 * Example of the library: decides a request file against a policy file with both PDPs and prints
 * each decision with its obligations.
 */
public class EnforcePolicyExample
{
	public static void main(String[] args) throws Exception
	{
		// Exactly two paths are required, policy first; any other count prints the usage and exits
		// with status 1.
		if (args.length != 2)
		{
			System.err.println("usage: EnforcePolicyExample policy.xml request.xml");
			System.exit(1);
		}
		final Element policy = new XmlReader().read(new File(args[0])).getDocumentElement();
		final Element request = new XmlReader().read(new File(args[1])).getDocumentElement();

		// Both enforcements get the same parsed elements, so their outputs can be compared line by
		// line.
		for (EnforcePolicy pep : new EnforcePolicy[] { new EnforcePolicyHerasaf(), new EnforcePolicySunXACML() })
		{
			pep.decide(policy, request);
			System.out.println(pep.getClass().getSimpleName() + ": " + pep.getDecision());
			// When there is no obligations object, nothing more is printed for this enforcement.
			if (pep.getObligations() == null)
				continue;
			for (ObligationType obligation : pep.getObligations().getObligations())
			{
				System.out.println("  obligation " + obligation.getObligationId() + " on " + obligation.getFulfillOn().value());
				for (AttributeAssignmentType assignment : obligation.getAttributeAssignments())
					System.out.println("    " + assignment.getAttributeId() + " = " + assignment.getContent() + " ("
							+ assignment.getDataType().getDatatypeURI() + ")");
			}
		}
	}
}
