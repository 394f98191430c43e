/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.common.exception;

public class SystemException extends CommonException {

	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	public SystemException(Throwable cause) {
		super(cause);
	}

	/**
	 * The messages of this exception and of each cause below it, joined by "; caused by: ".
	 */
	public String getChainedMessage() {
		StringBuilder message = new StringBuilder(String.valueOf(getMessage()));
		for (Throwable cause = getCause(); cause != null; cause = cause.getCause()) {
			message.append("; caused by: ").append(cause);
		}
		return message.toString();
	}

	/**
	 * The innermost cause, or this exception where it has none.
	 */
	public Throwable getRootException() {
		Throwable root = this;
		while (root.getCause() != null) {
			root = root.getCause();
		}
		return root;
	}
}
