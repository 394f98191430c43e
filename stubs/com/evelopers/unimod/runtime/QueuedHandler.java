/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.util.LinkedList;

/**
 * Queues each event and processes them one at a time, in order, on a thread of its own, which
 * starts at init and ends at dispose.
 */
public class QueuedHandler implements EventManager {

	private final LinkedList<Runnable> queue = new LinkedList<>();
	private ModelEngine engine;
	private boolean disposed;

	public synchronized void init(ModelEngine engine) {
		this.engine = engine;
		new Thread(() -> {
			for (Runnable next = take(); next != null; next = take()) {
				next.run();
			}
		}, "QueuedHandler").start();
	}

	public synchronized void handle(Event event, StateMachineContext context) {
		if (!disposed) {
			queue.add(() -> engine.process(event, context));
			notifyAll();
		}
	}

	private synchronized Runnable take() {
		while (queue.isEmpty() && !disposed) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				return null;
			}
		}
		return disposed ? null : queue.removeFirst();
	}

	public synchronized void dispose() {
		disposed = true;
		queue.clear();
		notifyAll();
	}
}
