/*
 * Reports the result of each Tracklayer action to the UniMod engine as one of five events. init
 * stores the engine in a static field so the Tracklayer actions can fire events through static
 * methods, and dispose has nothing to release.
 */
package ru.ifmo.tracklayer.ep;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.Parameter;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

public class TracklayerEventProvider implements EventProvider {

	public static final String E200 = "e200";
	public static final String E201 = "e201";
	public static final String E202 = "e202";
	public static final String E203 = "e203";
	public static final String E204 = "e204";

	private static ModelEngine engine;
	
	public void init(ModelEngine me) throws CommonException {
		engine = me;
	}
	
	private static void fireEvent(String name, Parameter p) {
		// Events fired before init are dropped, and each event gets a new context.
		if (engine != null) {
		    if (p == null)
		    	engine.getEventManager().handle(new Event(name), StateMachineContextImpl.create());
		    else
		    	engine.getEventManager().handle(new Event(name, new Parameter[] {p}), StateMachineContextImpl.create());
		}
	}
	
	public void dispose() {
	}

	/**
	 * e200 bad track ahead, e201 empty cell ahead, e202 end reached forward or depot reached
	 * backward, e203 action done, e204 store full.
	 */
	public static void badFound() {
		fireEvent(E200, null);
	}

	public static void noneFound() {
		fireEvent(E201, null);
	}

	public static void endFound() {
		fireEvent(E202, null);
	}

	public static void operationComplete() {
		fireEvent(E203, null);
	}

	public static void storeIsFull() {
		fireEvent(E204, null);
	}

}
