package com.lanbelor.saml.issuer;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.melvitro.archive.log.ArchiveLogMessage;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Subject;

/**
 * Stand-in for the maker's XUA token issuer, which no registry serves: builds the parts of a SAML
 * 2.0 assertion with OpenSAML 2.
 */
public class XUASignedTokenIssuer {
	private final ArchiveLogMessage logger;

	public XUASignedTokenIssuer(ArchiveLogMessage logger) {
		this.logger = logger;
	}

	public Assertion createAssertion() throws GeneralSAMLException {
		return SAML2Utils.buildObject(Assertion.DEFAULT_ELEMENT_NAME);
	}

	public Issuer createIssuer(String value, String nameQualifier) throws GeneralSAMLException {
		Issuer issuer = SAML2Utils.buildObject(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(value);
		issuer.setNameQualifier(nameQualifier);
		return issuer;
	}

	/**
	 * @return conditions valid from notBefore to notOnOrAfter, with one audience restriction
	 *         naming the given audiences
	 */
	public Conditions createCondition(DateTime notBefore, DateTime notOnOrAfter, String[] audiences) throws GeneralSAMLException {
		Conditions conditions = SAML2Utils.buildObject(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(notBefore);
		conditions.setNotOnOrAfter(notOnOrAfter);
		AudienceRestriction restriction = SAML2Utils.buildObject(AudienceRestriction.DEFAULT_ELEMENT_NAME);
		for (String uri : audiences) {
			Audience audience = SAML2Utils.buildObject(Audience.DEFAULT_ELEMENT_NAME);
			audience.setAudienceURI(uri);
			restriction.getAudiences().add(audience);
		}
		conditions.getAudienceRestrictions().add(restriction);
		return conditions;
	}

	/**
	 * @return a subject whose NameID has the given value and, when not null, format
	 */
	public Subject createSubject(String nameId, String format) throws GeneralSAMLException {
		NameID name = SAML2Utils.buildObject(NameID.DEFAULT_ELEMENT_NAME);
		name.setValue(nameId);
		name.setFormat(format);
		Subject subject = SAML2Utils.buildObject(Subject.DEFAULT_ELEMENT_NAME);
		subject.setNameID(name);
		if (logger.shouldLogFinest()) {
			logger.addFinest("Created subject " + nameId);
		}
		return subject;
	}
}
