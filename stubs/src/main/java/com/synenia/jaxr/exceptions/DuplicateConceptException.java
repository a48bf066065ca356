/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.exceptions;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;

/** A save met a concept whose value is already taken in its classification scheme. */
public class DuplicateConceptException extends JAXRException {
	private final Concept concept;

	public DuplicateConceptException(String message, Concept concept) {
		super(message);
		this.concept = concept;
	}

	public Concept getConcept() {
		return concept;
	}
}
