/*
 * Builds the one application window: a Start/Stop button and a Pause/Continue button above a panel
 * that Tracklayer.drawScreen paints. Button clicks and window closing go to ScreenEventProvider as
 * events and do not act directly. The static setButtons methods, which the screen actions call,
 * relabel and enable the buttons to match the machine's state.
 */
package ru.ifmo.tracklayer.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import ru.ifmo.tracklayer.co.Tracklayer;
import ru.ifmo.tracklayer.ep.ScreenEventProvider;

public class GUIFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private ViewPanel vp = new ViewPanel();
	private JButton startStop = new JButton();
	private JButton pauseContinue = new JButton();
	/**
	 * Created when the class first loads, and it is the only instance getFrame returns.
	 */
	private static GUIFrame frame = new GUIFrame();

	private GUIFrame() {
		// Needed so that processWindowEvent receives window events.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		init();
	}

	/**
	 * Initialize gui frame
	 */
	private void init() {
		this.setSize(new Dimension(800, 250));
		this.setTitle("TrackLayer");
		startStop.setText("Start");
		startStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ScreenEventProvider.startStop();
			}
		});
		pauseContinue.setText("Pause");
		pauseContinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ScreenEventProvider.pauseContinue();
			}
		});
		// Pause stays disabled until setButtonsRun is called.
		pauseContinue.setEnabled(false);
		JPanel header = new JPanel(new BorderLayout());
		header.add(startStop, BorderLayout.WEST);
		header.add(pauseContinue, BorderLayout.EAST);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(header, JSplitPane.TOP);
		splitPane.add(vp, JSplitPane.BOTTOM);
		getContentPane().add(splitPane);
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		int id = e.getID();
		if (id == WindowEvent.WINDOW_CLOSING) {
			ScreenEventProvider.close();
		}
	}

	public static GUIFrame getFrame() {
		return frame;
	}
	
	/**
	 * Stopped layout: Start, with Pause shown but disabled.
	 */
	public static void setButtonsStop() {
		getFrame().startStop.setText("Start");
		getFrame().pauseContinue.setEnabled(false);
		getFrame().pauseContinue.setText("Pause");
	}

	/**
	 * Running layout: Stop, with Pause enabled.
	 */
	public static void setButtonsRun() {
		getFrame().startStop.setText("Stop");
		getFrame().pauseContinue.setEnabled(true);
		getFrame().pauseContinue.setText("Pause");
	}

	/**
	 * Paused layout: Stop, with Continue enabled.
	 */
	public static void setButtonsPause() {
		getFrame().startStop.setText("Stop");
		getFrame().pauseContinue.setEnabled(true);
		getFrame().pauseContinue.setText("Continue");
	}

	private class ViewPanel extends JPanel {
		
		private static final long serialVersionUID = 1L;

		public void paintComponent(Graphics g) {
			// All drawing is done by drawScreen, which uses the clip bounds as the view size, so the
			// clip is set to the whole panel.
			g.setClip(0, 0, getWidth(), getHeight());
			Tracklayer.drawScreen(g);
		}
		
	}
	
}
