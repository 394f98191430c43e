/*
 * Gives the state machine its screen actions: switching the frame's buttons between the stopped,
 * running and paused layouts, and repainting the view.
 */
package ru.ifmo.tracklayer.co;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import ru.ifmo.tracklayer.gui.GUIFrame;

public class Screen implements ControlledObject {

	public void z1(StateMachineContext context) {
		GUIFrame.setButtonsStop();
	}
	
	public void z2(StateMachineContext context) {
		GUIFrame.setButtonsRun();
	}
	
	public void z3(StateMachineContext context) {
		GUIFrame.setButtonsPause();
	}
	
	/**
	 * Repaints, then blocks the calling thread for 700 ms, so each machine step stays on screen
	 * before the next begins.
	 */
	public void z4(StateMachineContext context) {
		GUIFrame.getFrame().repaint();
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
		}
	}

}
