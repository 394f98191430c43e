/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/**
 * Is told each step of the machines; each method here does nothing, so a listener overrides only
 * what it needs. Transitions are named "source#target#event#guard".
 */
public abstract class AbstractEventProcessorListener {

	public void comeToState(StateMachineContext context, StateMachinePath path, String state) {
	}

	public void transitionCandidate(StateMachineContext context, StateMachinePath path, String state, Event event, String transition) {
	}

	public void transitionFound(StateMachineContext context, StateMachinePath path, String state, Event event, String transition) {
	}

	public void beforeOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
	}

	public void afterOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
	}

	public void beforeInputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
	}

	public void afterInputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action, Object value) {
	}

	public void beforeSubmachineExecution(StateMachineContext context, Event event, StateMachinePath path, String state, String submachine) {
	}

	public void afterSubmachineExecution(StateMachineContext context, Event event, StateMachinePath path, String state, String submachine) {
	}

	public void stateMachineCameToFinalState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) {
	}
}
