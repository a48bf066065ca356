/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.infomodel.RegistryObject;

/** The stored object was modified after the archive's copy was exported. */
public class ConflictingStateException extends ImportValidationException {
	public ConflictingStateException(RegistryObject object) {
		super(object);
	}
}
