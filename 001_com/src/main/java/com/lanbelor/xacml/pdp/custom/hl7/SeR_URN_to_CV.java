package com.lanbelor.xacml.pdp.custom.hl7;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.herasaf.xacml.core.function.AbstractFunction;
import org.herasaf.xacml.core.function.FunctionProcessingException;

/**
 * XACML function for IHE Secure Retrieve (SeR) URNs. Hl7FunctionsInitializer registers it under ID.
 */
public class SeR_URN_to_CV extends AbstractFunction
{
	private static final long serialVersionUID = 1L;

	public static final String ID = "urn:hl7-org:v3:function:SeR-URN-to-CV";

	private static final String SER_PREFIX = "urn:ihe:iti:2014:ser:";

	/**
	 * (SeR URN, as string or anyURI) gives the CodedValue named by the URN.
	 */
	@Override
	public Object handle(Object... args) throws FunctionProcessingException
	{
		if (args.length != 1)
			throw new FunctionProcessingException("Invalid number of parameters.");
		return toCodedValue(args[0]);
	}

	/**
	 * Reads urn:ihe:iti:2014:ser:codeSystem:codeSystemName:code:displayName, each part
	 * percent-encoded, into a CodedValue with its code system and code.
	 */
	static CodedValue toCodedValue(Object urn) throws FunctionProcessingException
	{
		if (!(urn instanceof String) && !(urn instanceof URI))
			throw new FunctionProcessingException("The argument was of the wrong datatype.");
		String text = urn.toString();
		String[] parts = text.startsWith(SER_PREFIX) ? text.substring(SER_PREFIX.length()).split(":", -1) : new String[0];
		if (parts.length != 4)
			throw new FunctionProcessingException("Not an IHE SeR URN: " + text);
		CodedValue cv = new CodedValue();
		cv.setCodeSystem(decode(parts[0]));
		cv.setCode(decode(parts[2]));
		return cv;
	}

	private static String decode(String part)
	{
		return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	@Override
	public String getFunctionId()
	{
		return ID;
	}
}
