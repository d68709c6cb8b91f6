package com.lanbelor.xacml.pdp.custom.hl7;

import org.herasaf.xacml.core.function.AbstractFunction;
import org.herasaf.xacml.core.function.FunctionProcessingException;

/**
 * XACML function for HL7 instance identifiers. Hl7FunctionsInitializer registers it under ID.
 */
public class II_match extends AbstractFunction
{
	private static final long serialVersionUID = 1L;

	public static final String ID = "urn:hl7-org:v3:function:II-match";

	/**
	 * (II, String) gives true when the string equals the II's string form (see II_tostring).
	 */
	@Override
	public Object handle(Object... args) throws FunctionProcessingException
	{
		if (args.length != 2)
			throw new FunctionProcessingException("Invalid number of parameters.");
		if (!(args[0] instanceof InstanceIdentifier) || !(args[1] instanceof String))
			throw new FunctionProcessingException("The arguments were of the wrong datatype.");
		return args[0].toString().equals(args[1]);
	}

	@Override
	public String getFunctionId()
	{
		return ID;
	}
}
