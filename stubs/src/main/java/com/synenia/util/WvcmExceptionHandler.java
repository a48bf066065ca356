/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.util;

import javax.wvcm.ControllableResource;
import javax.wvcm.WvcmException;

public class WvcmExceptionHandler {
	public static WvcmException wvcmException(WvcmException exception, ControllableResource resource) {
		throw new UnsupportedOperationException("WvcmExceptionHandler.wvcmException");
	}
}
