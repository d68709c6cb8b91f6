/*
 * Evaluates a DOM request against a DOM policy with a Sun XACML PDP that is built fresh on each
 * decide call. The policy is serialized to bytes and parsed into a policy finder module, and the
 * PDP gets current-environment and selector attribute modules. The request is parsed and evaluated
 * under a class-wide lock. The encoded response is read back into a DOM, the single result's
 * decision is mapped to a string, and setObligations converts its obligations into herasaf types.
 * The getters return what the last decide call stored, and getResponse and getResultSet throw
 * until a value exists.
 */
package com.lanbelor.xacml.pep;

import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xacml.Obligation;
import com.sun.xacml.PDP;
import com.sun.xacml.PDPConfig;
import com.sun.xacml.ParsingException;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.impl.CurrentEnvModule;
import com.sun.xacml.finder.impl.SelectorModule;
import com.sun.xacml.support.finder.BasicPolicyFinderModule;
import com.sun.xacml.support.finder.PolicyReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.dataTypeAttribute.DataTypeAttribute;
import org.herasaf.xacml.core.policy.impl.AttributeAssignmentType;
import org.herasaf.xacml.core.policy.impl.EffectType;
import org.herasaf.xacml.core.policy.impl.ObligationType;
import org.herasaf.xacml.core.policy.impl.ObligationsType;
import org.w3c.dom.Element;

public class EnforcePolicySunXACML implements EnforcePolicy
{
	// Everything here is thread-safe
	private Element response;

	/**
	 * Holds one of Permit, Deny, Indeterminate or NotApplicable from the last evaluated result,
	 * and stays null until decide reaches the result loop.
	 */
	private String decision;

	private static final Logger logger = Logger.getLogger(EnforcePolicySunXACML.class);

	/**
	 * Raw set of Sun Result objects from the last evaluation.
	 */
	private Set resultSet;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getDecision()
	{
		return decision;
	}

	// Part of thread-safe
	private final Lock lock = new ReentrantLock();

	private ObligationsType obligations;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void decide(final Element policy, final Element request) throws EnforcePolicyException
	{
		logger.debug("In EnforcePolicySunXACML");
		final PolicyReader reader = new PolicyReader(null, null);

		// Serialize the policy
		logger.debug("Serializing the policy");
		// This buffer is reset and reused for the encoded response later, so the policy bytes are
		// copied out before that happens.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			// Lock the serialization of the policy
			lock.lock();
			final XmlSerializer serializer = new XmlSerializer();
			serializer.serialize(policy, baos);
		}
		catch (IOException e)
		{
			throw new EnforcePolicyException(e);
		}
		finally
		{
			lock.unlock();
		}

		final InputStream in = new ByteArrayInputStream(baos.toByteArray());

		// Now load the policy into the policy finder module
		logger.debug("Starting the policy finder module");
		final BasicPolicyFinderModule policyModule = new BasicPolicyFinderModule();
		try
		{
			// A malformed policy surfaces here as a ParsingException and is wrapped. The module
			// holds only this one policy.
			policyModule.addPolicy(reader.readPolicy(in));
		}
		catch (ParsingException e)
		{
			throw new EnforcePolicyException(e);
		}

		// Now I can start the creating the PDP
		logger.debug("Creating the modules");
		// Create an AttributeFinder with all the expected modules
		final CurrentEnvModule envModule = new CurrentEnvModule();

		final PolicyFinder policyFinder = new PolicyFinder();
		final Set policyModules = new HashSet();
		policyModules.add(policyModule);
		// ///////////////////
		policyFinder.setModules(policyModules);

		final SelectorModule sm = new SelectorModule();

		// ///////////////////

		final AttributeFinder attrFinder = new AttributeFinder();

		final List attrModules = new ArrayList();
		attrModules.add(envModule);
		attrModules.add(sm);
		attrFinder.setModules(attrModules);

		// Create the PDP instance
		final PDP pdp = new PDP(new PDPConfig(attrFinder, policyFinder, null));
		logger.debug("Instantiated the PDP");
		// ///////////////////////////

		// obtain the request context
		RequestCtx requestCtx = null;
		ResponseCtx responseCtx = null;
		try
		{
			final long start = System.currentTimeMillis();
			// The start time is taken before the class lock is acquired, so the logged duration
			// includes any wait for other instances' evaluations.
			synchronized (EnforcePolicySunXACML.class)
			{
				requestCtx = RequestCtx.getInstance(request);
				responseCtx = pdp.evaluate(requestCtx);
				final long end = System.currentTimeMillis();
				final long time = end - start;
				logger.debug("Evaluated in: " + time + " msec");
			}
		}
		catch (ParsingException e)
		{
			throw new EnforcePolicyException(e);
		}
		logger.debug("Created the request context");

		// ///////////////////////
		baos.reset();
		// After the reset the buffer holds only the response XML, which is parsed back into a DOM
		// below.
		responseCtx.encode(baos);
		try
		{
			lock.lock();
			resultSet = responseCtx.getResults();
		}
		finally
		{
			lock.unlock();
		}
		final XmlReader xmlreader = new XmlReader();
		try
		{
			lock.lock();
			response = xmlreader.read(baos.toByteArray()).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new EnforcePolicyException(e);
		}
		finally
		{
			lock.unlock();
		}

		final Set results = responseCtx.getResults();

		final Iterator i = results.iterator();
		try
		{
			lock.lock();
			int count = 0;
			while (i.hasNext())
			{

				final Result r = (Result) i.next();
				final int dec = r.getDecision();
				// Each result overwrites obligations and decision, so when there are several
				// results the last one iterated wins.
				setObligations(r.getObligations());
				// A decision code that matches none of the four constants leaves the previous
				// decision in place.
				if (dec == Result.DECISION_DENY)
					decision = "Deny";
				if (dec == Result.DECISION_INDETERMINATE)
					decision = "Indeterminate";
				if (dec == Result.DECISION_NOT_APPLICABLE)
					decision = "NotApplicable";
				if (dec == Result.DECISION_PERMIT)
					decision = "Permit";
				count++;
			}

			// Zero results also fail this check. By this point response and resultSet are already
			// stored, and when there are several results, decision and obligations are too.
			if (count != 1)
				throw new EnforcePolicyException("Multiple results are not supported");
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Converts a set of Sun Obligation objects into a new herasaf ObligationsType that replaces
	 * the current obligations, and an empty set gives an empty ObligationsType. Each assignment
	 * becomes an AttributeAssignmentType holding its string value.
	 */
	private void setObligations(Set myObligations)
	{
		ObligationsType type = new ObligationsType();
		Iterator it = myObligations.iterator();
		while (it.hasNext())
		{
			final Obligation obl = (Obligation) it.next();
			final ObligationType ot = new ObligationType();
			ot.setObligationId(obl.getId().toASCIIString());
			// Any fulfill-on value other than permit or deny leaves fulfillOn unset.
			switch (obl.getFulfillOn())
			{
			case Result.DECISION_PERMIT:
				ot.setFulfillOn(EffectType.PERMIT);
				break;
			case Result.DECISION_DENY:
				ot.setFulfillOn(EffectType.DENY);
				break;
			}
			final List assignments = obl.getAssignments();
			final Iterator itAss = assignments.iterator();

			while (itAss.hasNext())
			{
				final Attribute attr = (Attribute) itAss.next();
				// This is in reality handled by the herasaf jaxb marshaller
				// THIS SHOULD NOT BE USED
				final AttributeAssignmentType aat = new AttributeAssignmentType();
				aat.setAttributeId(attr.getId().toASCIIString());
				// This datatype only carries a URI: convertTo always returns null, and
				// getDatatypeURI reports the attribute's data type.
				DataTypeAttribute<String> dataType = new DataTypeAttribute<String>()
				{

					private static final long serialVersionUID = -146529640607206442L;

					@Override
					public String convertTo(List jaxbRepresentation) throws SyntaxException
					{
						return null;
					}

					@Override
					public String getDatatypeURI()
					{
						return attr.getType().toASCIIString();
					}
				};
				aat.setDataType(dataType);
				// Assignment values must be StringAttribute. Any other type throws a
				// ClassCastException, which decide does not catch.
				aat.getContent().add(((StringAttribute) attr.getValue()).getValue());
				ot.getAttributeAssignments().add(aat);
			}
			type.getObligations().add(ot);
		}
		obligations = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Element getResponse()
	{
		if (response == null)
			throw new IllegalStateException("The object isn't in a valida state: no response");
		return response;
	}

	/**
	 * The result set is stored before the response is parsed, so it can be present even when
	 * reading the response XML failed.
	 */
	public final Set getResultSet()
	{
		if (resultSet == null)
			throw new IllegalStateException("The object isn't in a valida state: no response");
		return resultSet;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ObligationsType getObligations()
	{
		// Returns null until a decide call has converted obligations.
		return obligations;
	}
}
