package com.lanbelor.xacml.pep;

import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * Builds the small XACML 2.0 requests of the tests, and reads the example's files.
 */
public final class XacmlSamples
{
	public static final String STRING = "http://www.w3.org/2001/XMLSchema#string";

	public static final String CV = "urn:hl7-org:v3#CV";

	public static final String II = "urn:hl7-org:v3#II";

	public static Element parse(String xml) throws Exception
	{
		return new XmlReader().read(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
	}

	/**
	 * @return a file of the example, under the module's example/ folder
	 */
	public static Element example(String name) throws Exception
	{
		return new XmlReader().read(new File("example", name)).getDocumentElement();
	}

	/**
	 * @return a request with the given Subject and Resource attributes and the action-id
	 */
	public static Element request(String subject, String resource, String action) throws Exception
	{
		return parse("<Request xmlns=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\"><Subject>" + subject
				+ "</Subject><Resource>" + resource + "</Resource><Action>"
				+ attribute("urn:oasis:names:tc:xacml:1.0:action:action-id", STRING, action)
				+ "</Action><Environment/></Request>");
	}

	public static String attribute(String id, String type, String value)
	{
		return "<Attribute AttributeId=\"" + id + "\" DataType=\"" + type + "\"><AttributeValue>" + value
				+ "</AttributeValue></Attribute>";
	}

	public static String cv(String code, String codeSystem)
	{
		return "<CodedValue xmlns=\"urn:hl7-org:v3\" code=\"" + code + "\" codeSystem=\"" + codeSystem + "\"/>";
	}

	public static String ii(String root, String extension)
	{
		return "<InstanceIdentifier xmlns=\"urn:hl7-org:v3\" root=\"" + root + "\" extension=\"" + extension + "\"/>";
	}
}
