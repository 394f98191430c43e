/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

/**
 * Joins a model's event processor with its controlled objects, its event providers and the event
 * manager that hands their events on, and runs it until the root machine comes to a final state.
 */
public class ModelEngine {

	private final EventManager eventManager;
	private final AbstractEventProcessor eventProcessor;
	private final ControlledObjectsManager controlledObjectsManager;
	private final EventProvidersManager eventProvidersManager;
	private StateMachinePath rootPath;
	private volatile boolean running;

	private ModelEngine(EventManager eventManager, AbstractEventProcessor eventProcessor,
			ControlledObjectsManager controlledObjectsManager, EventProvidersManager eventProvidersManager) {
		this.eventManager = eventManager;
		this.eventProcessor = eventProcessor;
		this.controlledObjectsManager = controlledObjectsManager;
		this.eventProvidersManager = eventProvidersManager;
	}

	public static ModelEngine createStandAlone(EventManager eventManager, AbstractEventProcessor eventProcessor,
			ControlledObjectsManager controlledObjectsManager, EventProvidersManager eventProvidersManager) throws CommonException {
		eventProcessor.setControlledObjectsMap(new ControlledObjectsMap(controlledObjectsManager));
		return new ModelEngine(eventManager, eventProcessor, controlledObjectsManager, eventProvidersManager);
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public AbstractEventProcessor getEventProcessor() {
		return eventProcessor;
	}

	/**
	 * Inits the controlled objects, starts the root machine, inits the providers, and only then
	 * lets the event manager hand events on.
	 */
	public void start() throws CommonException {
		controlledObjectsManager.init(this);
		rootPath = eventProcessor.getModelStructure().getRootPath();
		eventProcessor.process(Event.NO_EVENT, StateMachineContextImpl.create(), rootPath);
		eventProvidersManager.init(this);
		running = true;
		eventManager.init(this);
	}

	/**
	 * Called by the event manager for each event. Events are dropped once the engine has stopped;
	 * an exception goes to the processor's exception handlers, and the next event is processed as
	 * usual.
	 */
	void process(Event event, StateMachineContext context) {
		if (!running) {
			return;
		}
		try {
			StateMachineConfig config = eventProcessor.process(event, context, rootPath);
			if (eventProcessor.getModelStructure().isFinal(rootPath.getStateMachine(), config)) {
				stop();
			}
		}
		catch (Exception e) {
			eventProcessor.handleException(context, e instanceof SystemException ? (SystemException) e : new SystemException(e));
		}
	}

	private void stop() {
		running = false;
		eventProvidersManager.dispose();
		controlledObjectsManager.dispose();
		eventManager.dispose();
	}
}
