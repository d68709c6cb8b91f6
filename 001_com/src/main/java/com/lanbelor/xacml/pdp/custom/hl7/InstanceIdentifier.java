package com.lanbelor.xacml.pdp.custom.hl7;

/**
 * HL7 instance identifier (II): a root, usually an OID, and an optional extension within it.
 */
public class InstanceIdentifier
{
	private String root;

	private String extension;

	public String getRoot()
	{
		return root;
	}

	public void setRoot(String root)
	{
		this.root = root;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public boolean hasExtension()
	{
		return extension != null && !extension.isEmpty();
	}

	/**
	 * @return the root when there is no extension, else root@extension
	 */
	@Override
	public String toString()
	{
		return hasExtension() ? root + "@" + extension : root;
	}
}
