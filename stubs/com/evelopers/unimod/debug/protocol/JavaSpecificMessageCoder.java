/*
 * Plain stand-in for the coder of a debugger protocol, whose IDE client is not here.
 */
package com.evelopers.unimod.debug.protocol;

public class JavaSpecificMessageCoder {
}
