/*
 * Plain stand-in for the debugger that serves an IDE client which is not here: start() only says
 * so on standard error.
 */
package com.evelopers.unimod.debug.app;

import com.evelopers.unimod.debug.protocol.JavaSpecificMessageCoder;
import com.evelopers.unimod.runtime.ModelEngine;

public class AppDebugger {

	private final int port;
	private final boolean suspend;

	public AppDebugger(int port, boolean suspend, JavaSpecificMessageCoder coder, ModelEngine engine) {
		this.port = port;
		this.suspend = suspend;
	}

	public void start() {
		System.err.println("AppDebugger: no debugger client is served here (port " + port + ", suspend " + suspend + ")");
	}
}
