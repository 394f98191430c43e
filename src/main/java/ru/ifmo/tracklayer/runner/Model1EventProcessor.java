/*
 * Runs two nested event-driven state machines over two controlled objects inside a stand-alone
 * UniMod ModelEngine: A1 is the root, and A2 runs as its submachine while A1 rests in "2. Work".
 * The engine passes each event with a state machine path to process, which decodes the machine
 * name and delegates to the matching inner processor. That processor picks the transition for its
 * stable state, runs output actions between listener notifications, resolves "Top" into "1.
 * Initialization", then runs submachines of the new state. setControlledObjectsMap must come
 * before event processing, since it caches o1 and o2 in both processors. ObjectsManager lazily
 * creates the shared controlled objects and event providers.
 */
package ru.ifmo.tracklayer.runner;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.debug.app.AppDebugger;
import com.evelopers.unimod.debug.protocol.JavaSpecificMessageCoder;
import com.evelopers.unimod.runtime.ControlledObjectsManager;
import com.evelopers.unimod.runtime.ControlledObjectsMap;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.EventProcessorException;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.EventProvidersManager;
import com.evelopers.unimod.runtime.ExceptionHandler;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.ModelStructure;
import com.evelopers.unimod.runtime.QueuedHandler;
import com.evelopers.unimod.runtime.StateMachineConfig;
import com.evelopers.unimod.runtime.StateMachineConfigManager;
import com.evelopers.unimod.runtime.StateMachinePath;
import com.evelopers.unimod.runtime.StrictHandler;
import com.evelopers.unimod.runtime.config.DistinguishConfigManager;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.logger.SimpleLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ru.ifmo.tracklayer.co.Screen;
import ru.ifmo.tracklayer.co.Tracklayer;
import ru.ifmo.tracklayer.ep.ScreenEventProvider;
import ru.ifmo.tracklayer.ep.TracklayerEventProvider;

/**
 * The engine calls the two protected hooks below once per machine path; this class only routes
 * each call by machine name to the per-machine processor, so all transition logic lives in the
 * inner classes.
 */
public class Model1EventProcessor extends com.evelopers.unimod.runtime.AbstractEventProcessor {
	/**
	 * Inner (non-static) class, so the structure can call decodeStateMachine and the decodeState
	 * methods of this instance's _A1 and _A2 when the engine asks whether a configuration is
	 * final.
	 */
	private ModelStructure modelStructure = new Model1ModelStructure();
	/**
	 * Dispatch codes for the two machine names; decodeStateMachine returns -1 for any other name,
	 * which falls into the throwing default branches below and in Model1ModelStructure.
	 */
	private static final int A1 = 1;
	private static final int A2 = 2;
	/**
	 * One processor per machine for the lifetime of this event processor; both stay without
	 * controlled objects until setControlledObjectsMap passes them the map.
	 */
	private A1EventProcessor _A1 = new A1EventProcessor();
	private A2EventProcessor _A2 = new A2EventProcessor();

	/**
	 * Exact, case-sensitive match against literal names: "A2" gives 2, while "a2" or null gives
	 * -1, because the literal is the receiver of equals and a null argument just yields false.
	 */
	private int decodeStateMachine(String stateMachine) {
		if ("A1".equals(stateMachine)) return A1;
		if ("A2".equals(stateMachine)) return A2;
		return -1;
	}

	/**
	 * Builds a queued engine, registers a logging listener and a fatal-logging exception handler,
	 * optionally starts the debugger, and only then starts the engine, so the listener and handler
	 * are in place for the first event the engine processes.
	 */
	public static void run(int debuggerPort, boolean suspend) throws InterruptedException, EventProcessorException, CommonException, IOException {
		ModelEngine modelEngine = createModelEngine(true);
		// Declared final because the anonymous ExceptionHandler below captures it.
		final Log applicationLog = LogFactory.getLog(Model1EventProcessor.class);
		modelEngine.getEventProcessor().addEventProcessorListener(new SimpleLogger(applicationLog));
		// The handler only logs the chained message together with the root exception at fatal
		// level; it does not rethrow or stop the engine.
		modelEngine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
			public void handleException(StateMachineContext context, SystemException e) {
				applicationLog.fatal(e.getChainedMessage(), e.getRootException());
			}
		});
		// Any port of zero or below skips the debugger; main passes -1 when the system property is
		// absent or not a number.
		if (debuggerPort > 0) {
			AppDebugger appDebugger = new AppDebugger(debuggerPort, suspend, new JavaSpecificMessageCoder(), modelEngine);
			appDebugger.start();
		}
		modelEngine.start();
	}

	public static void main(String[] args) throws Exception {
		// NumberUtils.stringToInt falls back to -1 for a null or non-numeric value, so
		// "-Ddebugger.port=abc" runs without a debugger; BooleanUtils.toBoolean treats an absent
		// property as false and accepts values such as "true", "on" or "yes".
		run(NumberUtils.stringToInt(System.getProperty("debugger.port"), -1), BooleanUtils.toBoolean(System.getProperty("debugger.suspend"))); 
	}

	/**
	 * queued selects QueuedHandler, otherwise StrictHandler; the cast gives both branches of the
	 * conditional the common type EventManager. Each call builds a fresh ObjectsManager, so every
	 * engine created here gets its own controlled objects and event providers.
	 */
	public static ModelEngine createModelEngine(boolean queued) throws CommonException {
		// init objects manager in order to create the model engine
		ObjectsManager objsManager = new ObjectsManager();
		return ModelEngine.createStandAlone(queued ? (EventManager)new QueuedHandler() : new StrictHandler(),
			new Model1EventProcessor(), objsManager.getControlledObjectsManager(), objsManager.getEventProvidersManager());
	}

	/**
	 * Returns the one structure built with this instance, so the engine sees the same config
	 * managers on every call.
	 */
	public ModelStructure getModelStructure() {
		return modelStructure;
	}

	/**
	 * The superclass keeps the map, and both inner processors look up o1 and o2 in it right away;
	 * if an event reached process before this call, the cached fields would still be null and the
	 * first action call would fail with a NullPointerException, which process then wraps.
	 */
	public void setControlledObjectsMap(ControlledObjectsMap coMap) {
		super.setControlledObjectsMap(coMap);
		_A1.init(coMap);
		_A2.init(coMap);
	}

	/**
	 * Called by the engine for each machine on the event's path; A1 can re-enter this hook for A2
	 * through its executeSubmachines, so one event may pass here twice, first with path "A1" and
	 * then with the child path.
	 */
	protected StateMachineConfig process(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig parentConfig) throws SystemException {
		final int stateMachine = decodeStateMachine(path.getStateMachine());
		try {
			switch (stateMachine) {
				case A1 : return _A1.process(e, context, path, parentConfig);
				case A2 : return _A2.process(e, context, path, parentConfig);
				// Reached for any machine name other than A1 or A2, including a null name, since
				// decodeStateMachine returns -1 for both.
				default : throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
			}
		} catch (Exception ex) {
			// A SystemException passes through unchanged so it is not wrapped a second time; every
			// other exception, whether from an action on o1 or o2 or from an unknown state or
			// machine, leaves as a SystemException wrapping it, matching the throws clause.
			if (ex instanceof SystemException) throw (SystemException)ex;
			throw new SystemException(ex);
		}
	}

	/**
	 * Same routing and exception wrapping as process, but for resolving a possibly unstable
	 * configuration; only "Top" is treated as unstable by both inner processors.
	 */
	protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
		final int stateMachine = decodeStateMachine(path.getStateMachine());
		try {
			switch (stateMachine) {
				case A1 : return _A1.transiteToStableState(context, path, config);
				case A2 : return _A2.transiteToStableState(context, path, config);
				default : throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
			}
		} catch (Exception ex) {
			if (ex instanceof SystemException) throw (SystemException)ex;
			throw new SystemException(ex);
		}
	}

	/**
	 * Memoizes input actions within one transition lookup: it returns the previous value of the
	 * bit and sets it. For id 0 on a fresh set the first call returns false, telling the caller to
	 * run o1.x1 and store the result, and any later call returns true, so the cached local is
	 * reused instead.
	 */
	private static boolean isInputActionCalculated(BitSet iaSet, int iaId) {
		boolean res = iaSet.get(iaId);
		if (!res) {
			iaSet.set(iaId);
		}
		return res;
	}


	/**
	 * Processor for machine A2; its state and event codes are private and independent of A1's, so
	 * e101 is 3 here but 1 in A1, and the two sets of codes must not be mixed.
	 */
	private class A2EventProcessor {
		private static final int Top = 1;
		private static final int _2__Moving_forward = 2;
		private static final int _7__Shutting_down = 3;
		private static final int _3__Taking_off_old_rails = 4;
		private static final int s1 = 5;
		private static final int _6__Loading = 6;
		private static final int _1__Initialization = 7;
		private static final int _4__Putting_new_rails = 8;
		private static final int _5__Moving_backward = 9;
		private static final int e203 = 1;
		private static final int e201 = 2;
		private static final int e101 = 3;
		private static final int e204 = 4;
		private static final int e202 = 5;
		private static final int e200 = 6;
		private static final int e102 = 7;
		/**
		 * Set by init from the controlled objects map; every action in this class goes through
		 * these two references.
		 */
		private Tracklayer o1;
		private Screen o2;
		/**
		 * Names must match exactly, numbering prefix, period and spaces included: "2. Moving
		 * forward" gives 2, while "2.Moving forward" gives -1, which the switches below treat as
		 * an unknown state and reject with an exception.
		 */
		private int decodeState(String state) {
			if ("Top".equals(state)) return Top;
			if ("2. Moving forward".equals(state)) return _2__Moving_forward;
			if ("7. Shutting down".equals(state)) return _7__Shutting_down;
			if ("3. Taking off old rails".equals(state)) return _3__Taking_off_old_rails;
			if ("s1".equals(state)) return s1;
			if ("6. Loading".equals(state)) return _6__Loading;
			if ("1. Initialization".equals(state)) return _1__Initialization;
			if ("4. Putting new rails".equals(state)) return _4__Putting_new_rails;
			if ("5. Moving backward".equals(state)) return _5__Moving_backward;
			return -1;
		}
		/**
		 * An unknown name gives -1, which matches no inner case in lookForTransition, so the event
		 * is ignored and the current configuration is kept.
		 */
		private int decodeEvent(String event) {
			if ("e203".equals(event)) return e203;
			if ("e201".equals(event)) return e201;
			if ("e101".equals(event)) return e101;
			if ("e204".equals(event)) return e204;
			if ("e202".equals(event)) return e202;
			if ("e200".equals(event)) return e200;
			if ("e102".equals(event)) return e102;
			return -1;
		}
		/**
		 * Bit index in the lookup's BitSet that marks o1.x1 as already evaluated for the current
		 * event.
		 */
		private static final int _o1_x1 = 0;

		private A2EventProcessor() {
		}

		/**
		 * Casts the map entries to their concrete types; an entry of another type makes the cast
		 * throw ClassCastException here rather than later inside an action.
		 */
		private void init(ControlledObjectsMap coMap) {
			o1 = (Tracklayer) coMap.getControlledObject("o1");
			o2 = (Screen) coMap.getControlledObject("o2");
		}

		/**
		 * Order matters: the transition is chosen from the stable state first, then a "Top" result
		 * is resolved to "1. Initialization", and only a resolved state is passed on, because
		 * executeSubmachines rejects "Top".
		 */
		private StateMachineConfig process(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig parentConfig) throws Exception {
			StateMachineConfig config0 = lookForTransition(e, context, path, parentConfig);
			StateMachineConfig config = transiteToStableState(context, path, config0);
			executeSubmachines(e, context, path, config);
			return config;
		}

		/**
		 * None of A2's stable states owns a submachine, so each known state returns at once; the
		 * switch only validates the name, throwing for "Top", -1 or any unlisted name.
		 */
		private void executeSubmachines(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			final int state = decodeState(config.getActiveState());
			switch (state) {
				case _2__Moving_forward:
					return;
				case _7__Shutting_down:
					return;
				case _3__Taking_off_old_rails:
					return;
				case s1:
					return;
				case _6__Loading:
					return;
				case _1__Initialization:
					return;
				case _4__Putting_new_rails:
					return;
				case _5__Moving_backward:
					return;
				default:
					throw new EventProcessorException("State with name [" + config.getActiveState() +"] is unknown for state machine [A2]");
			}
		}

		/**
		 * Only "Top" is unstable: it enters s1 and takes the unconditional transition to "1.
		 * Initialization", whose identifier has an empty event field and guard "true", running
		 * o1.z6 on the way. Every other configuration is returned as it is.
		 */
		private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			final int unstableState = decodeState(config.getActiveState());
			switch (unstableState) {
				case Top: {
					fireComeToState(context, path, "s1");
					// The initial transition has no trigger, so listeners are given the library's
					// NO_EVENT marker instead of the event being processed.
					final Event e = Event.NO_EVENT;
					fireTransitionFound(context, path, "s1", e, "s1#1. Initialization##true");
					fireComeToState(context, path, "1. Initialization");
					fireBeforeOutputActionExecution(context, path, "s1#1. Initialization##true", "o1.z6");
					o1.z6(context);
					fireAfterOutputActionExecution(context, path, "s1#1. Initialization##true", "o1.z6");
					return new StateMachineConfig("1. Initialization");
				}
				default:
					return config;
			}
		}

		/**
		 * Two-level switch on stable state, then event. A matching branch reports the candidate,
		 * then the found transition, runs its actions and returns the target configuration; an
		 * event with no branch in that state returns parentConfig, leaving the machine where it
		 * is. In every stable state e101 loops back to the same state and e102 goes to "1.
		 * Initialization" running o1.z6.
		 */
		private StateMachineConfig lookForTransition(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig parentConfig) throws Exception {
			// Fresh per lookup, so o1.x1 runs at most once per event even when both guarded e203
			// branches of one state need its value.
			final BitSet iaSet = new BitSet(1);
			final int state = decodeState(parentConfig.getActiveState());
			final int event = decodeEvent(e.getName());
			// Holds the last o1.x1 result for this lookup; it is read only after the matching
			// isInputActionCalculated check has filled it.
			int o1_x1 = 0;
			switch (state) {
				case _2__Moving_forward:
					switch (event) {
						case e203: {
							// In every e203 branch of A2, o2.z4 runs before the come-to-state
							// notification and the target state's action runs after it; the other
							// events run only the target's action.
							fireTransitionCandidate(context, path, "2. Moving forward", e, "2. Moving forward#2. Moving forward#e203#true");
							// The guard is the constant "true", so the found notification follows
							// the candidate immediately with no input action.
							fireTransitionFound(context, path, "2. Moving forward", e, "2. Moving forward#2. Moving forward#e203#true");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#2. Moving forward#e203#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#2. Moving forward#e203#true", "o2.z4");
							// The action run after entering depends only on the target: o1.z1 for
							// "2. Moving forward", o1.z3 for "4. Putting new rails", o1.z2 for "7.
							// Shutting down" and "5. Moving backward", o1.z4 for "3. Taking off
							// old rails", o1.z5 for "6. Loading", o1.z6 for "1. Initialization".
							fireComeToState(context, path, "2. Moving forward");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#2. Moving forward#e203#true", "o1.z1");
							o1.z1(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#2. Moving forward#e203#true", "o1.z1");
							return new StateMachineConfig("2. Moving forward");
						}
						case e201: {
							fireTransitionCandidate(context, path, "2. Moving forward", e, "2. Moving forward#4. Putting new rails#e201#true");
							fireTransitionFound(context, path, "2. Moving forward", e, "2. Moving forward#4. Putting new rails#e201#true");
							fireComeToState(context, path, "4. Putting new rails");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#4. Putting new rails#e201#true", "o1.z3");
							o1.z3(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#4. Putting new rails#e201#true", "o1.z3");
							return new StateMachineConfig("4. Putting new rails");
						}
						// Self-loop: re-entering "2. Moving forward" runs o1.z1 again, without the
						// o2.z4 that the e203 self-loop adds.
						case e101: {
							fireTransitionCandidate(context, path, "2. Moving forward", e, "2. Moving forward#2. Moving forward#e101#true");
							fireTransitionFound(context, path, "2. Moving forward", e, "2. Moving forward#2. Moving forward#e101#true");
							fireComeToState(context, path, "2. Moving forward");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#2. Moving forward#e101#true", "o1.z1");
							o1.z1(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#2. Moving forward#e101#true", "o1.z1");
							return new StateMachineConfig("2. Moving forward");
						}
						case e202: {
							fireTransitionCandidate(context, path, "2. Moving forward", e, "2. Moving forward#7. Shutting down#e202#true");
							fireTransitionFound(context, path, "2. Moving forward", e, "2. Moving forward#7. Shutting down#e202#true");
							fireComeToState(context, path, "7. Shutting down");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#7. Shutting down#e202#true", "o1.z2");
							o1.z2(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#7. Shutting down#e202#true", "o1.z2");
							return new StateMachineConfig("7. Shutting down");
						}
						case e200: {
							fireTransitionCandidate(context, path, "2. Moving forward", e, "2. Moving forward#3. Taking off old rails#e200#true");
							fireTransitionFound(context, path, "2. Moving forward", e, "2. Moving forward#3. Taking off old rails#e200#true");
							fireComeToState(context, path, "3. Taking off old rails");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#3. Taking off old rails#e200#true", "o1.z4");
							o1.z4(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#3. Taking off old rails#e200#true", "o1.z4");
							return new StateMachineConfig("3. Taking off old rails");
						}
						case e102: {
							fireTransitionCandidate(context, path, "2. Moving forward", e, "2. Moving forward#1. Initialization#e102#true");
							fireTransitionFound(context, path, "2. Moving forward", e, "2. Moving forward#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "2. Moving forward#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "2. Moving forward#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "2. Moving forward" handles six of the seven events; e204 lands here and is
					// ignored.
					return parentConfig;
				case _7__Shutting_down:
					switch (event) {
						case e203: {
							fireTransitionCandidate(context, path, "7. Shutting down", e, "7. Shutting down#7. Shutting down#e203#true");
							fireTransitionFound(context, path, "7. Shutting down", e, "7. Shutting down#7. Shutting down#e203#true");
							fireBeforeOutputActionExecution(context, path, "7. Shutting down#7. Shutting down#e203#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "7. Shutting down#7. Shutting down#e203#true", "o2.z4");
							fireComeToState(context, path, "7. Shutting down");
							fireBeforeOutputActionExecution(context, path, "7. Shutting down#7. Shutting down#e203#true", "o1.z2");
							o1.z2(context);
							fireAfterOutputActionExecution(context, path, "7. Shutting down#7. Shutting down#e203#true", "o1.z2");
							return new StateMachineConfig("7. Shutting down");
						}
						case e101: {
							fireTransitionCandidate(context, path, "7. Shutting down", e, "7. Shutting down#7. Shutting down#e101#true");
							fireTransitionFound(context, path, "7. Shutting down", e, "7. Shutting down#7. Shutting down#e101#true");
							fireComeToState(context, path, "7. Shutting down");
							fireBeforeOutputActionExecution(context, path, "7. Shutting down#7. Shutting down#e101#true", "o1.z2");
							o1.z2(context);
							fireAfterOutputActionExecution(context, path, "7. Shutting down#7. Shutting down#e101#true", "o1.z2");
							return new StateMachineConfig("7. Shutting down");
						}
						case e102: {
							fireTransitionCandidate(context, path, "7. Shutting down", e, "7. Shutting down#1. Initialization#e102#true");
							fireTransitionFound(context, path, "7. Shutting down", e, "7. Shutting down#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "7. Shutting down#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "7. Shutting down#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "7. Shutting down" ignores e201, e202, e200 and e204.
					return parentConfig;
				case _3__Taking_off_old_rails:
					switch (event) {
						case e203: {
							fireTransitionCandidate(context, path, "3. Taking off old rails", e, "3. Taking off old rails#4. Putting new rails#e203#true");
							fireTransitionFound(context, path, "3. Taking off old rails", e, "3. Taking off old rails#4. Putting new rails#e203#true");
							fireBeforeOutputActionExecution(context, path, "3. Taking off old rails#4. Putting new rails#e203#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "3. Taking off old rails#4. Putting new rails#e203#true", "o2.z4");
							fireComeToState(context, path, "4. Putting new rails");
							fireBeforeOutputActionExecution(context, path, "3. Taking off old rails#4. Putting new rails#e203#true", "o1.z3");
							o1.z3(context);
							fireAfterOutputActionExecution(context, path, "3. Taking off old rails#4. Putting new rails#e203#true", "o1.z3");
							return new StateMachineConfig("4. Putting new rails");
						}
						case e101: {
							fireTransitionCandidate(context, path, "3. Taking off old rails", e, "3. Taking off old rails#3. Taking off old rails#e101#true");
							fireTransitionFound(context, path, "3. Taking off old rails", e, "3. Taking off old rails#3. Taking off old rails#e101#true");
							fireComeToState(context, path, "3. Taking off old rails");
							fireBeforeOutputActionExecution(context, path, "3. Taking off old rails#3. Taking off old rails#e101#true", "o1.z4");
							o1.z4(context);
							fireAfterOutputActionExecution(context, path, "3. Taking off old rails#3. Taking off old rails#e101#true", "o1.z4");
							return new StateMachineConfig("3. Taking off old rails");
						}
						case e102: {
							fireTransitionCandidate(context, path, "3. Taking off old rails", e, "3. Taking off old rails#1. Initialization#e102#true");
							fireTransitionFound(context, path, "3. Taking off old rails", e, "3. Taking off old rails#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "3. Taking off old rails#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "3. Taking off old rails#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "3. Taking off old rails" ignores e201, e202, e200 and e204.
					return parentConfig;
				case _6__Loading:
					switch (event) {
						case e203: {
							fireTransitionCandidate(context, path, "6. Loading", e, "6. Loading#6. Loading#e203#true");
							fireTransitionFound(context, path, "6. Loading", e, "6. Loading#6. Loading#e203#true");
							fireBeforeOutputActionExecution(context, path, "6. Loading#6. Loading#e203#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "6. Loading#6. Loading#e203#true", "o2.z4");
							fireComeToState(context, path, "6. Loading");
							fireBeforeOutputActionExecution(context, path, "6. Loading#6. Loading#e203#true", "o1.z5");
							o1.z5(context);
							fireAfterOutputActionExecution(context, path, "6. Loading#6. Loading#e203#true", "o1.z5");
							return new StateMachineConfig("6. Loading");
						}
						case e101: {
							fireTransitionCandidate(context, path, "6. Loading", e, "6. Loading#6. Loading#e101#true");
							fireTransitionFound(context, path, "6. Loading", e, "6. Loading#6. Loading#e101#true");
							fireComeToState(context, path, "6. Loading");
							fireBeforeOutputActionExecution(context, path, "6. Loading#6. Loading#e101#true", "o1.z5");
							o1.z5(context);
							fireAfterOutputActionExecution(context, path, "6. Loading#6. Loading#e101#true", "o1.z5");
							return new StateMachineConfig("6. Loading");
						}
						case e204: {
							fireTransitionCandidate(context, path, "6. Loading", e, "6. Loading#2. Moving forward#e204#true");
							fireTransitionFound(context, path, "6. Loading", e, "6. Loading#2. Moving forward#e204#true");
							fireComeToState(context, path, "2. Moving forward");
							fireBeforeOutputActionExecution(context, path, "6. Loading#2. Moving forward#e204#true", "o1.z1");
							o1.z1(context);
							fireAfterOutputActionExecution(context, path, "6. Loading#2. Moving forward#e204#true", "o1.z1");
							return new StateMachineConfig("2. Moving forward");
						}
						case e102: {
							fireTransitionCandidate(context, path, "6. Loading", e, "6. Loading#1. Initialization#e102#true");
							fireTransitionFound(context, path, "6. Loading", e, "6. Loading#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "6. Loading#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "6. Loading#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "6. Loading" ignores e201, e202 and e200; only e204 leaves it for "2. Moving
					// forward".
					return parentConfig;
				// The only states whose e203 outcome depends on data: o1.x1 selects between two
				// targets, for example a result of 3 leads to "2. Moving forward", while 0 or -2
				// leads to "5. Moving backward".
				case _1__Initialization:
					switch (event) {
						case e203: {
							fireTransitionCandidate(context, path, "1. Initialization", e, "1. Initialization#2. Moving forward#e203#o1.x1>0");
							// The bit starts cleared on each lookup, so this branch runs o1.x1
							// once and records its result in o1_x1, reporting the input action to
							// listeners before and after.
							if (!isInputActionCalculated(iaSet, _o1_x1)) {
								fireBeforeInputActionExecution(context, path, "1. Initialization#2. Moving forward#e203#o1.x1>0", "o1.x1");
								o1_x1 = o1.x1(context);
								// Listeners receive the result boxed as an Integer.
								fireAfterInputActionExecution(context, path, "1. Initialization#2. Moving forward#e203#o1.x1>0", "o1.x1", new Integer(o1_x1));
							}
							if (o1_x1 > 0) {
								fireTransitionFound(context, path, "1. Initialization", e, "1. Initialization#2. Moving forward#e203#o1.x1>0");
								fireBeforeOutputActionExecution(context, path, "1. Initialization#2. Moving forward#e203#o1.x1>0", "o2.z4");
								o2.z4(context);
								fireAfterOutputActionExecution(context, path, "1. Initialization#2. Moving forward#e203#o1.x1>0", "o2.z4");
								fireComeToState(context, path, "2. Moving forward");
								fireBeforeOutputActionExecution(context, path, "1. Initialization#2. Moving forward#e203#o1.x1>0", "o1.z1");
								o1.z1(context);
								fireAfterOutputActionExecution(context, path, "1. Initialization#2. Moving forward#e203#o1.x1>0", "o1.z1");
								return new StateMachineConfig("2. Moving forward");
							}
							// The second candidate is reported only after the first guard failed,
							// so for a non-positive o1.x1 listeners see both candidates, and the
							// second comparison reuses o1_x1 without calling o1.x1 again.
							fireTransitionCandidate(context, path, "1. Initialization", e, "1. Initialization#5. Moving backward#e203#o1.x1 <= 0");
							if (o1_x1 <= 0) {
								fireTransitionFound(context, path, "1. Initialization", e, "1. Initialization#5. Moving backward#e203#o1.x1 <= 0");
								fireBeforeOutputActionExecution(context, path, "1. Initialization#5. Moving backward#e203#o1.x1 <= 0", "o2.z4");
								o2.z4(context);
								fireAfterOutputActionExecution(context, path, "1. Initialization#5. Moving backward#e203#o1.x1 <= 0", "o2.z4");
								fireComeToState(context, path, "5. Moving backward");
								fireBeforeOutputActionExecution(context, path, "1. Initialization#5. Moving backward#e203#o1.x1 <= 0", "o1.z2");
								o1.z2(context);
								fireAfterOutputActionExecution(context, path, "1. Initialization#5. Moving backward#e203#o1.x1 <= 0", "o1.z2");
								return new StateMachineConfig("5. Moving backward");
							}
							return parentConfig;
						}
						case e101: {
							fireTransitionCandidate(context, path, "1. Initialization", e, "1. Initialization#1. Initialization#e101#true");
							fireTransitionFound(context, path, "1. Initialization", e, "1. Initialization#1. Initialization#e101#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "1. Initialization#1. Initialization#e101#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "1. Initialization#1. Initialization#e101#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
						case e102: {
							fireTransitionCandidate(context, path, "1. Initialization", e, "1. Initialization#1. Initialization#e102#true");
							fireTransitionFound(context, path, "1. Initialization", e, "1. Initialization#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "1. Initialization#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "1. Initialization#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "1. Initialization" ignores e201, e202, e200 and e204.
					return parentConfig;
				case _4__Putting_new_rails:
					switch (event) {
						case e203: {
							// Same guarded pair as in "1. Initialization": o1.x1 above 0 leads to
							// "2. Moving forward", 0 or less to "5. Moving backward", with o2.z4
							// run first on either path.
							fireTransitionCandidate(context, path, "4. Putting new rails", e, "4. Putting new rails#2. Moving forward#e203#o1.x1>0");
							if (!isInputActionCalculated(iaSet, _o1_x1)) {
								fireBeforeInputActionExecution(context, path, "4. Putting new rails#2. Moving forward#e203#o1.x1>0", "o1.x1");
								o1_x1 = o1.x1(context);
								fireAfterInputActionExecution(context, path, "4. Putting new rails#2. Moving forward#e203#o1.x1>0", "o1.x1", new Integer(o1_x1));
							}
							if (o1_x1 > 0) {
								fireTransitionFound(context, path, "4. Putting new rails", e, "4. Putting new rails#2. Moving forward#e203#o1.x1>0");
								fireBeforeOutputActionExecution(context, path, "4. Putting new rails#2. Moving forward#e203#o1.x1>0", "o2.z4");
								o2.z4(context);
								fireAfterOutputActionExecution(context, path, "4. Putting new rails#2. Moving forward#e203#o1.x1>0", "o2.z4");
								fireComeToState(context, path, "2. Moving forward");
								fireBeforeOutputActionExecution(context, path, "4. Putting new rails#2. Moving forward#e203#o1.x1>0", "o1.z1");
								o1.z1(context);
								fireAfterOutputActionExecution(context, path, "4. Putting new rails#2. Moving forward#e203#o1.x1>0", "o1.z1");
								return new StateMachineConfig("2. Moving forward");
							}
							fireTransitionCandidate(context, path, "4. Putting new rails", e, "4. Putting new rails#5. Moving backward#e203#o1.x1<=0");
							if (o1_x1 <= 0) {
								fireTransitionFound(context, path, "4. Putting new rails", e, "4. Putting new rails#5. Moving backward#e203#o1.x1<=0");
								fireBeforeOutputActionExecution(context, path, "4. Putting new rails#5. Moving backward#e203#o1.x1<=0", "o2.z4");
								o2.z4(context);
								fireAfterOutputActionExecution(context, path, "4. Putting new rails#5. Moving backward#e203#o1.x1<=0", "o2.z4");
								fireComeToState(context, path, "5. Moving backward");
								fireBeforeOutputActionExecution(context, path, "4. Putting new rails#5. Moving backward#e203#o1.x1<=0", "o1.z2");
								o1.z2(context);
								fireAfterOutputActionExecution(context, path, "4. Putting new rails#5. Moving backward#e203#o1.x1<=0", "o1.z2");
								return new StateMachineConfig("5. Moving backward");
							}
							return parentConfig;
						}
						case e101: {
							fireTransitionCandidate(context, path, "4. Putting new rails", e, "4. Putting new rails#4. Putting new rails#e101#true");
							fireTransitionFound(context, path, "4. Putting new rails", e, "4. Putting new rails#4. Putting new rails#e101#true");
							fireComeToState(context, path, "4. Putting new rails");
							fireBeforeOutputActionExecution(context, path, "4. Putting new rails#4. Putting new rails#e101#true", "o1.z3");
							o1.z3(context);
							fireAfterOutputActionExecution(context, path, "4. Putting new rails#4. Putting new rails#e101#true", "o1.z3");
							return new StateMachineConfig("4. Putting new rails");
						}
						case e102: {
							fireTransitionCandidate(context, path, "4. Putting new rails", e, "4. Putting new rails#1. Initialization#e102#true");
							fireTransitionFound(context, path, "4. Putting new rails", e, "4. Putting new rails#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "4. Putting new rails#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "4. Putting new rails#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "4. Putting new rails" ignores e201, e202, e200 and e204.
					return parentConfig;
				case _5__Moving_backward:
					switch (event) {
						case e203: {
							fireTransitionCandidate(context, path, "5. Moving backward", e, "5. Moving backward#5. Moving backward#e203#true");
							fireTransitionFound(context, path, "5. Moving backward", e, "5. Moving backward#5. Moving backward#e203#true");
							fireBeforeOutputActionExecution(context, path, "5. Moving backward#5. Moving backward#e203#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "5. Moving backward#5. Moving backward#e203#true", "o2.z4");
							fireComeToState(context, path, "5. Moving backward");
							fireBeforeOutputActionExecution(context, path, "5. Moving backward#5. Moving backward#e203#true", "o1.z2");
							o1.z2(context);
							fireAfterOutputActionExecution(context, path, "5. Moving backward#5. Moving backward#e203#true", "o1.z2");
							return new StateMachineConfig("5. Moving backward");
						}
						case e101: {
							fireTransitionCandidate(context, path, "5. Moving backward", e, "5. Moving backward#5. Moving backward#e101#true");
							fireTransitionFound(context, path, "5. Moving backward", e, "5. Moving backward#5. Moving backward#e101#true");
							fireComeToState(context, path, "5. Moving backward");
							fireBeforeOutputActionExecution(context, path, "5. Moving backward#5. Moving backward#e101#true", "o1.z2");
							o1.z2(context);
							fireAfterOutputActionExecution(context, path, "5. Moving backward#5. Moving backward#e101#true", "o1.z2");
							return new StateMachineConfig("5. Moving backward");
						}
						case e202: {
							fireTransitionCandidate(context, path, "5. Moving backward", e, "5. Moving backward#6. Loading#e202#true");
							fireTransitionFound(context, path, "5. Moving backward", e, "5. Moving backward#6. Loading#e202#true");
							fireComeToState(context, path, "6. Loading");
							fireBeforeOutputActionExecution(context, path, "5. Moving backward#6. Loading#e202#true", "o1.z5");
							o1.z5(context);
							fireAfterOutputActionExecution(context, path, "5. Moving backward#6. Loading#e202#true", "o1.z5");
							return new StateMachineConfig("6. Loading");
						}
						case e102: {
							fireTransitionCandidate(context, path, "5. Moving backward", e, "5. Moving backward#1. Initialization#e102#true");
							fireTransitionFound(context, path, "5. Moving backward", e, "5. Moving backward#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "5. Moving backward#1. Initialization#e102#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "5. Moving backward#1. Initialization#e102#true", "o1.z6");
							return new StateMachineConfig("1. Initialization");
						}
					}
					// "5. Moving backward" ignores e201, e200 and e204.
					return parentConfig;
				default:
					// Reached for "Top", s1 or an unknown name, none of which counts as a stable
					// state in which an event may arrive.
					throw new EventProcessorException("Incorrect stable state [" + parentConfig.getActiveState() + "] in state machine [A2]");
			}
		}
	}

	/**
	 * Processor for the root machine A1, with three events; e101 switches between "2. Work" and
	 * "3. Pause", e100 leads to the final state s2, and "2. Work" hosts A2 as its submachine.
	 */
	private class A1EventProcessor {
		private static final int Top = 1;
		private static final int _1__Initialization = 2;
		private static final int _3__Pause = 3;
		private static final int s1 = 4;
		private static final int s2 = 5;
		private static final int _2__Work = 6;
		private static final int e101 = 1;
		private static final int e100 = 2;
		private static final int e102 = 3;
		private Tracklayer o1;
		private Screen o2;
		/**
		 * Exact name match as in A2; an unmatched name gives -1 and makes the switches below
		 * throw.
		 */
		private int decodeState(String state) {
			if ("Top".equals(state)) return Top;
			if ("1. Initialization".equals(state)) return _1__Initialization;
			if ("3. Pause".equals(state)) return _3__Pause;
			if ("s1".equals(state)) return s1;
			if ("s2".equals(state)) return s2;
			if ("2. Work".equals(state)) return _2__Work;
			return -1;
		}
		/**
		 * Only three events are known to A1; others, such as A2's e203, give -1 and leave A1
		 * unchanged, though they still reach A2 if A1 is in "2. Work".
		 */
		private int decodeEvent(String event) {
			if ("e101".equals(event)) return e101;
			if ("e100".equals(event)) return e100;
			if ("e102".equals(event)) return e102;
			return -1;
		}

		private A1EventProcessor() {
		}

		private void init(ControlledObjectsMap coMap) {
			o1 = (Tracklayer) coMap.getControlledObject("o1");
			o2 = (Screen) coMap.getControlledObject("o2");
		}

		/**
		 * Same three-step order as in A2; here the final step matters, because it forwards the
		 * event into A2 when the resulting state is "2. Work".
		 */
		private StateMachineConfig process(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig parentConfig) throws Exception {
			StateMachineConfig config0 = lookForTransition(e, context, path, parentConfig);
			StateMachineConfig config = transiteToStableState(context, path, config0);
			executeSubmachines(e, context, path, config);
			return config;
		}

		/**
		 * Runs on the state after the transition, so the event that moved A1 into "2. Work" is
		 * also handed to A2: with A1 in "1. Initialization", e102 switches it to "2. Work" and A2
		 * then receives e102 as well. The child path names state "2. Work" and machine "A2", and
		 * the inherited three-argument process is called with it between the before and after
		 * notifications.
		 */
		private void executeSubmachines(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			final int state = decodeState(config.getActiveState());
			switch (state) {
				case _1__Initialization:
					return;
				case _3__Pause:
					return;
				case s1:
					return;
				case s2:
					return;
				case _2__Work:
					fireBeforeSubmachineExecution(context, e, path, "2. Work", "A2");
					Model1EventProcessor.this.process(e, context, new StateMachinePath(path, "2. Work", "A2"));
					fireAfterSubmachineExecution(context, e, path, "2. Work", "A2");
					return;
				default:
					throw new EventProcessorException("State with name [" + config.getActiveState() +"] is unknown for state machine [A1]");
			}
		}

		/**
		 * "Top" enters s1 and takes the unconditional transition to "1. Initialization", running
		 * o2.z1 then o2.z4; other configurations are returned unchanged.
		 */
		private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
			final int unstableState = decodeState(config.getActiveState());
			switch (unstableState) {
				case Top: {
					fireComeToState(context, path, "s1");
					final Event e = Event.NO_EVENT;
					fireTransitionFound(context, path, "s1", e, "s1#1. Initialization##true");
					fireComeToState(context, path, "1. Initialization");
					fireBeforeOutputActionExecution(context, path, "s1#1. Initialization##true", "o2.z1");
					o2.z1(context);
					fireAfterOutputActionExecution(context, path, "s1#1. Initialization##true", "o2.z1");
					fireBeforeOutputActionExecution(context, path, "s1#1. Initialization##true", "o2.z4");
					o2.z4(context);
					fireAfterOutputActionExecution(context, path, "s1#1. Initialization##true", "o2.z4");
					return new StateMachineConfig("1. Initialization");
				}
				default:
					return config;
			}
		}

		/**
		 * A1 has no guarded transitions, so the BitSet is never consulted here.
		 */
		private StateMachineConfig lookForTransition(Event e, StateMachineContext context, StateMachinePath path, StateMachineConfig parentConfig) throws Exception {
			final BitSet iaSet = new BitSet(0);
			final int state = decodeState(parentConfig.getActiveState());
			final int event = decodeEvent(e.getName());
			switch (state) {
				// In "1. Initialization" e101 has no branch and is ignored; e102 moves straight to
				// "2. Work".
				case _1__Initialization:
					switch (event) {
						case e100: {
							fireTransitionCandidate(context, path, "1. Initialization", e, "1. Initialization#s2#e100#true");
							fireTransitionFound(context, path, "1. Initialization", e, "1. Initialization#s2#e100#true");
							// Moving to s2 runs no output action; s2 is the only state isFinal
							// reports as final for A1.
							fireComeToState(context, path, "s2");
							return new StateMachineConfig("s2");
						}
						case e102: {
							fireTransitionCandidate(context, path, "1. Initialization", e, "1. Initialization#2. Work#e102#true");
							fireTransitionFound(context, path, "1. Initialization", e, "1. Initialization#2. Work#e102#true");
							// Entering "2. Work" runs o2.z2 and then o2.z4, in the same order from
							// every source state.
							fireComeToState(context, path, "2. Work");
							fireBeforeOutputActionExecution(context, path, "1. Initialization#2. Work#e102#true", "o2.z2");
							o2.z2(context);
							fireAfterOutputActionExecution(context, path, "1. Initialization#2. Work#e102#true", "o2.z2");
							fireBeforeOutputActionExecution(context, path, "1. Initialization#2. Work#e102#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "1. Initialization#2. Work#e102#true", "o2.z4");
							return new StateMachineConfig("2. Work");
						}
					}
					return parentConfig;
				case _3__Pause:
					switch (event) {
						case e101: {
							fireTransitionCandidate(context, path, "3. Pause", e, "3. Pause#2. Work#e101#true");
							fireTransitionFound(context, path, "3. Pause", e, "3. Pause#2. Work#e101#true");
							fireComeToState(context, path, "2. Work");
							fireBeforeOutputActionExecution(context, path, "3. Pause#2. Work#e101#true", "o2.z2");
							o2.z2(context);
							fireAfterOutputActionExecution(context, path, "3. Pause#2. Work#e101#true", "o2.z2");
							fireBeforeOutputActionExecution(context, path, "3. Pause#2. Work#e101#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "3. Pause#2. Work#e101#true", "o2.z4");
							return new StateMachineConfig("2. Work");
						}
						case e100: {
							fireTransitionCandidate(context, path, "3. Pause", e, "3. Pause#s2#e100#true");
							fireTransitionFound(context, path, "3. Pause", e, "3. Pause#s2#e100#true");
							fireComeToState(context, path, "s2");
							return new StateMachineConfig("s2");
						}
						case e102: {
							fireTransitionCandidate(context, path, "3. Pause", e, "3. Pause#1. Initialization#e102#true");
							fireTransitionFound(context, path, "3. Pause", e, "3. Pause#1. Initialization#e102#true");
							// Entering "1. Initialization" runs o2.z1 then o2.z4, the same pair
							// the initial transition from "Top" runs.
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "3. Pause#1. Initialization#e102#true", "o2.z1");
							o2.z1(context);
							fireAfterOutputActionExecution(context, path, "3. Pause#1. Initialization#e102#true", "o2.z1");
							fireBeforeOutputActionExecution(context, path, "3. Pause#1. Initialization#e102#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "3. Pause#1. Initialization#e102#true", "o2.z4");
							return new StateMachineConfig("1. Initialization");
						}
					}
					return parentConfig;
				case _2__Work:
					switch (event) {
						case e101: {
							fireTransitionCandidate(context, path, "2. Work", e, "2. Work#3. Pause#e101#true");
							fireTransitionFound(context, path, "2. Work", e, "2. Work#3. Pause#e101#true");
							// Entering "3. Pause" runs o2.z3 then o2.z4; since the new state is
							// "3. Pause", executeSubmachines does not forward this event to A2.
							fireComeToState(context, path, "3. Pause");
							fireBeforeOutputActionExecution(context, path, "2. Work#3. Pause#e101#true", "o2.z3");
							o2.z3(context);
							fireAfterOutputActionExecution(context, path, "2. Work#3. Pause#e101#true", "o2.z3");
							fireBeforeOutputActionExecution(context, path, "2. Work#3. Pause#e101#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "2. Work#3. Pause#e101#true", "o2.z4");
							return new StateMachineConfig("3. Pause");
						}
						case e100: {
							fireTransitionCandidate(context, path, "2. Work", e, "2. Work#s2#e100#true");
							fireTransitionFound(context, path, "2. Work", e, "2. Work#s2#e100#true");
							fireComeToState(context, path, "s2");
							return new StateMachineConfig("s2");
						}
						case e102: {
							fireTransitionCandidate(context, path, "2. Work", e, "2. Work#1. Initialization#e102#true");
							fireTransitionFound(context, path, "2. Work", e, "2. Work#1. Initialization#e102#true");
							fireComeToState(context, path, "1. Initialization");
							fireBeforeOutputActionExecution(context, path, "2. Work#1. Initialization#e102#true", "o2.z1");
							o2.z1(context);
							fireAfterOutputActionExecution(context, path, "2. Work#1. Initialization#e102#true", "o2.z1");
							fireBeforeOutputActionExecution(context, path, "2. Work#1. Initialization#e102#true", "o2.z4");
							o2.z4(context);
							fireAfterOutputActionExecution(context, path, "2. Work#1. Initialization#e102#true", "o2.z4");
							return new StateMachineConfig("1. Initialization");
						}
					}
					return parentConfig;
				// Any state without a case here, that is s1, s2, "Top" or an unknown name, makes
				// the lookup throw.
				default:
					throw new EventProcessorException("Incorrect stable state [" + parentConfig.getActiveState() + "] in state machine [A1]");
			}
		}
	}

	/**
	 * Tells the engine where processing starts, which config manager serves each machine, the
	 * initial configuration of each machine, and which configurations are final.
	 */
	private class Model1ModelStructure implements ModelStructure {
		/**
		 * Raw map keyed by machine name; getConfigManager returns null for any other key, as
		 * HashMap.get does for a missing entry.
		 */
		private Map configManagers = new HashMap();

		private Model1ModelStructure() {
			// Each machine gets its own DistinguishConfigManager instance, created once with this
			// structure.
			configManagers.put("A1", new DistinguishConfigManager());
			configManagers.put("A2", new DistinguishConfigManager());
		}

		/**
		 * A fresh root path on each call; the engine enters the model through A1, and A2 is
		 * reached only as A1's submachine.
		 */
		public StateMachinePath getRootPath() throws EventProcessorException {
			return new StateMachinePath("A1");
		}

		public StateMachineConfigManager getConfigManager(String path) throws EventProcessorException {
			return (StateMachineConfigManager)configManagers.get(path);
		}

		/**
		 * Both machines start in "Top", which transiteToStableState then resolves to "1.
		 * Initialization".
		 */
		public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
			switch (decodeStateMachine(stateMachine)) {
				case A1 : return new StateMachineConfig("Top");
				case A2 : return new StateMachineConfig("Top");
				default : throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
			}
		}

		/**
		 * Unknown machine names throw; for A1 only s2 is final, while for A2 every configuration,
		 * known state or not, yields false.
		 */
		public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
			switch (decodeStateMachine(stateMachine)) {
				case A1 : {
					switch (_A1.decodeState(config.getActiveState())) {
						case A1EventProcessor.s2: return true;
						default:
							return false;
					}
				}
				case A2 : {
					switch (_A2.decodeState(config.getActiveState())) {
						default:
							return false;
					}
				}
				default : throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
			}
		}
	}

	/**
	 * Static so createModelEngine can build it without a processor instance; its two manager views
	 * are inner classes sharing the fields below, so each manager returns the same instances on
	 * repeated lookups.
	 */
	public static class ObjectsManager {

		private Tracklayer o1 = null;
		private Screen o2 = null;

		private ScreenEventProvider p1 = null;
		private TracklayerEventProvider p2 = null;

		private ControlledObjectsManager controlledObjectsManager;
		private EventProvidersManager eventProvidersManager;

		/**
		 * Both managers are built eagerly, but the objects and providers they hand out are created
		 * only on first lookup by name.
		 */
		public ObjectsManager() {
			controlledObjectsManager = new ControlledObjectsManagerImpl();
			eventProvidersManager = new EventProvidersManagerImpl();
		}

		public ControlledObjectsManager getControlledObjectsManager() {
			return controlledObjectsManager;
		}

		public EventProvidersManager getEventProvidersManager() {
			return eventProvidersManager;
		}


		private class EventProvidersManagerImpl implements EventProvidersManager {
			private List nonameEventProviders = new ArrayList();

			/**
			 * Initialises p1 before p2, creating each through getEventProvider if it does not yet
			 * exist.
			 */
			public void init(ModelEngine modelEngine) throws CommonException {
				getEventProvider("p1").init(modelEngine);
				getEventProvider("p2").init(modelEngine);
			}

			/**
			 * Disposes p1 and p2 and then every entry of nonameEventProviders; because
			 * getEventProvider creates missing providers, a call before init creates p1 and p2
			 * just to dispose them.
			 */
			public void dispose() {
				getEventProvider("p1").dispose();
				getEventProvider("p2").dispose();
				for (Iterator it = nonameEventProviders.iterator(); it.hasNext(); ) {
					EventProvider evProvider = (EventProvider)it.next();
					evProvider.dispose();
				}
			}

			/**
			 * StringUtils.equals is null-safe, so a null or unrecognised name reaches the
			 * IllegalArgumentException rather than a NullPointerException.
			 */
			public com.evelopers.unimod.runtime.EventProvider getEventProvider(String ep) {
				if (StringUtils.equals(ep, "p1")) {
					if (p1 == null) {
						p1 = new ScreenEventProvider();
					}
					return p1;
				}
				if (StringUtils.equals(ep, "p2")) {
					if (p2 == null) {
						p2 = new TracklayerEventProvider();
					}
					return p2;
				}
				throw new IllegalArgumentException("Event provider with name [" + ep + "] wasn't found");
			}
		}

		private class ControlledObjectsManagerImpl implements ControlledObjectsManager {

			/**
			 * The controlled objects need no start-up or shut-down step, so init and dispose do
			 * nothing.
			 */
			public void init(ModelEngine modelEngine) throws CommonException {
			}

			public void dispose() {
			}

			/**
			 * Same lazy lookup as the providers: the first call for "o1" or "o2" creates the
			 * object and later calls return that same instance; any other name, null included,
			 * throws IllegalArgumentException.
			 */
			public com.evelopers.unimod.runtime.ControlledObject getControlledObject(String co) {
				if (StringUtils.equals(co, "o1")) {
					if (o1 == null) {
						o1 = new Tracklayer();
					}
					return o1;
				}
				if (StringUtils.equals(co, "o2")) {
					if (o2 == null) {
						o2 = new Screen();
					}
					return o2;
				}
				throw new IllegalArgumentException("Controlled object with name [" + co + "] wasn't found");
			}
		}
	}
}
