/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime.logger;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.AbstractEventProcessorListener;
import com.evelopers.unimod.runtime.StateMachineConfig;
import com.evelopers.unimod.runtime.StateMachinePath;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import org.apache.commons.logging.Log;

/**
 * Writes one info line to the given log for each step of the machines.
 */
public class SimpleLogger extends AbstractEventProcessorListener {

	private final Log log;

	public SimpleLogger(Log log) {
		this.log = log;
	}

	public void comeToState(StateMachineContext context, StateMachinePath path, String state) {
		log.info("[" + path + "] came to state [" + state + "]");
	}

	public void transitionCandidate(StateMachineContext context, StateMachinePath path, String state, Event event, String transition) {
		log.info("[" + path + "] in [" + state + "] on [" + event + "] tries transition [" + transition + "]");
	}

	public void transitionFound(StateMachineContext context, StateMachinePath path, String state, Event event, String transition) {
		log.info("[" + path + "] in [" + state + "] on [" + event + "] takes transition [" + transition + "]");
	}

	public void beforeOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
		log.info("[" + path + "] on [" + transition + "] runs output action [" + action + "]");
	}

	public void afterOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
		log.info("[" + path + "] on [" + transition + "] ran output action [" + action + "]");
	}

	public void beforeInputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
		log.info("[" + path + "] on [" + transition + "] reads input action [" + action + "]");
	}

	public void afterInputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action, Object value) {
		log.info("[" + path + "] on [" + transition + "] read input action [" + action + "] = [" + value + "]");
	}

	public void beforeSubmachineExecution(StateMachineContext context, Event event, StateMachinePath path, String state, String submachine) {
		log.info("[" + path + "] in [" + state + "] passes [" + event + "] to submachine [" + submachine + "]");
	}

	public void afterSubmachineExecution(StateMachineContext context, Event event, StateMachinePath path, String state, String submachine) {
		log.info("[" + path + "] in [" + state + "] passed [" + event + "] to submachine [" + submachine + "]");
	}

	public void stateMachineCameToFinalState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) {
		log.info("[" + path + "] came to final state [" + config + "]");
	}
}
