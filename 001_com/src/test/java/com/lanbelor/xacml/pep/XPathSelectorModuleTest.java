/*
 * Checks that XPathSelectorModule evaluates a path against the request element when given the
 * XPath 1.0 version URI, and returns an empty bag when given the XPath 2.0 one.
 */
package com.lanbelor.xacml.pep;

import static com.lanbelor.xacml.pep.XacmlSamples.STRING;
import static com.lanbelor.xacml.pep.XacmlSamples.example;
import static org.junit.Assert.assertEquals;

import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.StringAttribute;

import java.net.URI;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Finds attribute values in the example's request with an XPath 1.0 path.
 */
public class XPathSelectorModuleTest
{
	@Test
	public void testFindAttribute() throws Exception
	{
		final Element request = example("request.xml");
		final XPathSelectorModule module = new XPathSelectorModule();
		// local-name() matches the elements whatever their namespace, so the path needs no prefix
		// binding.
		final String path = "//*[local-name()='Action']//*[local-name()='AttributeValue']";

		// The lambda hands the module the request's root element as the context for the path.
		BagAttribute bag = (BagAttribute) module.findAttribute(path, null, URI.create(STRING), () -> request,
				"http://www.w3.org/TR/1999/Rec-xpath-19991116").getAttributeValue();
		assertEquals(URI.create(STRING), bag.getType());
		assertEquals(1, bag.size());
		assertEquals("read", ((StringAttribute) bag.iterator().next()).getValue());

		bag = (BagAttribute) module.findAttribute(path, null, URI.create(STRING), () -> request,
				"http://www.w3.org/TR/2007/REC-xpath20-20070123").getAttributeValue();
		assertEquals(0, bag.size());
	}
}
