package com.sun.xacml;

import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.support.finder.BasicPolicyFinderModule;

import org.herasaf.xacml.core.api.UnorderedPolicyRepository;
import org.herasaf.xacml.core.simplePDP.SimplePDPFactory;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: evaluates requests against the policies of its policy finder's modules, handing the
 * evaluation to a herasaf PDP of its own.
 */
public class PDP {
	private final org.herasaf.xacml.core.api.PDP pdp;

	public PDP(PDPConfig config) {
		pdp = SimplePDPFactory.getSimplePDP();
		UnorderedPolicyRepository repository = (UnorderedPolicyRepository) pdp.getPolicyRepository();
		for (Object module : config.getPolicyFinder().getModules()) {
			repository.deploy(((BasicPolicyFinderModule) module).getPolicies());
		}
	}

	public ResponseCtx evaluate(RequestCtx request) {
		return new ResponseCtx(pdp.evaluate(request.getRequest()));
	}
}
