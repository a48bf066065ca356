/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.synenia.jaxr.exceptions.CannotReplaceException;
import com.synenia.jaxr.exceptions.ConflictingStateException;
import com.synenia.jaxr.exceptions.DanglingReferenceException;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.lcm.LCMFactoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Imports objects from their XML form and sorts them against the registry at validate(): new
 * keys are created, stored ones ignored or, with replace on, replacing. A reference that is
 * neither imported nor stored is dangling; a stored object newer than the imported copy is in
 * conflict (unless the validator does not check dates); an object cannot replace the stored one when one of its parts has the key of a part
 * of another stored object. The imported objects with new keys are the session's instances of their keys.
 */
public class ImportValidator implements SyneNiaImportValidator {
	/** The references that must resolve, named as the exceptions' context. */
	private static final String[] REFERENCES = { "submittingOrganization", "providingOrganization", "objectType", "parent",
			"concept", "associationType", "targetObject", "specificationObject", "externalLinks" };

	private final Session session;
	private final boolean replace;
	private final boolean checkDates;
	private final Map<String, RegistryObject> imported = new LinkedHashMap<String, RegistryObject>();
	/** the lifecycle states of the imported objects by their keys */
	private final Map<String, List<String>> states = new HashMap<String, List<String>>();
	private final List<RegistryObject> ignored = new ArrayList<RegistryObject>();
	private final List<RegistryObject> replacing = new ArrayList<RegistryObject>();
	private final List<RegistryObject> replacingOldState = new ArrayList<RegistryObject>();
	private SyneNiaConflictListener listener;
	private boolean keepOwner;
	private boolean keepPersistentOwner;

	ImportValidator(Session session, boolean replace, boolean checkDates) {
		this.session = session;
		this.replace = replace;
		this.checkDates = checkDates;
	}

	public void importObject(String xml) throws JAXRException {
		add(xml);
	}

	private String add(String xml) throws JAXRException {
		RegistryObject object = (RegistryObject) session.read(xml);
		String key = object.getKey().getId();
		removeImportedObject(key);
		imported.put(key, object);
		if (!session.getRegistry().exists(key)) {
			session.putObject(key, object);
		}
		return key;
	}

	/** The node URLs name the object's lifecycle states; validate() puts it into those the registry or import has. */
	public void importObject(String xml, String urlPrefix, List lcnList) throws JAXRException {
		List<String> keys = new ArrayList<String>();
		for (Object node : lcnList) {
			keys.add(LCMFactoryImpl.getStateKey((String) node));
		}
		states.put(add(xml), keys);
	}

	public RegistryObject getImportedObject(String key) {
		return imported.get(key);
	}

	public void removeImportedObject(String key) {
		RegistryObject object = imported.remove(key);
		if (object != null) {
			session.removeObject(key, object);
		}
	}

	public void setConflictListener(SyneNiaConflictListener listener) {
		this.listener = listener;
	}

	/** Groups are imported like any other object. */
	public void setImportGroups(boolean b) {
	}

	/** The owners of the imported objects are kept, so they must be in the import or the registry. */
	public void setKeepOwner() {
		keepOwner = true;
	}

	/** A replacing object keeps the owner of the stored object. */
	public void setKeepPersistentOwner(boolean b) {
		keepPersistentOwner = b;
	}

	public BulkResponse validate() throws JAXRException {
		List<RegistryObject> created = new ArrayList<RegistryObject>();
		List<Object> exceptions = new ArrayList<Object>();
		Map<String, RegistryObject> storedParts = null;
		ignored.clear();
		replacing.clear();
		replacingOldState.clear();
		for (RegistryObject object : new ArrayList<RegistryObject>(imported.values())) {
			ObjectHandler handler = ObjectHandler.handler(object);
			if (handler.isIgnoredForImport()) {
				continue;
			}
			String key = object.getKey().getId();
			for (String state : states.getOrDefault(key, List.of())) {
				if (imported.containsKey(state) || session.getRegistryObject(state) != null) {
					LCMFactoryImpl.addState(session, object, state);
				}
			}
			RegistryObject stored = session.readStored(key);
			boolean replaced = stored != null && replace && (listener == null || listener.isReplace(object));
			setOrganization(object, stored, replaced);
			if (replaced && keepPersistentOwner) {
				handler.set("owner", ObjectHandler.handler(stored).get("owner"));
			}
			int dangling = exceptions.size();
			addDangling(object, handler, exceptions);
			for (Object part : handler.getParts()) {
				addDangling(object, ObjectHandler.handler(part), exceptions);
			}
			if (exceptions.size() > dangling) {
				continue;
			}
			if (replaced && storedParts == null) {
				storedParts = getStoredParts();
			}
			Object part = replaced ? getPartOfOther(object, storedParts) : null;
			if (stored == null) {
				created.add(object);
			} else if (!replaced) {
				ignored.add(object);
			} else if (checkDates && isNewer(stored, object)) {
				exceptions.add(new ConflictingStateException(object));
			} else if (part != null) {
				exceptions.add(new CannotReplaceException(object, (RegistryObject) part, storedParts.get(ObjectHandler.handler(part).getId())));
			} else {
				replacing.add(object);
				replacingOldState.add(stored);
			}
		}
		return new BulkResponseImpl(created, exceptions);
	}

	/** The organization the conflict listener gives; a replacing object keeps the stored one unless forced. */
	private void setOrganization(RegistryObject object, RegistryObject stored, boolean replaced) throws JAXRException {
		if (listener == null || object instanceof AuditableEvent) {
			return;
		}
		ObjectHandler handler = ObjectHandler.handler(object);
		if (replaced && !listener.isNewOrganizationForced()) {
			handler.set("submittingOrganization", ObjectHandler.handler(stored).get("submittingOrganization"));
			return;
		}
		Organization organization = listener.getEffectiveOrganization(object, handler.getReferenceKey("submittingOrganization"));
		if (organization != null) {
			handler.set("submittingOrganization", organization.getKey().getId());
		}
	}

	private void addDangling(RegistryObject object, ObjectHandler part, List<Object> exceptions) throws JAXRException {
		List<String> references = new ArrayList<String>(List.of(REFERENCES));
		if (keepOwner) {
			references.add("owner");
		}
		for (String reference : references) {
			for (String key : part.getReferenceKeys(reference)) {
				if (!imported.containsKey(key) && session.getRegistryObject(key) == null) {
					exceptions.add(new DanglingReferenceException(object, reference, key));
				}
			}
		}
	}

	/** The parts of the stored objects by their keys, each with the object that holds it. */
	private Map<String, RegistryObject> getStoredParts() throws JAXRException {
		Map<String, RegistryObject> parts = new HashMap<String, RegistryObject>();
		for (String key : session.getRegistry().keys()) {
			RegistryObject stored = session.readStored(key);
			for (Object part : ObjectHandler.handler(stored).getParts()) {
				if (ObjectHandler.handler(part).getId() != null) {
					parts.put(ObjectHandler.handler(part).getId(), stored);
				}
			}
		}
		return parts;
	}

	/** A part of the object whose key a part of another stored object has, null when there is none. */
	private static Object getPartOfOther(RegistryObject object, Map<String, RegistryObject> storedParts) {
		for (Object part : ObjectHandler.handler(object).getParts()) {
			RegistryObject holder = storedParts.get(ObjectHandler.handler(part).getId());
			if (holder != null && !holder.equals(object)) {
				return part;
			}
		}
		return null;
	}

	private static boolean isNewer(RegistryObject stored, RegistryObject object) throws JAXRException {
		Date storedDate = ((SyneNiaRegistryObject) stored).getLastModificationDate();
		Date importedDate = ((SyneNiaRegistryObject) object).getLastModificationDate();
		return storedDate != null && importedDate != null && storedDate.after(importedDate);
	}

	public Collection<RegistryObject> getIgnoredObjects() {
		return new ArrayList<RegistryObject>(ignored);
	}

	public Collection<RegistryObject> getReplacingObjects() {
		return new ArrayList<RegistryObject>(replacing);
	}

	public Collection<RegistryObject> getReplacingObjectsOldState() {
		return new ArrayList<RegistryObject>(replacingOldState);
	}
}
