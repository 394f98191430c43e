/*
 * Drives and reads the program's window for the tests. It finds the two buttons by walking the
 * frame's components, and it clicks them or sends the close event on the Swing event thread. It
 * renders the railroad into an offscreen image whose single pixels are sampled to read cells, the
 * tracklayer's position, its bars and a completion mark. Polling helpers wait up to 15 s for a
 * condition, so tests can follow work done on other threads without fixed delays. The reading
 * methods take an image from view(), and bars relies on position finding the tracklayer.
 */
package ru.ifmo.tracklayer;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import ru.ifmo.tracklayer.co.Tracklayer;
import ru.ifmo.tracklayer.gui.GUIFrame;

/**
 * Uses the window as a user does: its two buttons, its close box, and what it draws.
 */
public class Gui {

	/**
	 * Size of the offscreen view; cell, position and bars sample rows measured up from the bottom
	 * edge, so HEIGHT fixes their y.
	 */
	public static final int WIDTH = 3200;
	public static final int HEIGHT = 250;

	public static JButton startStop() {
		// Buttons come in depth-first component order; the first found is taken as Start/Stop and
		// the second as Pause/Continue, so reordering the frame's buttons swaps what these return.
		return buttons(GUIFrame.getFrame().getContentPane(), new ArrayList<>()).get(0);
	}

	public static JButton pauseContinue() {
		return buttons(GUIFrame.getFrame().getContentPane(), new ArrayList<>()).get(1);
	}

	/**
	 * Appends into found and returns that same list; a JButton is never searched inside, because
	 * only non-button containers are descended into.
	 */
	private static List<JButton> buttons(Container container, List<JButton> found) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton) {
				found.add((JButton) component);
			}
			else if (component instanceof Container) {
				buttons((Container) component, found);
			}
		}
		return found;
	}

	public static void click(JButton button) throws Exception {
		// invokeAndWait returns once the click's listeners have run on the event thread; work they
		// hand to other threads may still be pending, hence the await helpers.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	public static void close() throws Exception {
		// WINDOW_CLOSING goes through the frame's window listeners just as the close box would.
		SwingUtilities.invokeAndWait(() -> GUIFrame.getFrame().dispatchEvent(
			new WindowEvent(GUIFrame.getFrame(), WindowEvent.WINDOW_CLOSING)));
	}

	/**
	 * The railroad as Tracklayer.drawScreen draws it on a view wide enough for all 30 cells.
	 */
	public static BufferedImage view() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setClip(0, 0, WIDTH, HEIGHT);
		Tracklayer.drawScreen(g);
		g.dispose();
		return image;
	}

	public static Color cell(BufferedImage view, int i) {
		// One pixel per cell, at x = i*50+5 and y = 250-45 = 205; for example, cell 2 is read at
		// (105, 205).
		return new Color(view.getRGB(i * 50 + 5, HEIGHT - 45));
	}

	public static int position(BufferedImage view) {
		for (int i = 0; i < 30; i++) {
			// A blue pixel at x = i*50+45, y = 160 marks the tracklayer; the lowest such cell
			// wins, and -1 means none of the 30 showed blue.
			if (Color.BLUE.equals(new Color(view.getRGB(i * 50 + 45, HEIGHT - 90)))) {
				return i;
			}
		}
		return -1;
	}

	public static int bars(BufferedImage view) {
		int bars = 0;
		// Counts dark gray pixels stacked upward from y = 172 in steps of bars*50/6, which gives
		// offsets 0, 8, 16, 25 and 33. The column is x = position*50-45, for example 5 at position
		// 1. The loop stops at 8 and calls position again on each pass.
		while (bars < 8 && Color.DARK_GRAY.equals(new Color(view.getRGB(position(view) * 50 - 45, HEIGHT - 78 - bars * 50 / 6)))) {
			bars++;
		}
		return bars;
	}

	public static boolean complete(BufferedImage view) {
		// Scans x 150..199, y 38..51 and reports true on the first non-white pixel; the view
		// starts all white, so anything drawn there counts.
		for (int x = 150; x < 200; x++) {
			for (int y = 38; y < 52; y++) {
				if (!Color.WHITE.equals(new Color(view.getRGB(x, y)))) {
					return true;
				}
			}
		}
		return false;
	}

	public static void await(BooleanSupplier condition, String what) {
		// The condition is checked before the deadline, so one already true returns at once;
		// otherwise it polls every 20 ms and the assertion fails with what after 15 s.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); sleep(20)) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
		}
	}

	public static void awaitText(JButton button, String text) {
		await(() -> button.getText().equals(text), "the button reads " + text);
	}

	/**
	 * Waits until the buttons read as given, with Pause enabled or not: the handler's thread sets them one by one.
	 */
	public static void awaitButtons(String start, String pause, boolean pauseEnabled) {
		// The buttons are looked up afresh on each poll.
		await(() -> startStop().getText().equals(start) && pauseContinue().getText().equals(pause)
			&& pauseContinue().isEnabled() == pauseEnabled, "the buttons read " + start + " and " + pause);
	}

	public static void sleep(long millis) {
		try {
			// Interruption becomes unchecked so callers, including await's loop, need no throws
			// clause.
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
