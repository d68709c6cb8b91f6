package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.xacml.policy.DescriptionType;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xacml.policy.TargetType;
import org.opensaml.xacml.policy.impl.DescriptionTypeImplBuilder;
import org.opensaml.xacml.policy.impl.PolicySetTypeImpl;
import org.opensaml.xacml.policy.impl.PolicySetTypeImplBuilder;
import org.opensaml.xacml.policy.impl.TargetTypeImplBuilder;
import org.opensaml.xacml.profile.saml.XACMLPolicyStatementType;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class with different utilities function regarding XACML.
 * 
 * 
 */
public class PolicyUtils {

	/**
	 * Only createPolicySet writes to this logger; the static methods log nothing.
	 */
	private ArchiveLogMessage logger;
	/**
	 * Read once in the constructor. Every builder method checks this stored reference for null and
	 * never looks the factory up again.
	 */
	private XMLObjectBuilderFactory builderFactory;
	/**
	 * Chooses which child list of a policy statement getPolicies reads.
	 */
	public enum IDENTIFIER_TYPE {
		POLICY, POLICY_SET
	}

	/**
	 * Policy-combining identifiers for the PolicySet built by createPolicySet. The rule-combining
	 * ones below apply to rules inside a Policy, not to a PolicySet.
	 */
	public static final String POLICY_PERMIT_OVERRIDES_NS = "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides";
	public static final String POLICY_DENY_OVERRIDES_NS = "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:deny-overrides";

	public static final String RULE_PERMIT_OVERRIDES_NS = "urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides";
	public static final String RULE_DENY_OVERRIDES_NS = "urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:deny-overrides";

	/**
	 * Contructor.
	 * 
	 * @param logger The logger of the caller (must not be null).
	 * @throws XACMLUtilsException Thrown in case of problems.
	 */
	public PolicyUtils(ArchiveLogMessage logger) throws XACMLUtilsException {
		if (logger == null) {
			throw new XACMLUtilsException("No logger passed");
		}
		this.logger = logger;
		// If this is null, every method that builds objects throws GeneralSAMLException. The
		// constructor itself still succeeds.
		builderFactory = Configuration.getBuilderFactory();
	}

	/**
	 * Utility for splitting a policy / policyset (depending on type parameter) top-level element into multiple Elements, one per policy/policy set.
	 * 
	 * @param policies The XACMLPolicyStatementType object with policies /policy sets (must not be null).
	 * @param type The IDENTIFIER_TYPE describing if the OpenSAML object has policy or policyset top-level identifiers.
	 * @return The individual policies / polciy sets wrapped into Elements which can be returned.
	 * @throws XACMLUtilsException Thrown in case of problems wrapping data [or with improper parameters].
	 * @throws GeneralSAMLException Thrown in case of problems obtaining the Element (from OpenSAML) objects.
	 */
	public static Element[] getPolicies(XACMLPolicyStatementType policies, IDENTIFIER_TYPE type) throws XACMLUtilsException, GeneralSAMLException {
		// A null type throws NullPointerException at the switch. Only the list named by type is
		// read; the other stays null.
		int size = 0;
		List<PolicyType> policyList = null;
		List<PolicySetType> policySets = null;
		switch(type) {
		case POLICY:
			policyList = policies.getPolicies();
			size = policyList.size();
			break;
		// No break here, so POLICY_SET falls into default and the null check below runs for it as
		// well.
		case POLICY_SET:
			policySets = policies.getPolicySets();
			size = policySets.size();
		default:
			if (policyList == null && policySets == null) {
				throw new XACMLUtilsException("No policy or policysets passed");
			}
			break;
		}
		// An empty list gives an empty array, not an exception. The array keeps the list order.
		Element[] return_element = new Element[size];
		for (int i = 0; i < size; i++) {
			switch (type) {
			case POLICY:
				return_element[i] = SAML2Utils.toElement(policyList.get(i));
				break;
			case POLICY_SET:
				return_element[i] = SAML2Utils.toElement(policySets.get(i));
				break;
			default:
				// Can not happen
				throw new XACMLUtilsException("Internal error");
			}
		}
		return return_element;
	}

	/**
	 * Creates a policy set from the different passed policies, with some standard text as description.
	 * 
	 * @param policies The policies.
	 * @param policySetId The ID of the policy set.
	 * @param policyCombiningAlgorithm The combining algorithm for the policyset.
	 * @return The policy set as a Document.
	 * @throws ParserConfigurationException Thrown in case of DOM problems.
	 * @throws GeneralSAMLException Thrown in case of problems using the SAML2 OpenSAML object.
	 * @throws XACMLUtilsException Thrown in case of XML problems, or wrong parameters.
	 */
	public Document createPolicySet(Element[] policies, String policySetId,
			String policyCombiningAlgorithm) throws ParserConfigurationException, GeneralSAMLException, XACMLUtilsException {
		// The description holds the current time, so two calls with the same input produce
		// different documents.
		return createPolicySet(policies, policySetId, "Created by (NodeList) PolicyUtils on " + new DateTime(), policyCombiningAlgorithm);
	}
	
	/**
	 * Creates a policy set from the different passed policies, with some standard text as description.
	 * 
	 * @param policySets The policies.
	 * @param policySetID The ID of the policy set.
	 * @param policyCombiningAlgorithm The combining algorithm for the policyset.
	 * @return The policy set as a Document.
	 * @throws ParserConfigurationException Thrown in case of DOM problems.
	 * @throws GeneralSAMLException Thrown in case of problems using the SAML2 OpenSAML object.
	 * @throws XACMLUtilsException Thrown in case of XML problems, or wrong parameters.
	 */
	public Document createPolicySet(List<Element> policySets,
			String policySetID, String policyCombiningAlgorithm)
			throws ParserConfigurationException, GeneralSAMLException,
			XACMLUtilsException {
		// Copies the list into an array in list order. A null list throws NullPointerException
		// here, before the null checks in the overload.
		int len = policySets.size();
		Element[] els = new Element[len];
		for(int i=0;i<len;i++) {
			els[i] = policySets.get(i);
		}

		return createPolicySet(els, policySetID,
				"Created by (List) PolicyUtils on " + new DateTime(), policyCombiningAlgorithm);
	}

	/**
	 * Creates a policy set from the different passed policies.
	 * 
	 * @param policies The policies.
	 * @param policySetId The ID of the policy set.
	 * @param description Description of the policy.
	 * @param policyCombiningAlgorithm The combining algorithm for the policyset.
	 * @return The policy set as a Document.
	 * @throws GeneralSAMLException Thrown in case of problems using the SAML2 OpenSAML object.
	 * @throws XACMLUtilsException Thrown in case of XML problems, or wrong parameters.
	 */
	public Document createPolicySet(Element[] policies, String policySetId, String description, String policyCombiningAlgorithm) throws GeneralSAMLException, XACMLUtilsException {
		// The description is checked later, in createDescription. It throws
		// IllegalArgumentException there, not XACMLUtilsException.
		if (policies == null) {
			throw new XACMLUtilsException("No policies was passed");
		}
		if (policyCombiningAlgorithm == null) {
			throw new XACMLUtilsException("No PolicyCombiningAlgorithm was passed");
		}
		if (policySetId == null) {
			throw new XACMLUtilsException("No policySetID was passed");
		}

		// Get builder
		if (builderFactory == null)
			throw new GeneralSAMLException("OpenSAML may not be bootstrapped");
		PolicySetTypeImplBuilder policySetBuilder = (PolicySetTypeImplBuilder) builderFactory
				.getBuilder(PolicySetTypeImpl.DEFAULT_ELEMENT_NAME);
		PolicySetType policySet = policySetBuilder.buildObject();
		policySet.setDescription(createDescription(description));
		policySet.setPolicyCombiningAlgoId(policyCombiningAlgorithm);
		policySet.setPolicySetId(policySetId);

		// Create required target for policy set
		logger.addFinest("In policy Utils, retrieved " + policies.length + " policies");
		// XACML 2.0 requires a Target in every PolicySet. An empty Target matches any request.
		policySet.setTarget(createEmptyTarget());

		try {
			// Elements are matched by local name and the XACML 2.0 policy namespace. Any other
			// element is skipped without error, so the result may hold fewer children than passed.
			// A null entry throws NullPointerException.
			for (int i=0; i<policies.length; i++) {
				if (policies[i].getLocalName().equals("Policy") && policies[i].getNamespaceURI().equals("urn:oasis:names:tc:xacml:2.0:policy:schema:os")) {
					// If the unmarshalled object has another type, the cast throws
					// ClassCastException, which is rewrapped below as GeneralSAMLException.
					PolicyType t = (PolicyType) SAML2Utils.fromElement(policies[i]);
					policySet.getPolicies().add(t);
					if (logger.shouldLogFinest()) {
						logger.addFinest("Added policy");
					}
				}
				if (policies[i].getLocalName().equals("PolicySet") && policies[i].getNamespaceURI().equals("urn:oasis:names:tc:xacml:2.0:policy:schema:os")) {
					PolicySetType t = (PolicySetType) SAML2Utils.fromElement(policies[i]);
					policySet.getPolicySets().add(t);
					if (logger.shouldLogFinest()) {
						logger.addFinest("Added policy set");
					}
				}
			}
		} catch (ClassCastException e) {
			throw new GeneralSAMLException("Unable to understand the passed policies: " + e.getMessage(), e);
		}

		Element returned = SAML2Utils.toElement(policySet);
		// The marshalled DOM is serialized and parsed again, so callers get a document built by
		// XmlReader.
		return workaround(returned.getOwnerDocument());
	}

	/**
	 * This method creates an empty XACML ANY target.
	 * 
	 * @return The target.
	 */
	private TargetType createEmptyTarget() throws GeneralSAMLException {
		// Get builder
		if (builderFactory == null)
			throw new GeneralSAMLException("OpenSAML may not be bootstrapped");
		TargetTypeImplBuilder targetTypeBuilder = (TargetTypeImplBuilder) builderFactory
				.getBuilder(TargetType.DEFAULT_ELEMENT_NAME);
		return targetTypeBuilder.buildObject();
	}

	/**
	 * Help method to create a description within the policy.
	 * 
	 * @param description The description as {@link String}
	 * @return The requested description.
	 * @throws GeneralSAMLException Thrown in case of problems using OpenSAML.
	 */
	private DescriptionType createDescription(String description) throws GeneralSAMLException {
		if (description == null) {
			throw new IllegalArgumentException("No description passed");
		}
		// Get builder
		if (builderFactory == null)
			throw new GeneralSAMLException("OpenSAML may not be bootstrapped");
		DescriptionTypeImplBuilder descriptionTypeBuilder = (DescriptionTypeImplBuilder)
				builderFactory.getBuilder(DescriptionType.DEFAULT_ELEMENT_NAME);
		DescriptionType descriptionType = descriptionTypeBuilder.buildObject();
		descriptionType.setValue(description);
		return descriptionType;
	}

	/**
	 * Returns all individual policies for a policy set.
	 * 
	 * @param policySet The policy set
	 * @return The different policies.
	 * @throws XACMLUtilsException Thrown in cae of problems using the OpenSAML stuff, wrong parameters.
	 * @throws GeneralSAMLException Thrown in case of problems using OpenSAML.
	 */
	public static List<Element> splitPolicies(Element policySet) throws XACMLUtilsException, GeneralSAMLException {
		if (policySet == null)
			throw new XACMLUtilsException("No policySet was passed");
		// A root element that is not a PolicySet throws ClassCastException here; it is not
		// wrapped.
		PolicySetType policySetType = (PolicySetType) SAML2Utils.fromElement(policySet);
		// Only direct Policy children are returned; nested PolicySets are ignored. A set with no
		// Policy children throws.
		int len = policySetType.getPolicies().size();
		if (len == 0) {
			throw new XACMLUtilsException("No policy sets found");
		}
		// Iterate
		LinkedList<Element> list = new LinkedList<>();
		for(int i=0;i<len;i++) {
			PolicyType policy = policySetType.getPolicies().get(i);
			list.add(SAML2Utils.toElement(policy));
		}
		return list;
	}
	
	/**
	 * Additional policysets are "split" into the different sets so that they become their own new set:
	 * 
	 * [PS [PS1] [PS2]] => [PS1],[PS2].
	 * 
	 * @param policySet The policyset.
	 * @return The different policies.
	 * @throws XACMLUtilsException Thrown in cae of problems using the OpenSAML stuff, wrong parameters.
	 * @throws GeneralSAMLException Thrown in case of problems using OpenSAML.
	 */
	public static List<Element> splitPolicySet(Element policySet) throws XACMLUtilsException, GeneralSAMLException {
		if (policySet == null)
			throw new XACMLUtilsException("No policySet was passed");
		PolicySetType policySetType = (PolicySetType) SAML2Utils.fromElement(policySet);
		// Only direct PolicySet children are returned; Policy children are dropped. For example,
		// [PS [P1] [PS1]] gives [PS1]. A set with no PolicySet children throws.
		int len = policySetType.getPolicySets().size();
		if (len == 0) {
			throw new XACMLUtilsException("No policy sets found");
		}
		// Iterate
		LinkedList<Element> list = new LinkedList<>();
		for(int i=0;i<len;i++) {
			PolicySetType ps = policySetType.getPolicySets().get(i);
			list.add(SAML2Utils.toElement(ps));
		}
		return list;
	}


	/**
	 * Serializes the document and parses it again with {@link XmlReader}.
	 * 
	 * @param document The Document to re-parse.
	 * @return Same document but parsed by {@link XmlReader}.
	 * @throws XACMLUtilsException Thrown in case of problems.
	 */
	public static Document workaround(Document document) throws XACMLUtilsException {
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputFormat format = new OutputFormat();
			// Indent 0 adds no whitespace between elements, so the parsed tree has no indentation
			// text nodes.
			format.setIndent(0);
			new XmlSerializer().serialize(document, baos, format);

			// Make the byte array into a DOM for processing
			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
			return new XmlReader().read(is);
		} catch (Exception e) {
			// Serialization and parse failures of any kind surface as XACMLUtilsException.
			throw new XACMLUtilsException(e);
		}
	}
}
