/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime.config;

import com.evelopers.unimod.runtime.StateMachineConfig;
import com.evelopers.unimod.runtime.StateMachineConfigManager;
import com.evelopers.unimod.runtime.StateMachinePath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one config for each path, so a machine nested under two states has one in each.
 */
public class DistinguishConfigManager implements StateMachineConfigManager {

	private final Map<String, StateMachineConfig> configs = new ConcurrentHashMap<>();

	public StateMachineConfig getConfig(StateMachinePath path) {
		return configs.get(path.toString());
	}

	public void storeConfig(StateMachinePath path, StateMachineConfig config) {
		configs.put(path.toString(), config);
	}
}
