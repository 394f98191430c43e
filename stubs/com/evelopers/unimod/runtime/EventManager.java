/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/**
 * Takes the events of the providers and passes them on to the engine once init has handed it in.
 */
public interface EventManager {

	void init(ModelEngine engine);

	void handle(Event event, StateMachineContext context);

	void dispose();
}
