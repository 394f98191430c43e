/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime.context;

public class StateMachineContextImpl implements StateMachineContext {

	public static StateMachineContext create() {
		return new StateMachineContextImpl();
	}
}
