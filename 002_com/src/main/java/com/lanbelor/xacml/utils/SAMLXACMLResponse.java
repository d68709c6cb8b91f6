package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;

import java.util.LinkedList;
import java.util.List;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Statement;
import org.opensaml.saml2.core.impl.ResponseImpl;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xacml.profile.saml.impl.XACMLPolicyStatementTypeImpl;
import org.w3c.dom.Element;

/**
 * A return from the server is accompanied by the [s]elected policies as well as the status of such.
 * 
 * 
 */
public class SAMLXACMLResponse implements SAMLXACMLMessage {
	private String status;
	private String statusmessage;
	/**
	 * The getters return these lists themselves, so caller changes affect this object.
	 */
	private LinkedList<Element> policies = new LinkedList<>();
	private LinkedList<Element> policySets = new LinkedList<>();

	/**
	 * Response constructor.
	 * 
	 * @param response The response.
	 * @throws GeneralSAMLException Trown in case of problems using the OpenSAML library.
	 */
	public SAMLXACMLResponse(ResponseImpl response) throws GeneralSAMLException {
		// Status and status code must be present; the status message is optional and stays null
		// when absent.
		this.status = response.getStatus().getStatusCode().getValue();
		if (response.getStatus().getStatusMessage() != null) {
			this.statusmessage = response.getStatus().getStatusMessage().getMessage();
		}
		// Only the first assertion and its first statement are read. An empty list throws
		// IndexOutOfBoundsException.
		Assertion assertion = response.getAssertions().get(0);
		Statement statement = assertion.getStatements().get(0);
		// Any other statement type leaves both lists empty rather than failing.
		if (statement instanceof XACMLPolicyStatementTypeImpl) {
			XACMLPolicyStatementTypeImpl policyStatement = (XACMLPolicyStatementTypeImpl) statement;
			List<PolicyType> policyList = policyStatement.getPolicies();
			for (int i=0;i<policyList.size();i++) {
				PolicyType pol = policyList.get(i);
				this.policies.add(SAML2Utils.toElement(pol));
			}
			List<PolicySetType> policySetList = policyStatement.getPolicySets();
			for (int i=0;i<policySetList.size();i++) {
				PolicySetType pol = policySetList.get(i);
				this.policySets.add(SAML2Utils.toElement(pol));
			}
		}
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the statusmessage
	 */
	public String getStatusmessage() {
		return statusmessage;
	}

	/**
	 * @return the policies
	 */
	public LinkedList<Element> getPolicies() {
		return policies;
	}

	/**
	 * @return the policySets
	 */
	public LinkedList<Element> getPolicySets() {
		return policySets;
	}
}
