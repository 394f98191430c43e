/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.SystemException;

public class EventProcessorException extends SystemException {

	private static final long serialVersionUID = 1L;

	public EventProcessorException(String message) {
		super(message);
	}
}
