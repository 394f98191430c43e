/*
 * Collects every record published to one java.util.logging logger so tests can count and wait for
 * message text. The constructor attaches the recorder and close() detaches it, so each instance
 * must be closed to stop recording. publish and the readers synchronize on the recorder, since
 * records arrive from the engine's threads while the test thread reads.
 */
package ru.ifmo.tracklayer;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Keeps the records that a java.util.logging logger (behind commons-logging) gets.
 */
public class LogRecorder extends Handler {

	private final Logger logger;
	private final List<LogRecord> records = new ArrayList<>();

	public LogRecorder(String loggerName) {
		logger = Logger.getLogger(loggerName);
		logger.addHandler(this);
	}

	public synchronized void publish(LogRecord record) {
		records.add(record);
	}

	public synchronized List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (LogRecord record : records) {
			messages.add(record.getMessage());
		}
		return messages;
	}

	public synchronized List<LogRecord> records() {
		// A copy, so callers can stream it while publish keeps adding.
		return new ArrayList<>(records);
	}

	public int count(String text) {
		int count = 0;
		for (String message : messages()) {
			// Counts matching messages, so one message containing text twice counts once.
			if (message.contains(text)) {
				count++;
			}
		}
		return count;
	}

	public void await(String text) {
		await(text, 1);
	}

	/**
	 * Waits up to 15 s until at least n messages contain text.
	 */
	public void await(String text, int n) {
		for (long end = System.currentTimeMillis() + 15000; count(text) < n; ) {
			if (System.currentTimeMillis() > end) {
				fail("no " + n + " log lines with [" + text + "] in " + messages());
			}
			Gui.sleep(20);
		}
	}

	public void flush() {
	}

	public void close() {
		logger.removeHandler(this);
	}
}
