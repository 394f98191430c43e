/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

public class StateMachineConfig {

	private final String activeState;

	public StateMachineConfig(String activeState) {
		this.activeState = activeState;
	}

	public String getActiveState() {
		return activeState;
	}

	public String toString() {
		return activeState;
	}
}
