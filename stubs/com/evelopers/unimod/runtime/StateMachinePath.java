/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

/**
 * Where a machine runs: the root machine alone, or a machine nested in a state of its parent.
 */
public class StateMachinePath {

	private final StateMachinePath parent;
	private final String state;
	private final String stateMachine;

	public StateMachinePath(String stateMachine) {
		this(null, null, stateMachine);
	}

	public StateMachinePath(StateMachinePath parent, String state, String stateMachine) {
		this.parent = parent;
		this.state = state;
		this.stateMachine = stateMachine;
	}

	public String getStateMachine() {
		return stateMachine;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * "A1" for the root, "A1:2. Work:A2" for A2 nested in A1's "2. Work".
	 */
	public String toString() {
		return isRoot() ? stateMachine : parent + ":" + state + ":" + stateMachine;
	}
}
