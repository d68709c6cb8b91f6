/*
 * Supplies the herasaf PDP with the HL7 custom functions. createTypeInstances instantiates the
 * function classes through the inherited createInstances, flattens the lists with concatenate and
 * keys each function by its toString value.
 */
package com.lanbelor.xacml.pdp.custom.hl7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.herasaf.xacml.core.function.Function;
import org.herasaf.xacml.core.simplePDP.initializers.jaxb.typeadapter.xacml20.functions.AbstractFunctionsJaxbTypeAdapterInitializer;

public class Hl7FunctionsInitializer extends AbstractFunctionsJaxbTypeAdapterInitializer
{
	private static final Logger logger = Logger.getLogger(Hl7FunctionsInitializer.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Map<String, Function> createTypeInstances()
	{
		logger.debug("Initializing the hl7 functions");
		List<Function> hl7Functions = createHl7Functions();

		List<Function> allFunctions = concatenate(hl7Functions);

		Map<String, Function> instancesMap = new HashMap<String, Function>();
		for (Function function : allFunctions)
		{
			// If two functions had the same toString value, only the later one would stay in the
			// map.
			instancesMap.put(function.toString(), function);
		}
		return instancesMap;
	}

	/**
	 * Creates all the hl7 functions.
	 */
	private List<Function> createHl7Functions()
	{
		logger.debug("Creating the function instances");
		// A new HL7 function becomes available only after its class is added to this list.
		return createInstances(CV_equal.class, II_tostring.class, II_equal.class, II_match.class, SeR_URN_to_CV.class, CV_equal_to_SeR_URN.class);
	}

	private <T> List<T> concatenate(List<T>... lists)
	{
		List<T> allFunctions = new ArrayList<T>();
		for (List<T> list : lists)
		{
			allFunctions.addAll(list);
		}
		return allFunctions;
	}

}
