/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Runs the generated machines of a model: keeps each machine's config between events and tells
 * the listeners each step.
 */
public abstract class AbstractEventProcessor {

	private final List<AbstractEventProcessorListener> listeners = new CopyOnWriteArrayList<>();
	private final List<ExceptionHandler> exceptionHandlers = new CopyOnWriteArrayList<>();

	public abstract ModelStructure getModelStructure();

	protected abstract StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException;

	protected abstract StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException;

	/**
	 * The generated processor takes its controlled objects from the map itself; nothing here keeps
	 * it.
	 */
	public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
	}

	public void addEventProcessorListener(AbstractEventProcessorListener listener) {
		listeners.add(listener);
	}

	public void addExceptionHandler(ExceptionHandler handler) {
		exceptionHandlers.add(handler);
	}

	/**
	 * Passes the event to the machine at path and keeps the config it comes to. A machine with no
	 * config yet is only started: its Top config is brought to a stable state, and the event is
	 * not used further.
	 */
	public StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path) throws SystemException {
		String stateMachine = path.getStateMachine();
		StateMachineConfigManager configManager = getModelStructure().getConfigManager(stateMachine);
		StateMachineConfig config = configManager.getConfig(path);
		if (config == null) {
			config = transiteToStableState(context, path, getModelStructure().getTopConfig(stateMachine));
			configManager.storeConfig(path, config);
			return config;
		}
		config = process(event, context, path, config);
		configManager.storeConfig(path, config);
		if (getModelStructure().isFinal(stateMachine, config)) {
			final StateMachineConfig finalConfig = config;
			fire(l -> l.stateMachineCameToFinalState(context, path, finalConfig));
		}
		return config;
	}

	/**
	 * Gives the exception to each handler, or prints it where none was added.
	 */
	void handleException(StateMachineContext context, SystemException e) {
		if (exceptionHandlers.isEmpty()) {
			e.printStackTrace();
		}
		for (ExceptionHandler handler : exceptionHandlers) {
			handler.handleException(context, e);
		}
	}

	private void fire(Consumer<AbstractEventProcessorListener> call) {
		for (AbstractEventProcessorListener listener : listeners) {
			call.accept(listener);
		}
	}

	protected void fireComeToState(StateMachineContext context, StateMachinePath path, String state) {
		fire(l -> l.comeToState(context, path, state));
	}

	protected void fireTransitionCandidate(StateMachineContext context, StateMachinePath path, String state, Event event, String transition) {
		fire(l -> l.transitionCandidate(context, path, state, event, transition));
	}

	protected void fireTransitionFound(StateMachineContext context, StateMachinePath path, String state, Event event, String transition) {
		fire(l -> l.transitionFound(context, path, state, event, transition));
	}

	protected void fireBeforeOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
		fire(l -> l.beforeOutputActionExecution(context, path, transition, action));
	}

	protected void fireAfterOutputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
		fire(l -> l.afterOutputActionExecution(context, path, transition, action));
	}

	protected void fireBeforeInputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action) {
		fire(l -> l.beforeInputActionExecution(context, path, transition, action));
	}

	protected void fireAfterInputActionExecution(StateMachineContext context, StateMachinePath path, String transition, String action, Object value) {
		fire(l -> l.afterInputActionExecution(context, path, transition, action, value));
	}

	protected void fireBeforeSubmachineExecution(StateMachineContext context, Event event, StateMachinePath path, String state, String submachine) {
		fire(l -> l.beforeSubmachineExecution(context, event, path, state, submachine));
	}

	protected void fireAfterSubmachineExecution(StateMachineContext context, Event event, StateMachinePath path, String state, String submachine) {
		fire(l -> l.afterSubmachineExecution(context, event, path, state, submachine));
	}
}
