package com.lanbelor.xacml.pdp.custom.hl7;

import java.util.Objects;

/**
 * HL7 coded value (CV): a code out of a code system.
 */
public class CodedValue
{
	private String code;

	private String codeSystem;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getCodeSystem()
	{
		return codeSystem;
	}

	public void setCodeSystem(String codeSystem)
	{
		this.codeSystem = codeSystem;
	}

	/**
	 * The HL7 CV-equal rule: equal when code and code system are both equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CodedValue))
			return false;
		CodedValue other = (CodedValue) obj;
		return Objects.equals(code, other.code) && Objects.equals(codeSystem, other.codeSystem);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(code, codeSystem);
	}
}
