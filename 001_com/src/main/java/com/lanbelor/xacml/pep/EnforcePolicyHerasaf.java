package com.lanbelor.xacml.pep;

import com.lanbelor.xacml.pdp.custom.hl7.Hl7DataTypeInitializer;
import com.lanbelor.xacml.pdp.custom.hl7.Hl7FunctionsInitializer;

import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.api.PDP;
import org.herasaf.xacml.core.api.UnorderedPolicyRepository;
import org.herasaf.xacml.core.context.RequestMarshaller;
import org.herasaf.xacml.core.context.ResponseMarshaller;
import org.herasaf.xacml.core.context.impl.RequestType;
import org.herasaf.xacml.core.context.impl.ResponseType;
import org.herasaf.xacml.core.policy.Evaluatable;
import org.herasaf.xacml.core.policy.PolicyMarshaller;
import org.herasaf.xacml.core.policy.impl.ObligationsType;
import org.herasaf.xacml.core.simplePDP.SimplePDPFactory;
import org.herasaf.xacml.core.simplePDP.initializers.InitializerExecutor;
import org.herasaf.xacml.core.simplePDP.initializers.api.Initializer;
import org.herasaf.xacml.core.utils.JAXBMarshallerConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A policy enforcement class. It enforces the policy indicated by an Xml
 * Element against an Xml request given in the same form.
 */
@ThreadSafe
public class EnforcePolicyHerasaf implements EnforcePolicy
{
	/**
	 * One PDP is shared by every instance and every thread; it is built once in the static block.
	 */
	private static final PDP SIMPLEPDP;
	/**
	 * This is the repository behind SIMPLEPDP. Each decide deploys one policy into it and
	 * undeploys it again.
	 */
	private static volatile UnorderedPolicyRepository polrep;

	// Thread-safe
	private String decision;

	// Thread-safe
	private Element responseElement;

	// Thread-safe
	private ObligationsType obligations;

	private static final Logger logger = Logger.getLogger(EnforcePolicyHerasaf.class);

	/**
	 * The HL7 initializers must be added before getSimplePDP is first called. Otherwise policies
	 * using the HL7 datatypes and functions cannot be parsed.
	 */
	static
	{
		// Datatypes
		final Hl7DataTypeInitializer dataTypeInitializer = new Hl7DataTypeInitializer();
		// Functions
		final Hl7FunctionsInitializer functionsInitializer = new Hl7FunctionsInitializer();

		// Get the default set
		Set<Initializer> initializers = InitializerExecutor.getDefaultInitializers();

		// Add mine
		initializers.add(dataTypeInitializer);
		initializers.add(functionsInitializer);

		// Init herasaf
		SimplePDPFactory.setInitalizers(initializers);

		// Now obtain the static simplePDP
		SIMPLEPDP = SimplePDPFactory.getSimplePDP();
		polrep = (UnorderedPolicyRepository) SIMPLEPDP.getPolicyRepository();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Element getResponse()
	{
		return responseElement;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void decide(final Element policy, final Element request) throws EnforcePolicyException
	{
		logger.debug("Starting the evaluation process");
		Evaluatable policyHe = null;
		// ///////////////////////////////////////////
		// Starting the evaluation phase
		// ///////////////////////////////////////////
		logger.debug("Starting the evaluation phase, configuring the request marshaller");
		final JAXBMarshallerConfiguration conf = new JAXBMarshallerConfiguration();
		conf.setValidateParsing(false);
		conf.setValidateWriting(false);

		// This marshaller configuration is static and set on every call outside the lock; parsing
		// and writing validation are both off.
		RequestMarshaller.setJAXBMarshallerConfiguration(conf);

		// De-serialize the request
		RequestType myrequest = null;

		// Get the lock on the entire class
		try
		{
			// The class-wide lock makes unmarshalling, deploy, evaluate and undeploy one step.
			// Only one policy is in the shared repository at a time, so a request is evaluated
			// against its own policy alone.
			synchronized (EnforcePolicyHerasaf.class)
			{
				logger.debug("Before marshalling the request");
				myrequest = RequestMarshaller.unmarshal(request);

				logger.debug("Before marshalling the policy");
				policyHe = PolicyMarshaller.unmarshal(policy);

				// The shared policy repository and PDP are used under the class lock:
				// deploy, evaluate and undeploy happen as one step
				logger.debug("In Sync(): deploying to the local policyRepository");
				polrep.deploy(policyHe);

				// Get a PDP instance and evaluate the request.
				final long start = System.currentTimeMillis();
				ResponseType response = null;
				// Evaluate; the policy is undeployed even when evaluation throws
				try
				{
					response = SIMPLEPDP.evaluate(myrequest);
				}
				finally
				{
					logger.debug("Undeploying the policy");
					polrep.undeploy(policyHe.getId());
				}

				final long end = System.currentTimeMillis();
				// The measured time covers evaluation and undeploy, not marshalling.
				final long time = end - start;

				logger.debug("Evaluated the policy. Took: " + time + " ms");

				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				final DocumentBuilder db = dbf.newDocumentBuilder();
				final Document doc = db.newDocument();

				ResponseMarshaller.marshal(response, doc);
				responseElement = doc.getDocumentElement();

				// Only the first result is read; value() gives strings such as "Permit". An empty
				// result list throws here and is wrapped below.
				decision = response.getResults().get(0).getDecision().value();
				obligations = response.getResults().get(0).getObligations();
			}

			logger.debug("Method ends");
		}
		catch (Exception e)
		{
			// Every failure, including parser configuration, reaches the caller as
			// EnforcePolicyException.
			throw new EnforcePolicyException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getDecision()
	{
		return decision;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ObligationsType getObligations()
	{
		return obligations;
	}
}
