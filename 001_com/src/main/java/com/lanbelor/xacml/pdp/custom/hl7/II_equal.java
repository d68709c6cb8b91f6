package com.lanbelor.xacml.pdp.custom.hl7;

import org.herasaf.xacml.core.function.AbstractFunction;
import org.herasaf.xacml.core.function.FunctionProcessingException;

/**
 * XACML function for HL7 instance identifiers. Hl7FunctionsInitializer registers it under ID.
 */
public class II_equal extends AbstractFunction
{
	private static final long serialVersionUID = 1L;

	public static final String ID = "urn:hl7-org:v3:function:II-equal";

	/**
	 * (II, II) gives true when the roots are equal and either the extensions are equal or the
	 * first argument has no extension.
	 */
	@Override
	public Object handle(Object... args) throws FunctionProcessingException
	{
		if (args.length != 2)
			throw new FunctionProcessingException("Invalid number of parameters.");
		if (!(args[0] instanceof InstanceIdentifier) || !(args[1] instanceof InstanceIdentifier))
			throw new FunctionProcessingException("The arguments were of the wrong datatype.");
		InstanceIdentifier first = (InstanceIdentifier) args[0];
		InstanceIdentifier second = (InstanceIdentifier) args[1];
		return first.getRoot().equals(second.getRoot())
				&& (!first.hasExtension() || first.getExtension().equals(second.getExtension()));
	}

	@Override
	public String getFunctionId()
	{
		return ID;
	}
}
