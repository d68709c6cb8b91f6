/*
 * Wraps XACML 2.0 policies and policy sets in a signed SAML assertion and reads one back.
 * createSignedXACMLPolicyAssertion checks its inputs and builds an assertion with an issuer, a
 * validity window, an ID and the statement from createPolicyStatement, then signs and marshals it.
 * getPolicy parses such an assertion and returns its single policy set as DOM. The constructor
 * fails at once if OpenSAML provides no builder factory.
 */
package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.saml.signer.DefaultSAMLSigner;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Statement;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xacml.profile.saml.XACMLPolicyStatementType;
import org.opensaml.xacml.profile.saml.impl.XACMLPolicyStatementTypeImplBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.w3c.dom.Element;

/**
 * Class dealing with the creation of a XACMLPolicyStatement , to add in an
 * assertion
 */
public class XACMLPolicyStatement {
	
	private XMLObjectBuilderFactory builderFactory=null;
	private ArchiveLogMessage logger;

	public XACMLPolicyStatement(ArchiveLogMessage logger) throws XACMLUtilsException {
		
		if (logger == null)
			throw new XACMLUtilsException("No valid logger passed");
		this.logger = logger;
		builderFactory = Configuration.getBuilderFactory();
		// Checked once here so the methods below can use builderFactory without testing it again.
		if (builderFactory == null)	{
			throw new XACMLUtilsException("No builderFactory available. Is opensaml bootstrapped?");}
	}

	/**
	 * Returns the assertion with the policy, for a specific repository
	 * 
	 */
	public Element createSignedXACMLPolicyAssertion(Element[] policySet,
			X509Certificate cert, PrivateKey key, String issuerString,
			String polrepUri, int validity) throws XACMLUtilsException {

		if (policySet == null)	{
			throw new XACMLUtilsException("Policy Set was null");}
		if (cert == null)	{
			throw new XACMLUtilsException("No certificate passed");}
		if (key == null)	{
			throw new XACMLUtilsException("No key passed");}
		if (issuerString == null)	{
			throw new XACMLUtilsException("No issuer string passed");}
		try {
			XUASignedTokenIssuer tokenIssuer = new XUASignedTokenIssuer(logger);
			Assertion assertion = tokenIssuer.createAssertion();
			Issuer issuer=tokenIssuer.createIssuer(issuerString, null);
			assertion.setIssuer(issuer);
			// A single timestamp feeds both the conditions and IssueInstant, so they agree
			// exactly.
			DateTime dtNow=new DateTime();
			// The window runs from now to now plus validity minutes; for example, validity 5 at
			// 10:00 gives 10:00 to 10:05. polrepUri is passed as the only entry of the array.
			Conditions condition=tokenIssuer.createCondition(dtNow, dtNow.plusMinutes(validity), new String[]{polrepUri});
			assertion.setConditions(condition);
			
			assertion.setIssueInstant( dtNow );
			
			UUID uuid = UUID.randomUUID();
			assertion.setID( "_" + uuid.toString() );

			if ( logger.shouldLogFinest() ) logger.addFinest( "Before creating the policy statement" );

			// The issuer, conditions, ID and statement must all be in place before signAndConvert,
			// because the signature is computed over the assertion as it stands at that point.
			assertion.getStatements().add(createPolicyStatement(policySet));
			if ( logger.shouldLogFinest() ) logger.addFinest( "After creating the policy statement" );

			//now the signature
			DefaultSAMLSigner signer = new DefaultSAMLSigner(logger);
			KeyInfo ki = signer.generateKeyInfo( cert );
			Signature signature = signer.generateSignature( ki, cert, key );
			assertion.setSignature( signature );
			
			//marshall it now, so the sign can take place
			Element returned = signer.signAndConvert( assertion, signature );

			// The assertion is serialized only when finest logging is on, so the cost is skipped
			// otherwise.
			if ( logger.shouldLogFinest() )
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				new XmlSerializer().serialize( returned, baos );
				logger.addFinest( "Created assertion: " + baos.toString() );

			}

			return returned;
		} catch (Exception e) {
			throw new XACMLUtilsException("Unable to build the assertion: " + e.getMessage(),
					e);
		}
	}

	/**
	 * Creates the XACMLPolicyStatement
	 */
	public XACMLPolicyStatementType createPolicyStatement(Element[] policySet) throws XACMLUtilsException, GeneralSAMLException {
		if (policySet == null) {
			throw new XACMLUtilsException("Invalid policy set passed");
		}
		XACMLPolicyStatementTypeImplBuilder policyStmtBuilder = (XACMLPolicyStatementTypeImplBuilder) builderFactory
				.getBuilder(XACMLPolicyStatementType.TYPE_NAME_XACML20);

		// Null when no builder is registered for the XACML policy statement type.
		if (policyStmtBuilder == null) {
			throw new XACMLUtilsException(
					"OpenSAML may not be bootstrapped");
		}
		XACMLPolicyStatementType policyStmt = policyStmtBuilder
				.buildObject(Statement.DEFAULT_ELEMENT_NAME,
						XACMLPolicyStatementType.TYPE_NAME_XACML20);

		try {

			// Each element is classified by local name and the XACML 2.0 policy namespace;
			// anything else throws. Policies and policy sets go into separate lists, so each list
			// keeps its own input order but the order between them is lost. An empty array yields
			// an empty statement.
			for (int i = 0; i < policySet.length; i++) {
				Element t = policySet[i];
				boolean found = false;
				//is it a policy or a policyset?
				if (t.getLocalName().equals("Policy") && t.getNamespaceURI().equals("urn:oasis:names:tc:xacml:2.0:policy:schema:os")) {
					// policies
					PolicyType policy = (PolicyType) SAML2Utils
							.fromElement(t);
					policyStmt.getPolicies().add(policy);
					found = true;
				} 
				if (t.getLocalName().equals("PolicySet") && t.getNamespaceURI().equals("urn:oasis:names:tc:xacml:2.0:policy:schema:os"))
				{
					PolicySetType policyset = (PolicySetType) SAML2Utils
							.fromElement(t);
					policyStmt.getPolicySets().add(policyset);
					found = true;
				} 
				if (!found) {
					throw new XACMLUtilsException(
							"Invalid element was passed");
				}
			}
		} catch (ClassCastException e) {
			throw new XACMLUtilsException("Unable to understand the policy passed: "
					+ e.getMessage(), e);
		}
		return policyStmt;
	}

	public static Element getPolicy(Element policyAssertion)
			throws GeneralSAMLException {
		Assertion a = (Assertion) SAML2Utils.fromElement(policyAssertion);
		List<Statement> stmt = a
				.getStatements(XACMLPolicyStatementType.TYPE_NAME_XACML20);

		// Requires exactly one policy statement holding exactly one policy set; plain policies are
		// ignored. For example, a statement holding one Policy and no PolicySet throws "No policy
		// sets found", and two statements throw "No policy statement found".
		if (stmt != null && stmt.size() == 1) {
			XACMLPolicyStatementType policystmt = (XACMLPolicyStatementType) stmt.get(0);
			List<PolicySetType> li = policystmt.getPolicySets();
			if (li != null && li.size() == 1) {
				return SAML2Utils.toElement(li.get(0));
			}
			throw new GeneralSAMLException("No policy sets found");
		}
		throw new GeneralSAMLException("No policy statement found");

	}

}
