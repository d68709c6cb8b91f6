/*
 * Builds a SAML 2.0 XACMLAuthzDecisionQuery DOM element from state set up beforehand. The caller
 * sets the destination, the flags, any policies or policy sets and an optional certificate and
 * key. It then calls createRequest to parse the XACML request context, and only after that calls
 * createQuery. createQuery checks the destination and request, and fills the query with a fresh
 * random ID (kept in queryId), the current time and an issuer. It converts the policy elements to
 * OpenSAML objects, then signs the query when both key and certificate are set, or marshals it
 * unsigned.
 */
package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.XUASignedTokenIssuer;
import com.lanbelor.saml.signer.DefaultSAMLSigner;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.xacml.ctx.RequestType;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xacml.profile.saml.XACMLAuthzDecisionQueryType;
import org.opensaml.xacml.profile.saml.impl.XACMLAuthzDecisionQueryTypeImplBuilder;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.w3c.dom.Element;

public class XACMLAuthorizationQueryCreator {
	private ArchiveLogMessage logger;
	private XMLObjectBuilderFactory builderFactory;
	/**
	 * The three flags default to false and are copied unchanged onto the query's attributes by
	 * createQuery.
	 */
	private boolean inputContextOnly = false;
	private boolean returnContext = false;
	private boolean combinePolicies = false;
	private String destination;
	/**
	 * Raw DOM elements; they are converted only inside createQuery, so an element that cannot be
	 * parsed is reported there, not when it is set.
	 */
	private Element policies[];
	private Element policySets[];
	/**
	 * Set by createRequest; createQuery throws while this is still null.
	 */
	public RequestType request;
	private X509Certificate cert;
	private PrivateKey key;
	/**
	 * Overwritten by every createQuery call with the ID of the latest query, for matching a later
	 * response; null before the first call.
	 */
	public String queryId;

	public XACMLAuthorizationQueryCreator(ArchiveLogMessage logger)throws XACMLUtilsException {
		if (logger == null)
			throw new XACMLUtilsException("No logger was passed");
		this.logger = logger;
		// Taken once from OpenSAML's global configuration, so it holds whatever builders were
		// registered at construction time.
		builderFactory = Configuration.getBuilderFactory();
	}

	/**
	 * The certificate and key are used only as a pair: setting just one of them still produces an
	 * unsigned query.
	 */
	public void setCertificate(X509Certificate cert) {
		this.cert = cert;
	}

	public void setPrivateKey(PrivateKey key) {
		this.key = key;
	}

	public void setPolicies(Element[] policies) {
		this.policies = policies;
	}

	public void setPolicySets(Element[] policySets) {
		this.policySets = policySets;
	}

	public void setInputContextOnly(boolean value) {
		this.inputContextOnly = value;
	}

	public void setReturnContext(boolean value) {
		this.returnContext = value;
	}

	public void setCombinePolicies(boolean value) {
		this.combinePolicies = value;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * Create a XACML Authorization query
	 */
	public Element createQuery() throws XACMLUtilsException {
		// Both checks run before anything is built, so a missing destination or request fails
		// without touching queryId.
		if (destination == null)
			throw new XACMLUtilsException("No destination was passed");

		if (request == null)
			throw new XACMLUtilsException("Request hasn't been created");

		XACMLAuthzDecisionQueryTypeImplBuilder xacmlDecisionQueryBuilder = (XACMLAuthzDecisionQueryTypeImplBuilder) builderFactory
				.getBuilder(XACMLAuthzDecisionQueryType.DEFAULT_ELEMENT_NAME_XACML20);
		XACMLAuthzDecisionQueryType xacmlQuery = xacmlDecisionQueryBuilder
				.buildObject(
						"urn:oasis:names:tc:xacml:2.0:saml:protocol:schema:os",
						"XACMLAuthzDecisionQuery", "xacml-samlp");

		xacmlQuery.setVersion(SAMLVersion.VERSION_20);
		xacmlQuery.setCombinePolicies(combinePolicies);
		xacmlQuery.setReturnContext(returnContext);
		xacmlQuery.setInputContextOnly(inputContextOnly);
		xacmlQuery.setDestination(destination);
		UUID uuid = UUID.randomUUID();
		// A SAML ID must be an XML NCName, which cannot start with a digit; a UUID string can, so
		// the underscore keeps every generated ID valid.
		xacmlQuery.setID("_" + uuid.toString());
		// Recorded before the issuer and policy steps, so if one of those throws, queryId still
		// names the query that failed.
		queryId = xacmlQuery.getID();
		xacmlQuery.setIssueInstant(new DateTime());
		try {
			xacmlQuery.setIssuer(this.createIssuer());
		} catch (GeneralSAMLException e) {
			throw new XACMLUtilsException(e);
		}

		if (policies != null) {
			int i = 0;
			// The index advances only after a successful conversion, and the first failure aborts
			// with that index. For example, an unreadable third element reports "at step 2".
			while (i < policies.length) {
				
                try
                {
                	PolicyType p = (PolicyType)SAML2Utils
                			.fromElement(policies[i]);
                	xacmlQuery.getPolicies().add(p);
                	i++;
                }
                catch (Exception e)
                {
                   throw new XACMLUtilsException(
                			"Unable to understand the policy passed, at step " + i,
                			e);
                }
			}
		}
		
		if (policySets != null)
		{
			int i = 0;
			while (i < policySets.length)
			{
				
                try
                {
                	
                	// The cast means an element that parses to anything other than a policy set
                	// also fails here, with its index in the message.
                	PolicySetType p = (PolicySetType)SAML2Utils
                			.fromElement(policySets[i]);
                	xacmlQuery.getPolicySets().add(p);
                	i++;
                }
                catch (Exception e)
                {
                  throw new XACMLUtilsException(
                			"Unable to understand the policy set passed, at step " + i,
                			e);
                }
			}
		}
		xacmlQuery.setRequest(this.request);
		Element toBeReturned = null;
		// Signing needs both the key and the certificate. The KeyInfo and Signature are built from
		// them and attached to the query before signAndConvert produces the returned element.
		if (key != null && cert != null) {
			try {
				DefaultSAMLSigner signer = new DefaultSAMLSigner(logger);
				KeyInfo ki = signer.generateKeyInfo(cert);
				Signature signature = signer
						.generateSignature(ki, cert, key);
				xacmlQuery.setSignature(signature);
				// marshall it now, so the sign can take place
				toBeReturned = signer.signAndConvert(xacmlQuery, signature);

			} catch (Exception e) {
				throw new XACMLUtilsException(e);
			}
		} else {
			// Without the pair the query goes out unsigned, and only a finest-level log line
			// records that.
			if (logger.shouldLogFinest())
				logger.addFinest("No valid keys passed, no signature");
			try {
				 toBeReturned = SAML2Utils.toElement
						(xacmlQuery);
			} catch (GeneralSAMLException e) {
				throw new XACMLUtilsException(e);
			}
		}

		return toBeReturned;
	}
	
	private Issuer createIssuer() throws GeneralSAMLException {
		// The issuer value is always this class's fully qualified name,
		// "com.lanbelor.xacml.utils.XACMLAuthorizationQueryCreator".
		String issuerString = XACMLAuthorizationQueryCreator.class.getName();

		XUASignedTokenIssuer issuer = new XUASignedTokenIssuer(logger);
		
		return  issuer.createIssuer(issuerString, null);

}

	/**
	 * Create a request object given the XACML Context
	 * 
	 * @param ctx
	 */
	public void createRequest(Element ctx) throws XACMLUtilsException {
		if (ctx == null)
			throw new XACMLUtilsException("No context was passed");
		try
        {
          // Any earlier request is replaced. Only GeneralSAMLException is wrapped; a
          // ClassCastException from an element that is not a request context propagates as it is.
          request = (RequestType)SAML2Utils.fromElement(ctx  );
        } catch (GeneralSAMLException e)
        {
           throw new XACMLUtilsException(e);
        }		
		
	}

}
