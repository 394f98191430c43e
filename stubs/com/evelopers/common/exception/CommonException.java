/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.common.exception;

public class CommonException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommonException(String message) {
		super(message);
	}

	public CommonException(Throwable cause) {
		super(cause);
	}
}
