/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime;

/**
 * An object whose zN actions and xN inputs the machines call.
 */
public interface ControlledObject {
}
