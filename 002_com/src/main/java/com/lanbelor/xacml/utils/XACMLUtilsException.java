package com.lanbelor.xacml.utils;

/**
 * An exception class that can be thrown by the XACML utility libraries
 * 
 */

public class XACMLUtilsException extends Exception
{

	/**
	 * Fixed so serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = 2706302540727641969L;

	/**
	 * Creates an exception with no associated error details
	 * 
	 */
	public XACMLUtilsException()
	{

	}

	/**
	 * Creates an exception with the given error details
	 * 
	 */
	public XACMLUtilsException(String message)
	{
		super(message);

	}

	/**
	 * Creates an exception with the given error cause
	 * 
	 */
	public XACMLUtilsException(Throwable cause)
	{
		// With only a cause, the message becomes the cause's toString, as Throwable defines.
		super(cause);

	}

	/**
	 * Creates an exception with the given error details and cause
	 * 
	 */
	public XACMLUtilsException(String message, Throwable cause)
	{
		super(message, cause);

	}

}
