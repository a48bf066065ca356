/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.infomodel.RegistryObject;

/** The object refers to a key that is neither in the import nor in the registry. */
public class DanglingReferenceException extends ImportValidationException {
	private final String context;
	private final String reference;

	public DanglingReferenceException(RegistryObject object, String context, String reference) {
		super(object);
		this.context = context;
		this.reference = reference;
	}

	public String getContext() {
		return context;
	}

	public String getReference() {
		return reference;
	}
}
