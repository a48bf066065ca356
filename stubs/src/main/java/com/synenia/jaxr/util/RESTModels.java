/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.util;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * The REST models. A REST or XML service's resources are objects of their own (registry entries
 * with the slot "path") that the service is associated with. In the first model a resource holds
 * its HTTP methods in the slot "methods"; in the enhanced REST 2.0 model (the service's slot
 * EnhancedREST2.0Model) each method is an object of its own (a registry entry with the slot
 * "httpMethod") that its resource is associated with. The REST 3.0 model (slot
 * EnhancedREST3.0Model) stores nothing more.
 */
public final class RESTModels implements REST20Migrator {
	private static final String RELATED_OBJECTS = "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8";

	private final Session session;

	public RESTModels(Session session) {
		this.session = session;
	}

	/** The 3.0 migration: the service is marked. */
	public static REST30Migrator rest30() {
		return service -> {
			try {
				mark(service, "EnhancedREST3.0Model");
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
			return List.of(service);
		};
	}

	private static void mark(Service service, String model) throws JAXRException {
		service.addSlot(Session.of(service.getLifeCycleManager()).createSlot(model, "true", "xs:boolean"));
	}

	/** The service, marked, and a resource in the 2.0 model, with its methods, for each of the first model. */
	public Collection<RegistryObject> getMigratedObjects(Service service) {
		List<RegistryObject> migrated = new ArrayList<RegistryObject>(List.of(service));
		try {
			for (RegistryObject resource : getResourcesWithMethodSlot(service)) {
				RegistryObject copy = entry(service, resource.getName().getValue(), "path", resource.getSlot("path").getValues());
				copy.addSlot(resource.getSlot("methods"));
				migrated.add(copy);
				migrated.addAll(toMethodObjects(copy));
			}
			mark(service, "EnhancedREST2.0Model");
		} catch (JAXRException e) {
			throw new IllegalStateException(e);
		}
		return migrated;
	}

	/** The resources of the first model. */
	public Collection<Key> getObsoleteResourceObjects(Service service) {
		List<Key> keys = new ArrayList<Key>();
		try {
			for (RegistryObject resource : getResourcesWithMethodSlot(service)) {
				keys.add(resource.getKey());
			}
		} catch (JAXRException e) {
			throw new IllegalStateException(e);
		}
		return keys;
	}

	/** The 2.0 resources that still hold methods in a slot, with their new method objects. */
	public Collection<RegistryObject> migrateREST20Methods(Collection<SyneNiaRegistryObject> services) {
		List<RegistryObject> migrated = new ArrayList<RegistryObject>();
		try {
			for (SyneNiaRegistryObject service : services) {
				for (RegistryObject resource : getResourcesWithMethodSlot(service)) {
					migrated.add(resource);
					migrated.addAll(toMethodObjects(resource));
				}
			}
		} catch (JAXRException e) {
			throw new IllegalStateException(e);
		}
		return migrated;
	}

	private static List<RegistryObject> getResourcesWithMethodSlot(RegistryObject service) throws JAXRException {
		List<RegistryObject> resources = new ArrayList<RegistryObject>();
		for (Object target : ((SyneNiaRegistryObject) service).getAssociatedObjects()) {
			if (target != null && ((RegistryObject) target).getSlot("path") != null && ((RegistryObject) target).getSlot("methods") != null) {
				resources.add((RegistryObject) target);
			}
		}
		return resources;
	}

	/** A method object for each value of the resource's slot "methods", which goes. */
	private List<RegistryObject> toMethodObjects(RegistryObject resource) throws JAXRException {
		List<RegistryObject> methods = new ArrayList<RegistryObject>();
		for (Object method : resource.getSlot("methods").getValues()) {
			methods.add(entry(resource, (String) method, "httpMethod", List.of(method)));
		}
		resource.removeSlot("methods");
		return methods;
	}

	/** A new registry entry of the owner's organization and owner, associated from it. */
	private RegistryObject entry(RegistryObject from, String name, String slot, Collection<?> values) throws JAXRException {
		RegistryObject entry = (RegistryObject) ObjectHandler.create(session, "registryEntry");
		entry.setName(session.createInternationalString(name));
		for (String reference : new String[] { "submittingOrganization", "owner" }) {
			ObjectHandler.handler(entry).set(reference, ObjectHandler.handler(from).getReferenceKey(reference));
		}
		entry.addSlot(session.createSlot(slot, values, "xs:string"));
		from.addAssociation(session.createAssociation(entry, (Concept) session.getRegistryObject(RELATED_OBJECTS)));
		session.putObject(ObjectHandler.handler(entry).getId(), entry);
		return entry;
	}
}
