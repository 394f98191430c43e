/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

public interface EventProvidersManager {

	void init(ModelEngine engine) throws CommonException;

	void dispose();

	EventProvider getEventProvider(String id);
}
