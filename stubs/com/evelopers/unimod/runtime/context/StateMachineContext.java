/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime.context;

/**
 * What an event brings along to the machines and controlled objects it reaches.
 */
public interface StateMachineContext {
}
