/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.RegistryException;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * A reason why the import validator did not accept an object; the validator hands these out in
 * the exception collection of its BulkResponse.
 */
public class ImportValidationException extends RegistryException {
	private final RegistryObject object;

	public ImportValidationException(RegistryObject object) {
		this.object = object;
	}

	public RegistryObject getObject() {
		return object;
	}
}
