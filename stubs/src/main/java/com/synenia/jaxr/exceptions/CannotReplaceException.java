/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.infomodel.RegistryObject;

/** The object cannot replace the stored one, since another object still refers to the old state. */
public class CannotReplaceException extends ImportValidationException {
	private final RegistryObject conflictingObject;
	private final RegistryObject referencingObject;

	public CannotReplaceException(RegistryObject object, RegistryObject conflictingObject,
			RegistryObject referencingObject) {
		super(object);
		this.conflictingObject = conflictingObject;
		this.referencingObject = referencingObject;
	}

	public RegistryObject getConflictingObject() {
		return conflictingObject;
	}

	public RegistryObject getReferencingObject() {
		return referencingObject;
	}
}
