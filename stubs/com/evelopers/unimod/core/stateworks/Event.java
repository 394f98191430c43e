/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.core.stateworks;

import com.evelopers.unimod.runtime.context.Parameter;

public class Event {

	/**
	 * The event of a transition that fires without one, as in "s1#1. Initialization##true".
	 */
	public static final Event NO_EVENT = new Event("");

	private final String name;
	private final Parameter[] parameters;

	public Event(String name) {
		this(name, new Parameter[0]);
	}

	public Event(String name, Parameter[] parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name + (parameters.length == 0 ? "" : " with " + parameters.length + " parameter(s)");
	}
}
