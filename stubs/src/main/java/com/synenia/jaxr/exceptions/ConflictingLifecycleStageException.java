/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.infomodel.RegistryObject;

/** The object's lifecycle state does not fit the target registry's lifecycle stage. */
public class ConflictingLifecycleStageException extends ImportValidationException {
	public ConflictingLifecycleStageException(RegistryObject object) {
		super(object);
	}
}
