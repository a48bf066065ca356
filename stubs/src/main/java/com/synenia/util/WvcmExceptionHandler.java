/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.util;

import javax.wvcm.ControllableResource;
import javax.wvcm.WvcmException;

/** The reason of a failed WebDAV call on a resource. */
public class WvcmExceptionHandler {
	/** The exception to throw for the failure: the stand-in's WebDAV exceptions name their resource already. */
	public static WvcmException wvcmException(WvcmException exception, ControllableResource resource) {
		return exception;
	}
}
