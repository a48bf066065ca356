/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Slot;

/**
 * The description of a type: its concept of the object-type scheme. The stand-in's types carry
 * no classification attributes; their relationship attributes are the keys in the concept's
 * slot "relationShipAttributes", each held on an object as associations of the type
 * RELATIONSHIP to its values (see ObjectHandler).
 */
public class TypeDescription implements SyneNiaTypeDescription {
	private static final String RELATIONSHIP = "uddi:7dc955c0-0f80-11dd-9334-d5944079e387";
	private final Concept concept;

	public TypeDescription(Concept concept) {
		this.concept = concept;
	}

	public Collection<SyneNiaClassificationAttribute> getClassificationAttributes() {
		return new ArrayList<SyneNiaClassificationAttribute>();
	}

	@SuppressWarnings("unchecked")
	public Collection<SyneNiaRelationShipAttribute> getRelationShipAttributes() throws JAXRException {
		Collection<SyneNiaRelationShipAttribute> attributes = new ArrayList<SyneNiaRelationShipAttribute>();
		Slot slot = concept.getSlot("relationShipAttributes");
		Concept type = (Concept) concept.getLifeCycleManager().getRegistryService().getBusinessQueryManager().getRegistryObject(RELATIONSHIP);
		for (String key : slot == null ? List.<String>of() : (Collection<String>) slot.getValues()) {
			attributes.add(new SyneNiaRelationShipAttribute() {
				public Collection<Concept> getTargetTypes() {
					return new ArrayList<Concept>();
				}

				public Concept getAssociationType() {
					return type;
				}

				public String getAttributeKey() {
					return key;
				}

				public boolean isRequired() {
					return false;
				}
			});
		}
		return attributes;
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
