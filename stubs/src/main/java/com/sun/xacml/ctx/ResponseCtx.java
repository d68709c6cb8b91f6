package com.sun.xacml.ctx;

import com.sun.xacml.Obligation;
import com.sun.xacml.attr.StringAttribute;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.herasaf.xacml.core.WritingException;
import org.herasaf.xacml.core.context.ResponseMarshaller;
import org.herasaf.xacml.core.context.impl.ResponseType;
import org.herasaf.xacml.core.context.impl.ResultType;
import org.herasaf.xacml.core.policy.impl.AttributeAssignmentType;
import org.herasaf.xacml.core.policy.impl.EffectType;
import org.herasaf.xacml.core.policy.impl.ObligationType;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: the response of a herasaf evaluation, as results with decision codes and obligations.
 */
public class ResponseCtx {
	private final ResponseType response;
	private final Set results = new HashSet();

	public ResponseCtx(ResponseType response) {
		this.response = response;
		for (ResultType result : response.getResults()) {
			Set obligations = new HashSet();
			if (result.getObligations() != null) {
				for (ObligationType obligation : result.getObligations().getObligations()) {
					List assignments = new ArrayList();
					for (AttributeAssignmentType assignment : obligation.getAttributeAssignments()) {
						StringBuilder value = new StringBuilder();
						for (Object content : assignment.getContent()) {
							value.append(content);
						}
						// Every assignment becomes a StringAttribute of its joined content,
						// whatever data type it declares, where Sun's engine builds a value of the
						// declared type.
						assignments.add(new Attribute(URI.create(assignment.getAttributeId()),
								URI.create(assignment.getDataType().getDatatypeURI()), new StringAttribute(value.toString())));
					}
					int fulfillOn = obligation.getFulfillOn() == EffectType.PERMIT ? Result.DECISION_PERMIT : Result.DECISION_DENY;
					obligations.add(new Obligation(URI.create(obligation.getObligationId()), fulfillOn, assignments));
				}
			}
			results.add(new Result(decisionCode(result), obligations));
		}
	}

	private static int decisionCode(ResultType result) {
		switch (result.getDecision()) {
		case PERMIT:
			return Result.DECISION_PERMIT;
		case DENY:
			return Result.DECISION_DENY;
		case NOT_APPLICABLE:
			return Result.DECISION_NOT_APPLICABLE;
		default:
			return Result.DECISION_INDETERMINATE;
		}
	}

	public Set getResults() {
		return results;
	}

	/**
	 * Writes the XACML 2.0 context Response.
	 */
	public void encode(OutputStream out) {
		try {
			ResponseMarshaller.marshal(response, out);
		} catch (WritingException e) {
			// Sun's encode reports no write failure, but this one throws IllegalStateException.
			throw new IllegalStateException("Unable to write the response", e);
		}
	}
}
