/*
 * Gives herasaf the HL7 CV and II attribute data types as a map from each type's data type URI to
 * its instance, so values of those types in policies and requests can be read.
 */
package com.lanbelor.xacml.pdp.custom.hl7;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.dataTypeAttribute.DataTypeAttribute;
import org.herasaf.xacml.core.simplePDP.initializers.jaxb.typeadapter.xacml20.datatypes.AbstractDataTypesJaxbTypeAdapterInitializer;

/**
 * Supplies the HL7 data types to herasaf; EnforcePolicyHerasaf adds it to the default initializers
 * before the PDP is built.
 */
public class Hl7DataTypeInitializer extends AbstractDataTypesJaxbTypeAdapterInitializer
{
	private static final Logger logger = Logger.getLogger(Hl7DataTypeInitializer.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Map<String, DataTypeAttribute<?>> createTypeInstances()
	{
		logger.debug("Initializing the hl7 data types");
		// The inherited createInstances builds one instance for each class given, here the CV and
		// the II attribute class.
		List<DataTypeAttribute<?>> dataTypes = createInstances(Hl7CVDataTypeAttribute.class, Hl7IIDataTypeAttribute.class);

		Map<String, DataTypeAttribute<?>> instancesMap = new HashMap<String, DataTypeAttribute<?>>();
		for (DataTypeAttribute<?> dataType : dataTypes)
		{
			// Keyed by the URI that DataType attributes name; if two types gave the same URI, the
			// later one would replace the earlier in the map.
			instancesMap.put(dataType.getDatatypeURI(), dataType);
		}
		return instancesMap;
	}
}
