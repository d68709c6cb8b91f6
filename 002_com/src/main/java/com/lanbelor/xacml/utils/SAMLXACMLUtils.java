package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;

import org.opensaml.saml2.core.impl.ResponseImpl;
import org.opensaml.xacml.profile.saml.XACMLPolicyQueryType;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;

/**
 * Class for processing the SAML responses and the requests from a SAML Client (or near the server).
 * 
 * The same class may process both packets (responses and requests)
 * 
 */
public class SAMLXACMLUtils {
	/**
	 * Kept so process can run again on the same element.
	 */
	private Element body;
	private ResponseImpl response;
	private XACMLPolicyQueryType policyQuery;

	/**
	 * Constructor.
	 * 
	 * @param body The [S]OAP body as an element.
	 * @throws GeneralSAMLException Thrown in case of problems using the OpenSAML library.
	 */
	public SAMLXACMLUtils(Element body) throws GeneralSAMLException {
		if (body == null) {
			throw new IllegalArgumentException("No body passed");
		}
		this.body = body;
	}
	
	/**
	 * Processor for the elements, either a request to be used at the server, or a response to be displayed at the client.
	 *
	 * @return The Interface with the different kinds of responses (request and response).
	 * @throws GeneralSAMLException Thrown in case of problems using the OpenSAML library.
	 * @throws ValidationException Thrown in case of errors in the data.
	 */
	public SAMLXACMLMessage process() throws GeneralSAMLException, ValidationException {
		 // Each call sets only the field matching the parsed type; the other keeps its earlier
		 // value, which is null on the first call.
		 try {
			 XMLObject xmlObject = SAML2Utils.fromElement(body);
			 if (xmlObject instanceof ResponseImpl) {
				 response = (ResponseImpl) xmlObject;
				 return new SAMLXACMLResponse(response);
			 } else if (xmlObject instanceof XACMLPolicyQueryType) {
				 policyQuery = (XACMLPolicyQueryType) xmlObject;
				 return new SAMLXACMLRequest(policyQuery);
			 } else {
				 // Anything other than a Response or a policy query is rejected here, after
				 // unmarshalling succeeded.
				 throw new IllegalArgumentException("Unable to understand" + xmlObject.getClass().getName());
			 }
		 } catch (GeneralSAMLException e ) {
			 // The original exception is not chained, so its cause and message are lost.
			 throw new GeneralSAMLException("Unable to obtain the SAML element");
		 }
	}

	/**
	 * Returns the raw response if found (null otherwise).
	 * 
	 * @return The response or null.
	 */
	public ResponseImpl getResponse() {
		return response;
	}

	/**
	 * Returns the raw request if found (null otherwise).
	 * 
	 * @return The request or null.
	 */
	public XACMLPolicyQueryType getPolicyQuery() {
		return policyQuery;
	}
}
