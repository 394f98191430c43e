/*
 * Tests the Tracklayer controlled object on its own. The setup builds a stand-alone engine whose
 * event manager only records event names, so each zN action can be called directly and the event
 * it fires read with last(). Effects are checked on the railroad drawn through Gui.view, and x1
 * reads the track store. Each test calls z6 first, after which x1 reads 5.
 */
package ru.ifmo.tracklayer.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.tracklayer.Gui.*;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventManager;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import ru.ifmo.tracklayer.runner.Model1EventProcessor;

/**
 * The rules of the tracklayer's actions, read from the events it fires and the railroad it draws.
 */
public class TracklayerTest {

	/**
	 * Event names in the order keeper got them; last() reads the newest and throws while the list
	 * is empty.
	 */
	private final List<String> events = new ArrayList<>();
	private final StateMachineContext context = StateMachineContextImpl.create();
	private Tracklayer tracklayer;

	@Before
	public void joinTheTracklayerToAnEngineThatKeepsItsEvents() throws Exception {
		Model1EventProcessor.ObjectsManager objects = new Model1EventProcessor.ObjectsManager();
		EventManager keeper = new EventManager() {
			public void init(ModelEngine engine) {
			}

			public void handle(Event event, StateMachineContext context) {
				events.add(event.getName());
			}

			public void dispose() {
			}
		};
		ModelEngine engine = ModelEngine.createStandAlone(keeper, new Model1EventProcessor(),
			objects.getControlledObjectsManager(), objects.getEventProvidersManager());
		// The tracklayer is taken from the same objects manager whose provider p2 was given this
		// engine, so the events its actions fire reach keeper.
		objects.getEventProvidersManager().getEventProvider("p2").init(engine);
		tracklayer = (Tracklayer) objects.getControlledObjectsManager().getControlledObject("o1");
	}

	private String last() {
		return events.get(events.size() - 1);
	}

	@Test
	public void theCellAheadDecidesWhereTheTracklayerGoes() {
		// Keyed by the colour of cell 2, the one ahead of the depot at 1: green moves on (e203,
		// position 2), while white fires e201 and red e200 and both leave it at 1.
		Map<Color, String> expected = Map.of(Color.GREEN, "e203", Color.WHITE, "e201", Color.RED, "e200");
		Set<Color> seen = new HashSet<>();
		// Each pass lays a fresh railroad with z6 until all three colours have been ahead, for at
		// most 200 railroads; the final assert fails if a colour never came.
		for (int i = 0; i < 200 && seen.size() < 3; i++) {
			tracklayer.z6(context);
			Color ahead = cell(view(), 2);
			tracklayer.z1(context);
			assertEquals(expected.get(ahead), last());
			assertEquals(Color.GREEN.equals(ahead) ? 2 : 1, position(view()));
			seen.add(ahead);
		}
		assertEquals(3, seen.size());
	}

	@Test
	public void workingTheLineToTheEndAndBackToTheDepotCompletesIt() {
		tracklayer.z6(context);
		assertEquals(5, tracklayer.x1(context));
		int reloads = 0;
		// Moves with z1 until e202. On red (e200), z4 clears the cell ahead to white without using
		// the store. Then, unless the last event is e203, z3 lays the cell green for one unit of
		// store.
		for (tracklayer.z1(context); !last().equals("e202"); tracklayer.z1(context)) {
			int ahead = position(view()) + 1;
			int store = tracklayer.x1(context);
			if (last().equals("e200")) {
				tracklayer.z4(context);
				assertEquals(Color.WHITE, cell(view(), ahead));
				assertEquals(store, tracklayer.x1(context));
			}
			if (!last().equals("e203")) {
				tracklayer.z3(context);
				assertEquals(Color.GREEN, cell(view(), ahead));
				assertEquals(store - 1, tracklayer.x1(context));
			}
			// An empty store sends it back to the depot. There, z5 five times fires e203 with the
			// store at 1 through 5, and a sixth z5 fires e204 and leaves it at 5.
			if (tracklayer.x1(context) == 0) {
				returnToTheDepot();
				for (int loaded = 1; loaded <= 5; loaded++) {
					tracklayer.z5(context);
					assertEquals("e203", last());
					assertEquals(loaded, tracklayer.x1(context));
				}
				tracklayer.z5(context);
				assertEquals("e204", last());
				assertEquals(5, tracklayer.x1(context));
				reloads++;
			}
		}
		assertTrue(reloads > 0);
		// The run ends at cell 28 with cells 2..28 green; complete only turns true once it has
		// returned to the depot.
		assertEquals(28, position(view()));
		for (int i = 2; i < 29; i++) {
			assertEquals("cell " + i, Color.GREEN, cell(view(), i));
		}
		assertFalse(complete(view()));
		returnToTheDepot();
		assertTrue(complete(view()));
	}

	private void returnToTheDepot() {
		// Each z2 above cell 1 steps one cell back with e203; the z2 made at cell 1 fires e202 and
		// stays there.
		for (int position = position(view()); position > 1; position--) {
			tracklayer.z2(context);
			assertEquals("e203", last());
			assertEquals(position - 1, position(view()));
		}
		tracklayer.z2(context);
		assertEquals("e202", last());
		assertEquals(1, position(view()));
	}

	@Test
	public void layingOnAGoodCellTakesNoTrackFromTheStore() {
		tracklayer.z6(context);
		tracklayer.z3(context);
		int store = tracklayer.x1(context);
		// A second z3 on the cell just laid must fire e203 and leave the store as it was.
		tracklayer.z3(context);
		assertEquals("e203", last());
		assertEquals(store, tracklayer.x1(context));
	}
}
