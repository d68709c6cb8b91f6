/*
 * Converts the JAXB content of an attribute value into a CodedValue. convertTo walks the list,
 * takes the first DOM element whose local name is CodedValue and copies its code and codeSystem
 * attributes. Other items are skipped. getDatatypeURI reports the URN under which policies name
 * this type.
 */
package com.lanbelor.xacml.pdp.custom.hl7;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.dataTypeAttribute.impl.AbstractDataTypeAttribute;
import org.w3c.dom.Element;

public class Hl7CVDataTypeAttribute extends AbstractDataTypeAttribute<CodedValue>
{
	/**
	 * Datatype URI shows to the data type of this class.
	 */
	public static final String ID = "urn:hl7-org:v3#CV";

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Hl7CVDataTypeAttribute.class);

	public Hl7CVDataTypeAttribute()
	{
		logger.debug("In hl7datatype initializer");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CodedValue convertTo(List<?> jaxbRepresentation) throws SyntaxException
	{
		try
		{
			logger.debug("In convertTo" + jaxbRepresentation.size());
			logger.debug("Trying to iterate");
			Iterator<?> ite = jaxbRepresentation.iterator();
			while (ite.hasNext())
			{
				logger.debug("Iteration!!!");
				Object obj = ite.next();
				if (obj instanceof Element)
				{
					Element el = (Element) obj;
					// Matching on the local name accepts the element under any namespace prefix.
					if (el.getLocalName().equals("CodedValue"))
					{
						CodedValue cv = new CodedValue();
						logger.debug("Found coded value" + el.getAttribute("code") + " " + el.getAttribute("codeSystem"));
						cv.setCode(el.getAttribute("code"));
						// Under the DOM API a missing attribute reads as an empty string, not
						// null.
						cv.setCodeSystem(el.getAttribute("codeSystem"));
						logger.debug("Found it and returning");

						return cv;
					}
				}
				else
				{
					logger.debug("Found a STRING:" + (String) obj + ": skipping");

				}
			}
			logger.debug("Unable to find any hl7 data type");
			throw new SyntaxException("Unable to find any hl7 cv datatype");
		}
		catch (Throwable e)
		{
			// Catching Throwable turns every failure, including the no-match case above, into a
			// SyntaxException.
			throw new SyntaxException(e);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDatatypeURI()
	{
		return ID;
	}

}
