package com.sun.xacml.attr;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for Sun's XACML 2.0 engine, which no registry serves: a bag of values of one data type.
 */
public class BagAttribute extends AttributeValue {
	private final Collection bag;

	public BagAttribute(URI type, Collection bag) {
		super(type);
		this.bag = bag;
	}

	public static BagAttribute createEmptyBag(URI type) {
		return new BagAttribute(type, Collections.EMPTY_LIST);
	}

	public int size() {
		return bag.size();
	}

	public Iterator iterator() {
		return bag.iterator();
	}
}
