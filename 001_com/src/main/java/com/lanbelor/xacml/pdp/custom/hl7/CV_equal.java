/*
 * XACML function that compares two HL7 coded values. handle needs at least two arguments, casts
 * the first two to CodedValue and returns the Boolean result of CodedValue.equals. getFunctionId
 * reports the URN that policies use to call it. Any failure comes back as a
 * FunctionProcessingException.
 */
package com.lanbelor.xacml.pdp.custom.hl7;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.function.AbstractFunction;
import org.herasaf.xacml.core.function.FunctionProcessingException;

public class CV_equal extends AbstractFunction
{
	private static final Logger logger = Logger.getLogger(CV_equal.class);

	private static final long serialVersionUID = 1L;

	/**
	 * The only real public static field in this class. It points to the "coded
	 * value equal" function implemented by this class.
	 */
	public static final String ID = "urn:hl7-org:v3:function:CV-equal";

	public CV_equal()
	{
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
		logger.debug("**********  MASSI");
	}

	/**
	 * @see AbstractFunction#handle(Object...)
	 */
	@Override
	public Object handle(Object... args) throws FunctionProcessingException
	{
		try
		{
			logger.debug(args.length);
			for (int i = 0; i < args.length; i++)
				logger.debug("Args: " + args[i]);
			// ///////////////////
			// // Parameter checking
			// /////////////////
			if (args.length < 2)
			{
				// Only the first two arguments are used and any further ones are ignored, so a
				// call with three arguments still compares args[0] with args[1].
				throw new FunctionProcessingException("Invalid number of parameters.");
			}
			// ///////////////////
			// // Setting up parameters
			// /////////////////
			CodedValue first = (CodedValue) args[0];
			// An argument of another type fails its cast here and is reported by the
			// wrong-datatype catch below.
			CodedValue second = (CodedValue) args[1];

			// A null argument fails on getCode here with a NullPointerException, which the general
			// catch wraps.
			logger.debug("CV_Equal: EVALUATING: " + first.getCode() + ":" + second.getCode());
			logger.debug("CV_Equal EVALUATING2: " + first.getCodeSystem() + ":" + second.getCodeSystem());
			// ///////////////////
			// // Logic
			// /////////////////
			return first.equals(second);
		}
		catch (ClassCastException e)
		{
			throw new FunctionProcessingException("The arguments were of the wrong datatype.", e);
		}
		catch (Exception e)
		{
			throw new FunctionProcessingException(e);
		}
	}

	/**
	 * @see Function#getFunctionId()
	 */
	@Override
	public String getFunctionId()
	{
		return ID;
	}

}
