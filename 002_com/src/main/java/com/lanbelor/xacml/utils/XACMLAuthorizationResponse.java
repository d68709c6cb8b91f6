/*
 * Reads a SAML Response that carries XACML authorization decisions. parseResponse turns a DOM
 * element into an OpenSAML Response, validateSignature checks its signature against a certificate
 * chain, and getResponseStatus insists on the success status code. The getters then pull out the
 * assertions and, from an assertion, its first XACML decision statement with that statement's
 * response or request. createStatement goes the other way, building a decision statement from a
 * response and an optional request. The only state is the logger, so the methods need no call
 * order beyond passing each one the result of the previous.
 */
package com.lanbelor.xacml.utils;

import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.sign.validators.DefaultSignatureValidator;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Statement;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.xacml.ctx.RequestType;
import org.opensaml.xacml.ctx.ResponseType;
import org.opensaml.xacml.profile.saml.XACMLAuthzDecisionStatementType;
import org.opensaml.xacml.profile.saml.impl.XACMLAuthzDecisionStatementTypeImplBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Element;

/**
 * Class encapsulating a XACML Authorization response
 */
public class XACMLAuthorizationResponse {
	/**
	 * Required non-null by the constructor; used for finest-level tracing and handed to the
	 * signature validator.
	 */
	private ArchiveLogMessage logger;

	public XACMLAuthorizationResponse(ArchiveLogMessage logger)throws XACMLUtilsException {
		if (logger == null)
			throw new XACMLUtilsException("No logger passed");
		this.logger = logger;
	}

	/**
	 * Parses the response, and returns the response, in case succesful.
	 */
	public Response parseResponse(Element samlResponse) throws XACMLUtilsException{
		try {
			// A well-formed element that is not a Response fails with a ClassCastException, which
			// is not wrapped; only GeneralSAMLException becomes XACMLUtilsException, with the
			// cause's message appended.
			Response resp = (Response) SAML2Utils.fromElement(samlResponse);
			if (logger.shouldLogFinest())
				logger.addFinest("Got a valid response");
			return resp;
		} catch (GeneralSAMLException e) {
			throw new XACMLUtilsException("Unable to parse the response: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Validates a signature do be valid. Receives as a parameter a chain
	 */
	public void validateSignature(Response object, X509Certificate[] cert)
			throws XACMLUtilsException {
		if (object == null || cert == null)
			throw new XACMLUtilsException("Parameter mismatch");
		// The whole certificate array goes to the validator as the chain, and a failed check
		// surfaces as an XACMLUtilsException wrapping the ValidationException.
		DefaultSignatureValidator validator = new DefaultSignatureValidator(logger);
		try {
			validator.validate(object.getSignature(), cert);
		} catch (ValidationException e) {
			throw new XACMLUtilsException(e);
		}
	}

	/**
	 * Extracts the assertions from the response
	 */
	public Element[] getAssertions(Response resp) throws XACMLUtilsException {
		if (resp == null) {
			throw new XACMLUtilsException("No response given");
		}
		List<Assertion> assertions = resp.getAssertions();
		int len = assertions.size();
		// An empty assertion list throws instead of returning an empty array; getAssertionsList,
		// by contrast, returns the list unchanged even when empty.
		if (len == 0) {
			throw new XACMLUtilsException("No assertions found in the response");
		} else {
			Element[] elements = new Element[len];
			int i = 0;
			// The index advances only after a successful conversion, and any failure aborts the
			// whole call, so no partly filled array is ever returned.
			while (i < len) {
				Assertion assertion = assertions.get(i);
				try {
					elements[i] = SAML2Utils.toElement(assertion);
                i++;
				} catch (GeneralSAMLException e)
        {
          throw new XACMLUtilsException(e);
        }
			}
			return elements;
		}
	}

	/**
	 * Returns TRUE if the response was succesful in an authorization context
	 */
	public boolean getResponseStatus(Response resp)throws XACMLUtilsException {
		if (resp == null) {
			throw new XACMLUtilsException("No response given");
		}
		Status status = resp.getStatus();
		if (status == null) {
			throw new XACMLUtilsException(
					"No status found in the response. This violates the profile");
		}
		StatusCode code = status.getStatusCode();
		if (code == null) {
			throw new XACMLUtilsException("No status code found");
		}
		// This method returns true or throws; it never returns false. For example, a
		// requester-error status yields "Invalid response status: " followed by that status URI.
		if (code.getValue().equals(StatusCode.SUCCESS_URI)) {
			return true;
		} else {
			String errorString = "Invalid response status: " + code.getValue();
			throw new XACMLUtilsException(errorString);
		}
	}

	/**
	 * Get the Assertions list
	 */
	public List<Assertion> getAssertionsList(Response resp)
			throws XACMLUtilsException {
		if (resp == null) {
			throw new XACMLUtilsException("No response given");
		}
		return resp.getAssertions();
	}

  /**
   * Only the first statement is used, and it must be an XACML authorization decision statement. An
   * empty list throws XACMLUtilsException.
   */
  public XACMLAuthzDecisionStatementType getAuthzDecisionStatementType(List<Statement> statements)
      throws XACMLUtilsException
  {
    // The four getters below pass lists already filtered by the XACML 2.0 decision statement type,
    // so the cast of the first element matches that filter, and any further statements are
    // ignored.
    if (statements.isEmpty())
      throw new XACMLUtilsException("No XACML authorization decision statement was found");
    return (XACMLAuthzDecisionStatementType) statements.get(0);

  }

	/**
	 * Get The XACML Decision statement from the assertion
	 */
	@SuppressWarnings("unchecked")
	public Element getXACMLDecisionStatement(Assertion a)
			throws XACMLUtilsException {
		if (a == null)
			throw new XACMLUtilsException("No assertion was passed");
		List<Statement> statements = a
				.getStatements(XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		// An assertion with no XACML 2.0 decision statement throws here before the response is
		// read.
		XACMLAuthzDecisionStatementType xacmlS = getAuthzDecisionStatementType(statements);

		ResponseType resp = xacmlS.getResponse();
    try
    {
      return SAML2Utils
          .toElement(resp);

    } catch (GeneralSAMLException e)
    {
      throw new XACMLUtilsException(e);
    }
	}

	/**
	 * Get The XACML Decision request from the assertion
	 */
	@SuppressWarnings("unchecked")
	public Element getXACMLDecisionRequest(Assertion a)
			throws XACMLUtilsException {
		if (a == null)
			throw new XACMLUtilsException("No assertion was passed");
		List<Statement> statements = a
				.getStatements(XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		XACMLAuthzDecisionStatementType xacmlS = getAuthzDecisionStatementType(statements);

		RequestType req = xacmlS.getRequest();
		// The request is optional in a decision statement, so this path returns null when none is
		// present, unlike the response path, which always converts.
		if (req != null) {
      try
      {
        return SAML2Utils
            .toElement(req);
        
      } catch (GeneralSAMLException e)
      {
        throw new XACMLUtilsException(e);
      }
		}
		return null;

	}

	/**
	 * Return the response of the Authorization query
	 */
	public ResponseType getXACMLDecisionResponseObject(Assertion a)
			throws XACMLUtilsException {
		if (a == null)
			throw new XACMLUtilsException("No assertion was passed");
		List<Statement> statements = a
				.getStatements(XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		XACMLAuthzDecisionStatementType xacmlS = getAuthzDecisionStatementType(statements);
		// Returns the OpenSAML object itself without converting it to DOM; the request variant
		// below may return null.
		return xacmlS.getResponse();

	}

	/**
	 * Return the request of the Authorization query
	 */
	public RequestType getXACMLDecisionRequestObject(Assertion a)
			throws XACMLUtilsException {
		if (a == null)
			throw new XACMLUtilsException("No assertion was passed");
		List<Statement> statements = a
				.getStatements(XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		XACMLAuthzDecisionStatementType xacmlS = getAuthzDecisionStatementType(statements);

		return xacmlS.getRequest();

	}

  /**
   * Creates a XACMLAuthzDecisionStatement
   */
	@SuppressWarnings("unchecked")
	public XACMLAuthzDecisionStatementType createStatement(ResponseType resp, RequestType req)
			throws XACMLUtilsException {
		if (resp == null)
			throw new XACMLUtilsException("No response given");
		// The builder factory is fetched from the global configuration on every call rather than
		// kept in a field.
		XMLObjectBuilderFactory fac = Configuration.getBuilderFactory();
		XACMLAuthzDecisionStatementTypeImplBuilder xacmlStmtBuilder = (XACMLAuthzDecisionStatementTypeImplBuilder) fac
				.getBuilder(XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		// final statement
		XACMLAuthzDecisionStatementType xacmlStmt = xacmlStmtBuilder
				.buildObject(Statement.DEFAULT_ELEMENT_NAME,
						XACMLAuthzDecisionStatementType.TYPE_NAME_XACML20);
		xacmlStmt.setResponse(resp);
		// The request is optional; when it is null the statement carries only the response.
		if (req != null) {
			xacmlStmt.setRequest(req);
		}
		return xacmlStmt;

	}

}
