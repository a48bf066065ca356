/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.type;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.assettype.SyneNiaAttribute;
import com.synenia.jaxr.common.WebDAVFolderBasics;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;

/**
 * The description of a type, as its concept of the object-type scheme defines it: each
 * association of the concept of the relationship-attribute type is an attribute, a relationship
 * attribute when it targets the object-type scheme (its target types are the targets of its own
 * associations; it is required when classified as an aggregation using source), else a
 * classification attribute of the taxonomy it targets; the association of the
 * has-consumable-types type gives the consumer registration key, and the repository file of its
 * schema link is its XML schema.
 */
public class TypeDescription implements SyneNiaTypeDescription {
	private static final String SCHEMA_LINK = "uddi:93fb3002-8140-6182-0d1d-b249f51958cd";
	private static final String RELATIONSHIP_ATTRIBUTE = "uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463";
	/** Aggregation using Source, and the old Required that the import turns into it */
	private static final String[] REQUIRED = { "uddi:3dd38fad-4a6a-11e2-85ca-a7d27f2af999", "uddi:2415ac50-d766-11df-8951-ef4836e9c322" };
	private static final String RELATIONSHIP_VALUE = "uddi:7dc955c0-0f80-11dd-9334-d5944079e387";
	private static final String HAS_CONSUMABLE_TYPES = "uddi:d9dfae14-eda1-11e4-9257-9d0e14392e22";

	private final Concept concept;

	public TypeDescription(Concept concept) {
		this.concept = concept;
	}

	/** The associations of the concept of that type. */
	private List<Association> getAssociations(String associationType) throws JAXRException {
		List<Association> found = new ArrayList<Association>();
		for (Object association : concept.getAssociations()) {
			Concept type = ((Association) association).getAssociationType();
			if (type != null && associationType.equals(type.getKey().getId())) {
				found.add((Association) association);
			}
		}
		return found;
	}

	/** The attributes of the type, classification attributes (true) or relationship attributes. */
	public List<Attribute> getAttributes(boolean classification) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		try {
			for (Association association : getAssociations(RELATIONSHIP_ATTRIBUTE)) {
				if (ObjectHandler.OBJECT_TYPES.equals(ObjectHandler.handler(association).getReferenceKey("targetObject")) != classification) {
					attributes.add(new Attribute(association));
				}
			}
		} catch (JAXRException e) {
			throw new IllegalStateException(e);
		}
		return attributes;
	}

	public Collection<SyneNiaClassificationAttribute> getClassificationAttributes() {
		return new ArrayList<SyneNiaClassificationAttribute>(getAttributes(true));
	}

	public Collection<SyneNiaRelationShipAttribute> getRelationShipAttributes() {
		return new ArrayList<SyneNiaRelationShipAttribute>(getAttributes(false));
	}

	public Concept getConcept() {
		return concept;
	}

	/** The key of the type's has-consumable-types association, null when it has none. */
	public String getConsumerRegistrationKey() {
		try {
			List<Association> consumable = getAssociations(HAS_CONSUMABLE_TYPES);
			return consumable.isEmpty() ? null : consumable.get(0).getKey().getId();
		} catch (JAXRException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName() throws JAXRException {
		return concept.getValue();
	}

	/** The repository path of the type's schema: the path of its schema link, null without one. */
	private String getSchemaPath() throws JAXRException {
		for (Object link : concept.getExternalLinks()) {
			if (((SyneNiaRegistryObject) link).isClassifiedWith(SCHEMA_LINK)) {
				return WebDAVFolderBasics.getRelativeWebDAVName(((ExternalLink) link).getExternalURI());
			}
		}
		return null;
	}

	/** The type's XML schema: the repository file of its schema link. */
	public String toXmlForExport() {
		try {
			String path = getSchemaPath();
			if (path == null) {
				throw new IllegalStateException("type " + getName() + " has no schema");
			}
			return Files.readString(Session.of(concept.getLifeCycleManager()).getRegistry().getWebdavFile(path), StandardCharsets.UTF_8);
		} catch (JAXRException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An attribute of a type: an association of its concept. */
	public static class Attribute implements SyneNiaClassificationAttribute, SyneNiaRelationShipAttribute, SyneNiaAttribute {
		private final SyneNiaRegistryObject association;

		Attribute(Association association) {
			this.association = (SyneNiaRegistryObject) association;
		}

		public String getAttributeKey() {
			return get(() -> association.getKey().getId());
		}

		public String getName() {
			return get(() -> association.getName().getValue());
		}

		public ClassificationScheme getTaxonomy() {
			return get(() -> (ClassificationScheme) ((Association) association).getTargetObject());
		}

		public Collection<Concept> getTargetTypes() {
			List<Concept> types = new ArrayList<Concept>();
			for (Object target : get(association::getAssociatedObjects)) {
				if (target instanceof Concept) {
					types.add((Concept) target);
				}
			}
			return types;
		}

		/** The type of the associations that hold the attribute's values on an object. */
		public Concept getAssociationType() {
			return get(() -> (Concept) association.getLifeCycleManager().getRegistryService().getBusinessQueryManager()
					.getRegistryObject(RELATIONSHIP_VALUE));
		}

		public boolean isRequired() {
			return association.isClassifiedWith(REQUIRED[0]) || association.isClassifiedWith(REQUIRED[1]);
		}

		private interface Read<T> {
			T read() throws JAXRException;
		}

		private static <T> T get(Read<T> read) {
			try {
				return read.read();
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
