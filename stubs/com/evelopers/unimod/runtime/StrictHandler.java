/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.LinkedList;

/**
 * Processes each event at once in the caller's thread. An event raised while another is being
 * processed waits until that one is done and is processed before handle returns.
 */
public class StrictHandler implements EventManager {

	private final LinkedList<Runnable> pending = new LinkedList<>();
	private ModelEngine engine;
	private boolean processing;

	public synchronized void init(ModelEngine engine) {
		this.engine = engine;
	}

	/**
	 * Events handed in before init are dropped.
	 */
	public synchronized void handle(Event event, StateMachineContext context) {
		if (engine == null) {
			return;
		}
		pending.add(() -> engine.process(event, context));
		if (processing) {
			return;
		}
		processing = true;
		try {
			while (!pending.isEmpty()) {
				pending.removeFirst().run();
			}
		}
		finally {
			processing = false;
		}
	}

	public void dispose() {
	}
}
