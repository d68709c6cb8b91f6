package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility class for generation of XACML request elements.
 * 
 * 
 */
public class SunXACMLUtils {
	
	
	/**
	 * Utility method to create an XACML element for the obligatory subject field.
	 * 
	 * @param authnAssertion The SAML assertion given by the country of origin.
	 * @param purposeOfUse The purpose or reason for the access.
	 * @param xacmlReq The XACML request.
	 * @param countrycode The country code of the requesting country.
	 * @return The root element of the returned Subject.
	 * @throws GeneralSAMLException Thrown in case of problems using the SAML parts.
	 */
	public static Element createSubjectFromToken(Assertion authnAssertion, String purposeOfUse, Document xacmlReq, String countrycode)
			throws GeneralSAMLException {
		// The caller supplies these values. They are taken from the assertion without null checks;
		// a null value gives an AttributeValue with no text.
		String subjectId = SAML2Utils.getXSPASubject(authnAssertion);
		String organization = SAML2Utils.getOrganization(authnAssertion);
		String organizationId = SAML2Utils.getOrganizationID(authnAssertion);
		String role = SAML2Utils.getRole(authnAssertion);
		// purpose of use
		if (purposeOfUse == null) {
			purposeOfUse = SAML2Utils.getPurposeOfUse(authnAssertion);
		}
		
		// Created in the request document but not appended; the caller must insert it. Attributes
		// appear in the order appended below.
		Element subject = xacmlReq.createElementNS("urn:oasis:names:tc:xacml:2.0:context:schema:os", "Subject");
		
		// Countrycode
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#string", countrycode,
				"urn:epsos:ncp-b:countrycode", xacmlReq));
		
		// Subjectid
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#string", subjectId, XSPAConstants.SUBJECT, xacmlReq));

		// Organization
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#string", organization,
				"urn:oasis:names:tc:xspa:1.0:subject:organization", xacmlReq));
		
		// Organizationid
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#anyURI", organizationId,
				"urn:oasis:names:tc:xspa:1.0:subject:organization-id", xacmlReq));
		
		// Role
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#string", role,
				"urn:oasis:names:tc:xacml:2.0:subject:role", xacmlReq));
		
		// Purposeofuse
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#string", purposeOfUse,
				"urn:oasis:names:tc:xspa:1.0:subject:purposeofuse", xacmlReq));
		
		DateTime dtNow = new DateTime();
		// Milliseconds since the epoch as a decimal integer. For example, 1.5 seconds after the
		// epoch gives "1500".
		String textContent = Long.toString(dtNow.toDate().getTime());
		
		// Start time
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#integer", textContent,
				"urn:oasis:names:tc:xacml:1.0:subject:starttime", xacmlReq));
		// For now end time = start time
		subject.appendChild(createAttribute("http://www.w3.org/2001/XMLSchema#integer", textContent,
				"urn:oasis:names:tc:xacml:1.0:subject:endtime", xacmlReq));
		
		return subject;
	}

	/**
	 * Returns the Attribute element for a particular piece of information.
	 * 
	 * @param dataType The data type.
	 * @param value The value.
	 * @param id Its identifier.
	 * @param xacmlReq The document root performing the creation.
	 * @return The Element with the sought value & code.
	 */
	private static Element createAttribute(String dataType, String value,
			String id, Document xacmlReq) {
		// Each call builds a new Attribute with one AttributeValue child. Per DOM,
		// setTextContent(null) leaves the value element empty.
		Element attribute = xacmlReq.createElementNS(
				"urn:oasis:names:tc:xacml:2.0:context:schema:os", "Attribute");
		attribute.setAttribute("AttributeId", id);
		attribute.setAttribute("DataType", dataType);

		Element attributeValue = xacmlReq.createElementNS(
				"urn:oasis:names:tc:xacml:2.0:context:schema:os", "AttributeValue");
		attributeValue.setTextContent(value);
		attribute.appendChild(attributeValue);
		return attribute;
	}

	/**
	 * Element [Action] of the request.
	 * 
	 * @param value The action applied.
	 * @param id The identifier of the action attribute.
	 * @param type The datatype of the value passed.
	 * @param d The document where it is rooted into
	 * @return The action element.
	 */
	public static Element createAction(String value, String id, String type, Document d) {
		// Wraps a single attribute. The element is not appended to the document.
		Element actionElement = d.createElementNS(
				"urn:oasis:names:tc:xacml:2.0:context:schema:os", "Action");
		Element attribute = createAttribute(type, value, id, d);
		actionElement.appendChild(attribute);

		return actionElement;
	}
	
	/**
	 * XACML Environment element.
	 * 
	 * @param d The XACML request.
	 * @return A fresh Environment element for an XACML request.
	 */
	public static Element createEnv(Document d) {
		// XACML 2.0 request contexts require an Environment element even when it has no
		// attributes, so an empty one is valid.
		return d.createElementNS(
				"urn:oasis:names:tc:xacml:2.0:context:schema:os", "Environment");
	}
}
