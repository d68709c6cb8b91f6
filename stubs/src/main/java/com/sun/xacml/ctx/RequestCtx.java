package com.sun.xacml.ctx;

import com.sun.xacml.ParsingException;

import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.context.RequestMarshaller;
import org.herasaf.xacml.core.context.impl.RequestType;
import org.herasaf.xacml.core.simplePDP.initializers.InitializerExecutor;
import org.w3c.dom.Node;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: an XACML 2.0 request context, read by herasaf.
 */
public class RequestCtx {
	/**
	 * Unlike Sun's version, this keeps only herasaf's parsed request, with no subject, resource,
	 * action or environment getters.
	 */
	private final RequestType request;

	private RequestCtx(RequestType request) {
		this.request = request;
	}

	public static RequestCtx getInstance(Node root) throws ParsingException {
		InitializerExecutor.runInitializers();
		try {
			return new RequestCtx(RequestMarshaller.unmarshal(root));
		} catch (SyntaxException e) {
			throw new ParsingException("Not an XACML 2.0 request", e);
		}
	}

	public RequestType getRequest() {
		return request;
	}
}
