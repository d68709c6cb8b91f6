package com.sun.xacml.support.finder;

import com.sun.xacml.ParsingException;
import com.sun.xacml.finder.PolicyFinder;

import java.io.InputStream;
import java.util.logging.Logger;

import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.policy.Evaluatable;
import org.herasaf.xacml.core.policy.PolicyMarshaller;
import org.herasaf.xacml.core.simplePDP.initializers.InitializerExecutor;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: reads an XACML 2.0 Policy or PolicySet with herasaf.
 */
public class PolicyReader {

	public PolicyReader(PolicyFinder finder, Logger logger) {
		InitializerExecutor.runInitializers();
	}

	public Evaluatable readPolicy(InputStream in) throws ParsingException {
		try {
			return PolicyMarshaller.unmarshal(in);
		} catch (SyntaxException e) {
			throw new ParsingException("Not an XACML 2.0 policy", e);
		}
	}
}
