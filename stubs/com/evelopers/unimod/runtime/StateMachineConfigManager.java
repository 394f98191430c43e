/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

/**
 * Keeps the config of a machine between events; null where the machine has none yet.
 */
public interface StateMachineConfigManager {

	StateMachineConfig getConfig(StateMachinePath path);

	void storeConfig(StateMachinePath path, StateMachineConfig config);
}
