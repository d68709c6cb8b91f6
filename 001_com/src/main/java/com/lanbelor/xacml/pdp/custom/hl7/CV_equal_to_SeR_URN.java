package com.lanbelor.xacml.pdp.custom.hl7;

import org.herasaf.xacml.core.function.AbstractFunction;
import org.herasaf.xacml.core.function.FunctionProcessingException;

/**
 * XACML function comparing an HL7 coded value with an IHE SeR URN. Hl7FunctionsInitializer
 * registers it under ID.
 */
public class CV_equal_to_SeR_URN extends AbstractFunction
{
	private static final long serialVersionUID = 1L;

	public static final String ID = "urn:hl7-org:v3:function:CV-equal-to-SeR-URN";

	/**
	 * (CV, SeR URN) gives true when code and code system both equal those in the URN.
	 */
	@Override
	public Object handle(Object... args) throws FunctionProcessingException
	{
		if (args.length != 2)
			throw new FunctionProcessingException("Invalid number of parameters.");
		if (!(args[0] instanceof CodedValue))
			throw new FunctionProcessingException("The arguments were of the wrong datatype.");
		return args[0].equals(SeR_URN_to_CV.toCodedValue(args[1]));
	}

	@Override
	public String getFunctionId()
	{
		return ID;
	}
}
