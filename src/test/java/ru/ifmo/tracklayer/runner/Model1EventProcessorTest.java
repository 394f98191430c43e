/*
 * Tests Model1EventProcessor, the second way to start the program. Its main shows the window and
 * logs machine steps to a logger named after the class, which a LogRecorder made before each test
 * captures. System properties decide whether a debugger is attached, and createModelEngine builds
 * a separate engine per call, queued or strict. Its ObjectsManager hands out fixed objects by
 * name. Tests that open the window rely on the after method to close it, wait for it to go and
 * clear the debugger properties, because GUIFrame.getFrame is shared across tests.
 */
package ru.ifmo.tracklayer.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.tracklayer.Gui.*;

import com.evelopers.unimod.runtime.AbstractEventProcessorListener;
import com.evelopers.unimod.runtime.ControlledObjectsManager;
import com.evelopers.unimod.runtime.EventProvidersManager;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.StateMachinePath;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.ifmo.tracklayer.LogRecorder;
import ru.ifmo.tracklayer.co.Screen;
import ru.ifmo.tracklayer.co.Tracklayer;
import ru.ifmo.tracklayer.ep.ScreenEventProvider;
import ru.ifmo.tracklayer.ep.TracklayerEventProvider;
import ru.ifmo.tracklayer.gui.GUIFrame;

/**
 * The second start: its main, its debugger option and the engines that createModelEngine builds.
 */
public class Model1EventProcessorTest {

	private LogRecorder log;
	/**
	 * Synchronized because the listener adds from QueuedHandler while the test thread reads.
	 */
	private final List<String> rootStates = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void recordTheLog() {
		log = new LogRecorder(Model1EventProcessor.class.getName());
	}

	@After
	public void closeWindow() throws Exception {
		// System properties are JVM-wide; clearing them keeps one test's debugger settings out of
		// later calls to main.
		System.clearProperty("debugger.port");
		System.clearProperty("debugger.suspend");
		// Closes only if the test has not already closed the window.
		if (GUIFrame.getFrame().isDisplayable()) {
			close();
			await(() -> !GUIFrame.getFrame().isDisplayable(), "the window goes away");
		}
		log.close();
	}

	@Test
	public void mainRunsTheJobsAndLogsThemOnItsOwnLog() throws Exception {
		Model1EventProcessor.main(new String[0]);
		assertTrue(GUIFrame.getFrame().isShowing());
		// Checked without waiting, so the first A1 state must be logged before main returns.
		assertTrue(log.messages().contains("[A1] came to state [1. Initialization]"));
		click(startStop());
		awaitText(startStop(), "Stop");
		// Three A2 state lines show that work has begun before the window is closed.
		log.await("[A1:2. Work:A2] came to state", 3);
		close();
		log.await("[A1] came to final state [s2]");
		await(() -> !GUIFrame.getFrame().isDisplayable(), "the window goes away");
		// The QueuedHandler thread going away shows that the queued engine stopped after A1's
		// final state.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("QueuedHandler")),
			"the handler's thread ends");
	}

	@Test
	public void anExceptionWhileAnEventIsProcessedIsLoggedAsFatalAndTheNextEventGoesOn() throws Exception {
		RuntimeException broken = new RuntimeException("screen broke");
		// Throws once, from the record logged when o2.z2 is about to run, so the exception comes
		// up inside event processing; thrown lets later o2.z2 runs log normally.
		Handler breaker = new Handler() {
			private boolean thrown;

			public void publish(LogRecord record) {
				if (!thrown && record.getMessage().contains("runs output action [o2.z2]")) {
					thrown = true;
					throw broken;
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger(Model1EventProcessor.class.getName()).addHandler(breaker);
		try {
			Model1EventProcessor.main(new String[0]);
			click(startStop());
			// Expects a SEVERE record that carries that same exception instance and its message.
			await(() -> log.records().stream().anyMatch(r -> r.getLevel() == Level.SEVERE && r.getThrown() == broken
				&& r.getMessage().contains("screen broke")), "the fatal line");
			// The button still reads Start after the failed event, and a second click is then
			// processed through to Stop.
			assertEquals("Start", startStop().getText());
			click(startStop());
			awaitText(startStop(), "Stop");
		}
		finally {
			Logger.getLogger(Model1EventProcessor.class.getName()).removeHandler(breaker);
		}
	}

	@Test
	public void debuggerPortAttachesTheDebuggerBeforeTheEngineStarts() throws Exception {
		System.setProperty("debugger.port", "4711");
		System.setProperty("debugger.suspend", "yes");
		List<Integer> statesBeforeDebugger = new ArrayList<>();
		String err = standardErrorOfMain(statesBeforeDebugger);
		assertTrue(err, err.contains("port 4711, suspend true"));
		// The list holds the count of state lines at each stderr println. A single 0 means the
		// debugger's line was the only one and came before any state was logged.
		assertEquals(Arrays.asList(0), statesBeforeDebugger);
	}

	@Test
	public void aPortThatIsNotANumberStartsWithNoDebugger() throws Exception {
		System.setProperty("debugger.port", "eighty");
		String err = standardErrorOfMain(new ArrayList<>());
		// A port that does not parse leaves stderr with no mention of a debugger, and the window
		// still shows.
		assertFalse(err, err.contains("debugger"));
		assertTrue(GUIFrame.getFrame().isShowing());
	}

	private String standardErrorOfMain(List<Integer> statesAtEachLine) throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream standardError = System.err;
		// Only println(String) is hooked; other writes reach the buffer without a count.
		System.setErr(new PrintStream(err, true) {
			public void println(String line) {
				statesAtEachLine.add(log.count("came to state"));
				super.println(line);
			}
		});
		try {
			Model1EventProcessor.main(new String[0]);
		}
		finally {
			// Restored in finally so a failing main does not leave stderr captured.
			System.setErr(standardError);
		}
		return err.toString();
	}

	private ModelEngine startedEngine(boolean queued) throws Exception {
		ModelEngine engine = Model1EventProcessor.createModelEngine(queued);
		// Added before start so that the first states, s1 and 1. Initialization, are recorded too,
		// each with the name of the thread that reached it; only root-machine states count.
		engine.getEventProcessor().addEventProcessorListener(new AbstractEventProcessorListener() {
			public void comeToState(StateMachineContext context, StateMachinePath path, String state) {
				if (path.isRoot()) {
					rootStates.add(state + " on " + Thread.currentThread().getName());
				}
			}
		});
		engine.start();
		return engine;
	}

	@Test
	public void queuedEngineHandlesEventsInOrderOnAThreadOfItsOwn() throws Exception {
		// Never started; it only shows that each call builds its own engine and processor.
		ModelEngine other = Model1EventProcessor.createModelEngine(true);
		ModelEngine engine = startedEngine(true);
		assertNotSame(other, engine);
		assertNotSame(other.getEventProcessor(), engine.getEventProcessor());
		String caller = Thread.currentThread().getName();

		long before = System.currentTimeMillis();
		// The four events must be handed over within 500 ms in total. Their states then come on
		// QueuedHandler in order: 2. Work, 3. Pause, 1. Initialization, s2.
		ScreenEventProvider.startStop();
		ScreenEventProvider.pauseContinue();
		ScreenEventProvider.startStop();
		ScreenEventProvider.close();
		assertTrue("handle returns at once", System.currentTimeMillis() - before < 500);
		// Six root states: the two reached on start in the caller's thread and one per event.
		await(() -> rootStates.size() == 6, "A1 comes to s2");
		assertEquals(Arrays.asList("s1 on " + caller, "1. Initialization on " + caller, "2. Work on QueuedHandler",
			"3. Pause on QueuedHandler", "1. Initialization on QueuedHandler", "s2 on QueuedHandler"), rootStates);
	}

	@Test
	public void strictEngineHandlesAnEventAtOnceInTheCallersThread() throws Exception {
		startedEngine(false);
		// Processed before close() returns, so s2 and the disposed window are checked with no
		// waiting.
		ScreenEventProvider.close();
		String caller = Thread.currentThread().getName();
		assertEquals("s2 on " + caller, rootStates.get(rootStates.size() - 1));
		assertFalse(GUIFrame.getFrame().isDisplayable());
	}

	@Test
	public void objectsManagerGivesTheSameObjectsAndRefusesOtherNames() {
		Model1EventProcessor.ObjectsManager objects = new Model1EventProcessor.ObjectsManager();
		ControlledObjectsManager controlledObjects = objects.getControlledObjectsManager();
		EventProvidersManager eventProviders = objects.getEventProvidersManager();
		assertTrue(controlledObjects.getControlledObject("o1") instanceof Tracklayer);
		assertTrue(controlledObjects.getControlledObject("o2") instanceof Screen);
		assertTrue(eventProviders.getEventProvider("p1") instanceof ScreenEventProvider);
		assertTrue(eventProviders.getEventProvider("p2") instanceof TracklayerEventProvider);
		for (String name : new String[] {"o1", "o2"}) {
			assertSame(controlledObjects.getControlledObject(name), controlledObjects.getControlledObject(name));
		}
		for (String name : new String[] {"p1", "p2"}) {
			assertSame(eventProviders.getEventProvider(name), eventProviders.getEventProvider(name));
		}
		// Names are kept apart by kind: a provider name is refused by the objects side and an
		// object name by the providers side, and null is refused by both with
		// IllegalArgumentException.
		for (String name : new String[] {"o3", "p1", null}) {
			assertThrows(IllegalArgumentException.class, () -> controlledObjects.getControlledObject(name));
		}
		for (String name : new String[] {"p3", "o1", null}) {
			assertThrows(IllegalArgumentException.class, () -> eventProviders.getEventProvider(name));
		}
	}
}
