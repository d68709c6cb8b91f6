/*
 * Mutable holder for one obligations DOM element, stored and returned by reference.
 */
package com.lanbelor.xacml.pep;

import org.w3c.dom.Element;

public class ObligationsElements
{
	private Element oblElem;

	public final Element getElement()
	{
		return oblElem;
	}

	public final void setElement(Element el)
	{
		oblElem = el;
	}
}
