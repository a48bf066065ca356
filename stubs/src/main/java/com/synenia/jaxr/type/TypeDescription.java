/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.type;

import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;

/**
 * The description of a type: its concept of the object-type scheme. The stand-in's types carry
 * no attribute definitions, so they have no classification or relationship attributes.
 */
public class TypeDescription implements SyneNiaTypeDescription {
	private final Concept concept;

	public TypeDescription(Concept concept) {
		this.concept = concept;
	}

	public Collection<SyneNiaClassificationAttribute> getClassificationAttributes() {
		return new ArrayList<SyneNiaClassificationAttribute>();
	}

	public Collection<SyneNiaRelationShipAttribute> getRelationShipAttributes() {
		return new ArrayList<SyneNiaRelationShipAttribute>();
	}

	public Concept getConcept() {
		return concept;
	}

	public String getConsumerRegistrationKey() {
		throw new UnsupportedOperationException("SyneNiaTypeDescription.getConsumerRegistrationKey");
	}

	public String getName() throws JAXRException {
		return concept.getValue();
	}

	public String toXmlForExport() {
		throw new UnsupportedOperationException("SyneNiaTypeDescription.toXmlForExport");
	}
}
