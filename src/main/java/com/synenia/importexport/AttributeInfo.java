/*
 * Finds the concept types that a relationship attribute may point to. getTargetTypes reads the
 * attributeKey slot from the relationship association and loads the registry object with that key
 * through the query manager taken from the connection. When that object is itself an Association,
 * it collects the Concept targets of its associations. A missing slot or a non-Association object
 * yields an empty collection.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaQueryManager;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

/**
 * Class that determines the target types of relationship attributes.
 */
public class AttributeInfo {

	private SyneNiaQueryManager cqm;

	public AttributeInfo(final JaxrConnection jaxrConnection) {
		this.cqm = (SyneNiaQueryManager) jaxrConnection.getBusinessQueryManager();
	}

	public SyneNiaQueryManager getQm() {
		return this.cqm;
	}

	public Collection<Concept> getTargetTypes(final Association relationShipAssoc) throws JAXRException {
		final Collection<Concept> referencedTargetTypes = new ArrayList<Concept>();
		final Slot slot = getAttributeSlot(relationShipAssoc);
		if (slot != null) {
			final String attributeKey = getAttributeKeyFromSlot(slot);
			if (attributeKey != null) {
				final RegistryObject attribute = this.cqm.getRegistryObject(attributeKey);
				if (attribute instanceof Association) {
					final Collection<Association> relationshipAssociations = attribute.getAssociations();
					for (final Association relationshipAssociation : relationshipAssociations) {
						// Targets that are not Concepts are dropped.
						if (relationshipAssociation.getTargetObject() instanceof Concept) {
							referencedTargetTypes.add((Concept) relationshipAssociation.getTargetObject());
						}
					}
				}
			}
		}
		return referencedTargetTypes;
	}

	protected Slot getAttributeSlot(final RegistryObject regObj) throws JAXRException {
		return regObj.getSlot("{http://namespaces.SyneNia.com/Schema}attributeKey");
	}

	/**
	 * Returns an empty string, not null, for a missing or empty slot, and otherwise the first
	 * value.
	 */
	protected String getAttributeKeyFromSlot(final Slot slot) throws JAXRException {
		if ((slot == null) || slot.getValues().isEmpty()) {
			return "";
		} else {
			return (String) slot.getValues().iterator().next();
		}
	}

}
