/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.infomodel.RegistryObject;

/** The object refers to an object that is rejected itself. */
public class InvalidReferenceException extends ImportValidationException {
	private final RegistryObject invalidObject;

	public InvalidReferenceException(RegistryObject object, RegistryObject invalidObject) {
		super(object);
		this.invalidObject = invalidObject;
	}

	public RegistryObject getInvalidObject() {
		return invalidObject;
	}
}
