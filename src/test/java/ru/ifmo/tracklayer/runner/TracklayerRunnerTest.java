/*
 * Runs TracklayerRunner.main on a thread of its own and drives the program only through the
 * window. Progress is read from the runtime's SimpleLogger records and from the drawn railroad.
 * Each test starts with the window showing. The after method closes the window if main's thread
 * still runs and waits for it to go. A2 prefixes the state lines of machine A2 inside A1's Work
 * state, and tests compare their counts over time to tell working from standing still.
 */
package ru.ifmo.tracklayer.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.tracklayer.Gui.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.ifmo.tracklayer.LogRecorder;
import ru.ifmo.tracklayer.gui.GUIFrame;

/**
 * The jobs of the program as TracklayerRunner starts it, driven through its window.
 */
public class TracklayerRunnerTest {

	/**
	 * Appending a bracketed state name matches lines for that one state only.
	 */
	private static final String A2 = "[A1:2. Work:A2] came to state";

	private LogRecorder log;
	private Thread runner;

	@Before
	public void start() {
		log = new LogRecorder("com.evelopers.unimod.runtime.logger.SimpleLogger");
		// main runs until the program ends, so it gets its own thread and the test thread stays
		// free to click.
		runner = new Thread(() -> TracklayerRunner.main(new String[0]));
		runner.start();
		await(() -> GUIFrame.getFrame().isShowing(), "the window shows");
	}

	@After
	public void closeWindow() throws Exception {
		if (runner.isAlive()) {
			close();
			// Waits at most 15 s for main's thread to end.
			runner.join(15000);
		}
		await(() -> !GUIFrame.getFrame().isDisplayable(), "the window goes away");
		log.close();
	}

	@Test
	public void startShowsTheRailroadWithTheTracklayerAtTheDepot() {
		assertEquals("TrackLayer", GUIFrame.getFrame().getTitle());
		assertEquals("Start", startStop().getText());
		assertEquals("Pause", pauseContinue().getText());
		assertFalse(pauseContinue().isEnabled());
		assertTrue(log.messages().contains("[A1] came to state [1. Initialization]"));

		BufferedImage view = view();
		// Cells 0, 1 and 29 read black, and every cell from 2 to 28 reads white, green or red.
		assertEquals(Color.BLACK, cell(view, 0));
		assertEquals(Color.BLACK, cell(view, 1));
		assertEquals(Color.BLACK, cell(view, 29));
		List<Color> between = Arrays.asList(Color.WHITE, Color.GREEN, Color.RED);
		for (int i = 2; i < 29; i++) {
			assertTrue("cell " + i, between.contains(cell(view, i)));
		}
		assertEquals(1, position(view));
		assertEquals(5, bars(view));
	}

	@Test
	public void startedTracklayerWorksStepByStep() throws Exception {
		click(startStop());
		awaitButtons("Stop", "Pause", true);
		log.await(A2, 5);
		// Only A2's state lines, in logging order.
		List<LogRecord> steps = log.records().stream().filter(r -> r.getMessage().contains(A2)).collect(Collectors.toList());
		assertTrue(steps.get(1).getMessage().endsWith("[1. Initialization]"));
		// The three A2 lines after the Initialization one must span at least 1400 ms, so the steps
		// are paced rather than run back to back.
		assertTrue("a step takes 0.7 s", steps.get(4).getMillis() - steps.get(1).getMillis() >= 1400);
		await(() -> position(view()) > 1, "the tracklayer leaves the depot");
	}

	@Test
	public void pauseStopsTheTracklayerAndContinueGoesOn() throws Exception {
		click(startStop());
		log.await(A2, 3);
		click(pauseContinue());
		awaitText(pauseContinue(), "Continue");
		// Paused, no A2 line comes for 1.5 s. After Continue, two more must come while
		// Initialization still appears only once, so A2 resumed instead of restarting.
		int steps = stepsWhileStandingStill();

		click(pauseContinue());
		awaitText(pauseContinue(), "Pause");
		log.await(A2, steps + 2);
		assertEquals("A2 goes on where it was", 1, log.count(A2 + " [1. Initialization]"));
	}

	@Test
	public void stopEndsTheWorkAndStartBeginsOnANewRailroad() throws Exception {
		click(startStop());
		log.await(A2, 3);
		click(startStop());
		awaitButtons("Start", "Pause", false);
		int steps = stepsWhileStandingStill();

		click(startStop());
		// A second A2 Initialization line marks work starting on the new railroad.
		log.await(A2 + " [1. Initialization]", 2);
		await(() -> log.count(A2) > steps + 2, "the tracklayer works again");
		// A Stop while paused must still reset the buttons to Start, with Pause disabled.
		click(pauseContinue());
		awaitText(pauseContinue(), "Continue");
		click(startStop());
		awaitButtons("Start", "Pause", false);
	}

	@Test
	public void stopBeforeTheFirstStepThenStartLaysOneNewRailroad() throws Exception {
		click(startStop());
		// The second click comes straight after the first. A1 reaching Initialization again shows
		// the stop, and after the restart o1.z6 has run twice, once per railroad.
		click(startStop());
		log.await("[A1] came to state [1. Initialization]", 2);
		awaitButtons("Start", "Pause", false);
		int steps = stepsWhileStandingStill();

		click(startStop());
		log.await(A2, steps + 2);
		assertEquals(2, log.count("runs output action [o1.z6]"));
	}

	/**
	 * The A2 steps logged so far, after checking that no more come for 1.5 s.
	 */
	private int stepsWhileStandingStill() {
		// Any A2 line logged during the 1.5 s fails the assertion.
		int steps = log.count(A2);
		sleep(1500);
		assertEquals(steps, log.count(A2));
		return steps;
	}

	@Test
	public void closingTheWindowEndsTheProgram() throws Exception {
		click(startStop());
		close();
		// main's thread must end within 15 s of the close, with A1 logged reaching s2.
		runner.join(15000);
		assertFalse(runner.isAlive());
		assertTrue(log.messages().contains("[A1] came to final state [s2]"));
		await(() -> !GUIFrame.getFrame().isDisplayable(), "the window goes away");
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("QueuedHandler")),
			"the handler's thread ends");
	}
}
