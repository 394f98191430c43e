/*
 * Stand-in for the state-machine runtime that no registry serves: only what this project calls.
 */
package com.evelopers.unimod.runtime.context;

/**
 * A value that an event carries; no event of this project carries one yet.
 */
public class Parameter {
}
