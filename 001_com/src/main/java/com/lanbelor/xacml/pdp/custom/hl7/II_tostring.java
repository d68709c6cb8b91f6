package com.lanbelor.xacml.pdp.custom.hl7;

import org.herasaf.xacml.core.function.AbstractFunction;
import org.herasaf.xacml.core.function.FunctionProcessingException;

/**
 * XACML function for HL7 instance identifiers. Hl7FunctionsInitializer registers it under ID.
 */
public class II_tostring extends AbstractFunction
{
	private static final long serialVersionUID = 1L;

	public static final String ID = "urn:hl7-org:v3:function:II-tostring";

	/**
	 * (II) gives the root when the extension is empty, else root@extension.
	 */
	@Override
	public Object handle(Object... args) throws FunctionProcessingException
	{
		if (args.length != 1)
			throw new FunctionProcessingException("Invalid number of parameters.");
		if (!(args[0] instanceof InstanceIdentifier))
			throw new FunctionProcessingException("The argument was of the wrong datatype.");
		return args[0].toString();
	}

	@Override
	public String getFunctionId()
	{
		return ID;
	}
}
