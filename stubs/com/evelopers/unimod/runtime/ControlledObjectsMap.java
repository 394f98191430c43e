/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

/**
 * Asks the engine's ControlledObjectsManager for each id.
 */
public class ControlledObjectsMap {

	private final ControlledObjectsManager manager;

	public ControlledObjectsMap(ControlledObjectsManager manager) {
		this.manager = manager;
	}

	public ControlledObject getControlledObject(String id) {
		return manager.getControlledObject(id);
	}
}
