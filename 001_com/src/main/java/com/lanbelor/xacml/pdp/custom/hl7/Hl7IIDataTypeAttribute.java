package com.lanbelor.xacml.pdp.custom.hl7;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.dataTypeAttribute.impl.AbstractDataTypeAttribute;
import org.w3c.dom.Element;

/**
 * Turns the JAXB content of an attribute value into an InstanceIdentifier for the datatype URI ID.
 */
public class Hl7IIDataTypeAttribute extends AbstractDataTypeAttribute<InstanceIdentifier>
{
	/**
	 * Datatype URI shows to the data type of this class.
	 */
	public static final String ID = "urn:hl7-org:v3#II";

	/**
	 * THis is needed to prevent warnings
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Classic logger
	 */
	private static final Logger logger = Logger.getLogger(Hl7IIDataTypeAttribute.class);

	/**
	 * Simple constructor that logs something on the logger
	 */
	public Hl7IIDataTypeAttribute()
	{
		logger.debug("In hl7datatype initializer");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InstanceIdentifier convertTo(List<?> jaxbRepresentation) throws SyntaxException
	{
		try
		{
			logger.debug("In convertTo" + jaxbRepresentation.size());
			logger.debug("In convertTo" + jaxbRepresentation.size());
			logger.debug("Trying to iterate");
			// Now I have to iterate over the List and find the Element
			Iterator<?> ite = jaxbRepresentation.iterator();
			while (ite.hasNext())
			{
				logger.debug("Iteration!!!");
				Object obj = ite.next();
				if (obj instanceof Element)
				{
					Element el = (Element) obj;
					logger.debug("Found " + el.getLocalName());
					// The first Element whose local name is exactly "InstanceIdentifier" wins,
					// case included.
					if (el.getLocalName().equals("InstanceIdentifier"))
					{
						// Found it
						InstanceIdentifier ii = new InstanceIdentifier();
						// Missing attributes become empty strings from DOM getAttribute, never
						// null.
						ii.setExtension(el.getAttribute("extension"));
						ii.setRoot(el.getAttribute("root"));
						logger.debug("Found it and returning");

						return ii;
					}
				}
				else
				{
					// Non-Element content is cast to String; any other type throws and is wrapped
					// below.
					logger.debug("Found a STRING:" + (String) obj + ": skipping");

				}
			}
			// An empty list or no matching element yields null here rather than an exception,
			// unlike the CV converter.
			return null;
		}
		catch (Throwable e)
		{
			// Every failure, including a null local name, surfaces as SyntaxException.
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
