package com.melvitro.log.base;

/**
 * Stand-in for the maker's logged action, which no registry serves: names what a log message is
 * about.
 */
public class Action {
	private final String name;

	public Action(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
