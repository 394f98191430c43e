/*
 * Turns user actions on the frame into screen events for the UniMod engine, and shows or hides
 * that frame when the engine starts or stops the provider. The engine is kept in a static field so
 * button listeners can fire events through static methods. Any event fired before init is dropped.
 */
package ru.ifmo.tracklayer.ep;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.Parameter;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import javax.swing.SwingUtilities;

import ru.ifmo.tracklayer.gui.GUIFrame;

public class ScreenEventProvider implements EventProvider {

	public static final String E100 = "e100";
	public static final String E101 = "e101";
	public static final String E102 = "e102";
	public static final String E103 = "e103";
	
	private static ModelEngine engine;
	
	public void init(ModelEngine me) {
		engine = me;
		
		try {
			// Blocks until the Swing thread has shown the frame, and rethrows any failure
			// unchecked so the provider's init fails too.
			SwingUtilities.invokeAndWait(
				new Runnable() {
					public void run() {
						GUIFrame.getFrame().setVisible(true);
					}
				}
			);
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void dispose() {
		try {
			SwingUtilities.invokeAndWait(
				new Runnable() {
					public void run() {
						GUIFrame.getFrame().setVisible(false);
						GUIFrame.getFrame().dispose();
					}
				}
			);
		}
		catch(Exception e) {
			// A failure while hiding or disposing the frame is only printed.
			e.printStackTrace();
		}
	}
	
	private static void fireEvent(String name, Parameter p) {
		// With no engine the event is silently dropped. Each event gets a fresh context and
		// carries p as its single parameter when p is given.
		if (engine != null) {
		    if (p == null)
		    	engine.getEventManager().handle(new Event(name), StateMachineContextImpl.create());
		    else
		    	engine.getEventManager().handle(new Event(name, new Parameter[] {p}), StateMachineContextImpl.create());
		}
	}

	/**
	 * Each static method fires one fixed event without parameters: e100 close, e101 pause or
	 * continue, e102 start or stop, e103 inited.
	 */
	public static void close() {
		fireEvent(E100, null);
	}
	
	public static void pauseContinue() {
		fireEvent(E101, null);
	}
	
	public static void startStop() {
		fireEvent(E102, null);
	}
	
	public static void inited() {
		fireEvent(E103, null);
	}
	
}
