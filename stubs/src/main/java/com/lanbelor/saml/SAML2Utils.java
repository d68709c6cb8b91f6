package com.lanbelor.saml;

import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.utils.XSPAConstants;

import javax.xml.namespace.QName;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLConfigurator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.w3c.dom.Element;

/**
 * Stand-in for the maker's SAML 2.0 helpers, which no registry serves: marshalling and
 * unmarshalling with OpenSAML 2 (which must be bootstrapped first), and the XSPA attributes of an
 * assertion.
 */
public class SAML2Utils {

	/**
	 * OpenSAML knows the XACML 2.0 SAML profile under its v2 namespaces only; this file adds the
	 * namespaces of the XACML 2.0 OS profile for the same objects.
	 */
	private static final String XACML20_OS_CONFIG = "/xacml20-os-saml2-profile-config.xml";

	private static boolean xacml20OsLoaded;

	private static synchronized void loadXacml20OsConfig() throws GeneralSAMLException {
		if (!xacml20OsLoaded) {
			try {
				new XMLConfigurator().load(SAML2Utils.class.getResourceAsStream(XACML20_OS_CONFIG));
			} catch (Exception e) {
				throw new GeneralSAMLException("Unable to load " + XACML20_OS_CONFIG, e);
			}
			xacml20OsLoaded = true;
		}
	}

	/**
	 * Builds an empty object of the given element name.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends XMLObject> T buildObject(QName name) throws GeneralSAMLException {
		XMLObjectBuilder<?> builder = Configuration.getBuilderFactory().getBuilder(name);
		if (builder == null) {
			throw new GeneralSAMLException("No builder for " + name + ": OpenSAML may not be bootstrapped");
		}
		return (T) builder.buildObject(name);
	}

	public static Element toElement(XMLObject object) throws GeneralSAMLException {
		loadXacml20OsConfig();
		Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(object);
		if (marshaller == null) {
			throw new GeneralSAMLException("No marshaller for " + object.getElementQName());
		}
		try {
			return marshaller.marshall(object);
		} catch (MarshallingException e) {
			throw new GeneralSAMLException("Unable to marshall " + object.getElementQName(), e);
		}
	}

	public static XMLObject fromElement(Element element) throws GeneralSAMLException {
		loadXacml20OsConfig();
		Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(element);
		if (unmarshaller == null) {
			throw new GeneralSAMLException("No unmarshaller for " + element.getNodeName());
		}
		try {
			return unmarshaller.unmarshall(element);
		} catch (UnmarshallingException e) {
			throw new GeneralSAMLException("Unable to unmarshall " + element.getNodeName(), e);
		}
	}

	public static String getXSPASubject(Assertion assertion) {
		return getAttributeValue(assertion, XSPAConstants.SUBJECT);
	}

	public static String getOrganization(Assertion assertion) {
		return getAttributeValue(assertion, "urn:oasis:names:tc:xspa:1.0:subject:organization");
	}

	public static String getOrganizationID(Assertion assertion) {
		return getAttributeValue(assertion, "urn:oasis:names:tc:xspa:1.0:subject:organization-id");
	}

	public static String getRole(Assertion assertion) {
		return getAttributeValue(assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}

	public static String getPurposeOfUse(Assertion assertion) {
		return getAttributeValue(assertion, "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse");
	}

	/**
	 * @return the text of the first value of the named attribute, null when there is none
	 */
	private static String getAttributeValue(Assertion assertion, String name) {
		for (AttributeStatement statement : assertion.getAttributeStatements()) {
			for (Attribute attribute : statement.getAttributes()) {
				if (name.equals(attribute.getName()) && !attribute.getAttributeValues().isEmpty()) {
					XMLObject value = attribute.getAttributeValues().get(0);
					if (value instanceof XSString) {
						return ((XSString) value).getValue();
					}
					if (value instanceof XSAny) {
						return ((XSAny) value).getTextContent();
					}
				}
			}
		}
		return null;
	}
}
