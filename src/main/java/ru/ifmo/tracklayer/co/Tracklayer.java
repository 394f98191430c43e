/*
 * Simulates a tracklayer on a 30-cell railroad, and each action reports its outcome as an event so
 * the state machine can choose the next step. Actions move forward or back, lay or remove the
 * piece ahead, restock the store, or reset the railroad. The railroad, position and store count
 * are static, so the static drawScreen can render them from the paint thread with no instance.
 * drawScreen draws nothing until the constructor has built and filled the railroad.
 */
package ru.ifmo.tracklayer.co;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import ru.ifmo.tracklayer.ep.TracklayerEventProvider;

public class Tracklayer implements ControlledObject {

	/**
	 * Cell codes held in railroad. Init draws only the first three at random; it places depot and
	 * end cells itself.
	 */
	private static final int NO_TRACK = 0;
	private static final int GOOD_TRACK = 1;
	private static final int BAD_TRACK = 2;
	private static final int END_OF_TRACK = 3;
	private static final int DEPOT = 4;
	
	private static int[] railroad;
	private static int position;
	private int storeCapacity;
	private static int tracksInStore;
	
	/**
	 * Set once the constructor has filled the railroad; until then drawScreen returns at once.
	 */
	private static boolean inited = false;

	private static final int trackSize = 50;
	
	public Tracklayer() {
		railroad = new int[30];
		Init();
		inited = true;
	}

	public void Init() {
		for(int i = 0; i < railroad.length; i++) {
			// Math.random() * 3 falls in [0, 3), so the cast gives 0, 1 or 2: no track, good track
			// or bad track.
			railroad[i] = (int) (Math.random() * 3);
		}
		railroad[0] = DEPOT;
		railroad[1] = DEPOT;
		railroad[railroad.length - 1] = END_OF_TRACK;
		// The tracklayer starts on the second depot cell; z2 never moves it below this.
		position = 1;
		tracksInStore = 5;
		storeCapacity = 5;
	}

	public int x1(StateMachineContext context) {
		return tracksInStore;
	}

	public void z1(StateMachineContext context) {
		// Moves only onto good track; otherwise the event tells the machine what lies ahead, so it
		// can remove, lay or stop.
		if(railroad[position + 1] == GOOD_TRACK) {
			position++;
			TracklayerEventProvider.operationComplete();
		}
		else {
			switch(railroad[position + 1]) {
				case NO_TRACK:
					TracklayerEventProvider.noneFound();
					break;
				case BAD_TRACK:
					TracklayerEventProvider.badFound();
					break;
				case END_OF_TRACK:
					TracklayerEventProvider.endFound();
			}
		}
	}

	public void z2(StateMachineContext context) {
		if(position > 1) {	// first two cells is Depot
			position--;
			TracklayerEventProvider.operationComplete();
		}
		else
			TracklayerEventProvider.endFound();
	}

	public void z3(StateMachineContext context) {
		// Laying over good track costs nothing. Any other code is overwritten and one piece leaves
		// the store, and completion is reported either way.
		if(railroad[position + 1] != GOOD_TRACK) {
			tracksInStore--;
			railroad[position + 1] = GOOD_TRACK;
		}
		TracklayerEventProvider.operationComplete();
	}

	public void z4(StateMachineContext context) {
		// Clears the cell ahead whatever it held, so a bad piece can then be replaced by z3.
		railroad[position + 1] = NO_TRACK;
		TracklayerEventProvider.operationComplete();
	}

	public void z5(StateMachineContext context) {
		// With capacity 5, a store of 3 becomes 4 and reports completion, while a store of 5
		// reports storeIsFull.
		if(tracksInStore < storeCapacity) {
			tracksInStore++;
			TracklayerEventProvider.operationComplete();
		}
		else
			TracklayerEventProvider.storeIsFull();
	}

	public void z6(StateMachineContext context) {
		// Builds a new random railroad and refills the store to 5 at position 1.
		Init();
		TracklayerEventProvider.operationComplete();
	}

	/**
	 * Fills one cell-sized square in the code's color. End cells also get a 16-px post above them,
	 * and depot cells get a mast two cells tall with a bar on top.
	 */
	private static void drawTrack(int type, int x, int y, Graphics g) {
		switch(type) {
			case NO_TRACK:
				g.setColor(Color.WHITE);
				break;
			case GOOD_TRACK:
				g.setColor(Color.GREEN);
				break;
			case BAD_TRACK:
				g.setColor(Color.RED);
				break;
			case END_OF_TRACK:
			case DEPOT:
				g.setColor(Color.BLACK);
				break;
			default:
				break;
		}
		g.fillRect(x, y, trackSize, trackSize);
		if(type == END_OF_TRACK)
			g.fillRect(x, y - trackSize, 16, trackSize);
		if(type == DEPOT) {
			g.fillRect(x + 16, y - trackSize * 2, 16, trackSize * 2);
			g.fillRect(x, y - trackSize * 2 - 16, trackSize, 16);
		}
	}
	
	/**
	 * Draws the machine one cell above the rail at x, with a half-height block behind it. One 6-px
	 * bar per stored piece is stacked upward, offset by i * 50 / 6 px: 0, 8, 16, 25, 33 for five
	 * pieces.
	 */
	private static void drawTracklayer(int x, int y, Graphics g) {
		g.setColor(Color.BLUE);
		g.fillRect(x, y, trackSize, trackSize);
		g.fillRect(x - trackSize, y + trackSize / 2, trackSize, trackSize / 2);
		g.setColor(Color.DARK_GRAY);
		for(int i = 0; i < tracksInStore; i++)
			g.fillRect(x - trackSize, y + trackSize / 2 - 6 - i * trackSize / 6, 41, 6);
	}

	public static void drawScreen(Graphics g) {
		if(!inited)
			return;
	    Rectangle r = g.getClipBounds();

	    // calculate range of cells that we should draw
	    int offset, firstCell, lastCell;	// offset in pixels, cell bounds in cells
	    // The view stays at the left edge until the tracklayer reaches mid-screen; after that the
	    // offset keeps it centred. For a width of 800 at position 10: 500 >= 400, so offset =
	    // -100, cells 1..19 are drawn, and cell 10 lands at x = 400.
	    if(position * trackSize < r.width / 2) {
	    	offset = 0;
	    	firstCell = 0;
	    	lastCell = r.width / trackSize + 1;
	    }
	    else {
	    	offset = -(position * trackSize - r.width / 2);
	    	firstCell = -(r.width / 2 / trackSize) + position - 1;
	    	lastCell = r.width / 2 / trackSize + position + 1;
	    }
	    // now check out of bounds
	    firstCell = Math.max(firstCell, 0);
	    // Clamps the range so that cells past either end of the railroad are never read.
	    lastCell = Math.min(lastCell, railroad.length - 1);
		
		// tracklayer
	    drawTracklayer(offset + position * trackSize, r.height - trackSize - trackSize, g);
	    // draw railway and signs near it
		for(int i = firstCell; i <= lastCell; i++) {
			drawTrack(railroad[i], offset + i * trackSize, r.height - trackSize, g);
			// Labels every fourth cell with its index.
			if(i % 4 == 0) {
				g.setColor(Color.BLACK);
				g.drawString(Integer.toString(i), offset + i * trackSize + trackSize / 3, r.height - trackSize / 2);
			}
		}

		// The run counts as complete only when no cell is empty or bad and the tracklayer is back
		// on a depot cell.
		boolean complete = true;
		for(int i = 0; i < railroad.length; i++) {
			if((railroad[i] == BAD_TRACK) || (railroad[i] == NO_TRACK)) {
				complete = false;
				break;
			}
		}
		
		if(complete && position <= 1)
			g.drawString("Complete", 150, 50);
		
	}
	
}
