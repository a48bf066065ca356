/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.lcmapi;

public class LCMException extends Exception {
	public LCMException(String message, Throwable cause) {
		super(message, cause);
	}
}
