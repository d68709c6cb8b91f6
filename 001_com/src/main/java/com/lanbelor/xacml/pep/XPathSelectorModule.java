package com.lanbelor.xacml.pep;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.finder.AttributeFinderModule;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Attribute finder module that reports selector support to the Sun XACML PDP.
 */
public class XPathSelectorModule extends AttributeFinderModule
{
	@Override
	public final boolean isSelectorSupported()
	{
		return true;
	}

	/**
	 * A version other than XPath 1.0 gets an empty bag of the requested type. For XPath 1.0 the
	 * bag holds the text of each node that the path selects.
	 */
	@Override
	public final EvaluationResult findAttribute(String path, Node namespaceNode, URI type, EvaluationCtx context, String xpathVersion)
	{

		// Only XPath 1.0 selectors are handled; anything else yields an empty bag
		if (!xpathVersion.equals("http://www.w3.org/TR/1999/Rec-xpath-19991116"))
			return new EvaluationResult(BagAttribute.createEmptyBag(type));

		final Node root = context.getRequestRoot();
		final XPathFactory factory = XPathFactory.newInstance();
		final XPath xpath = factory.newXPath();
		try
		{
			// Evaluate the path against the whole request document
			System.out.println("Searching in: " + path);
			final XPathExpression expr = xpath.compile(path);
			Object res = expr.evaluate(root, XPathConstants.NODESET);
			System.out.println(res.getClass().getName());

			NodeList nl = (NodeList) res;
			System.out.println(nl.getLength());
			final List values = new ArrayList();
			for (int i = 0; i < nl.getLength(); i++)
				values.add(new StringAttribute(nl.item(i).getTextContent()));
			return new EvaluationResult(new BagAttribute(type, values));
		}
		catch (XPathExpressionException e)
		{
			// Compile and evaluation errors are printed, not passed to the PDP.
			e.printStackTrace();
		}

		return null;
	}
}
