/*
 * Keeps an ordered, duplicate-free queue of registry objects to export, each wrapped in a
 * TopObject that carries explicit, delivered, keep-delivered and disabled flags plus a set of
 * dependent objects. Callers add objects as explicit, referenced or already delivered. next() then
 * hands out undelivered, enabled objects one at a time in list order and marks each delivered,
 * while reset() reopens every entry not marked keep-delivered for another pass. Disable requests
 * are stored by key, so an object added after its request is disabled as well. removeOlder() drops
 * entries not modified since a timestamp, but keeps those of excepted types and records them in a
 * separate delayed set.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.util.TimestampUtil;

import java.sql.Timestamp;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * The raw Collection view exposes the TopObject wrappers, not the RegistryObjects, through
 * iterator() and size().
 */
public class ExportTopObjects extends AbstractCollection {
	private static final Logger logger = Logger.getLogger(ExportTopObjects.class);
	private static final boolean logDebug = logger.isDebugEnabled();

	/**
	 * List order is the delivery order used by next(); Organizations are inserted at index 0 and
	 * everything else is appended.
	 */
	private List<TopObject> exportTopObjects = new ArrayList<TopObject>();
	/**
	 * Holds entries that removeOlder() kept only because their type key was excepted; the HashSet
	 * matches by TopObject equality, which compares the wrapped objects.
	 */
	private Collection<TopObject> timestampDelayedObjects;
	/**
	 * Contains only keys starting with "uddi:"; each later add() checks this list, so a request
	 * also covers objects queued after it.
	 */
	private Collection<String> disableRequests = new ArrayList<String>();

	public ExportTopObjects() {
		this.timestampDelayedObjects = new HashSet<TopObject>();
	}

	/**
	 * Collection.add entry point: anything that is not a RegistryObject is rejected with false
	 * instead of an exception, and registry objects are queued as explicit and undelivered.
	 */
	public boolean add(Object topObject) {
		if (topObject instanceof RegistryObject) {
			return add((RegistryObject) topObject, true, false);
		} else {
			return false;
		}
	}

	/**
	 * Duplicates are detected by TopObject.equals, which ignores flags, so the first add wins:
	 * addReferenced(x) after add(x) leaves x explicit, and returns false.
	 */
	boolean add(RegistryObject topObj, boolean explicit, boolean delivered) {
		TopObject to = new TopObject(topObj, explicit, delivered);
		if (!this.exportTopObjects.contains(to)) {
			if (to.isInsertAtHead()) {
				this.exportTopObjects.add(0, to);
			} else {
				this.exportTopObjects.add(to);
			}
			// Applies a disable request that was registered before this object was queued.
			checkDisabled(to);
			return true;
		}

		return false;
	}

	public boolean addDelivered(RegistryObject topObject) {
		return add(topObject, false, true);
	}

	/**
	 * The dependent is attached to rootObject's entry, so nothing is attached when rootObject is
	 * not queued; topObject itself is queued either way.
	 */
	public void addDelivered(RegistryObject topObject, RegistryObject rootObject) {
		add(topObject, false, true);
		addDependent(rootObject, topObject);
	}

	public void addKeepDelivered(RegistryObject topObject, RegistryObject rootObject) {
		addDelivered(topObject, rootObject);
		// Marked after adding so that later reset() calls leave this entry delivered.
		markKeepDelivered(topObject);
	}

	public boolean addReferenced(RegistryObject topObject) {
		return add(topObject, false, false);
	}

	public void addAllReferenced(Collection<RegistryObject> topObjects) {
		for (RegistryObject topObject : topObjects) {
			addReferenced(topObject);
		}
	}

	public void addDisableRequest(String key) {
		// Null keys and keys without the "uddi:" prefix are ignored completely; a repeated key is
		// stored again, which changes nothing in lookups.
		if ((key != null) && (key.startsWith("uddi:"))) {
			this.disableRequests.add(key);
			for (TopObject to : this.exportTopObjects)
				if (key.equals(to.getTopObjectKey())) {
					to.setDisabled();
				}
		}
	}

	private void checkDisabled(TopObject to) {
		if (isDisabledRequest(to.getTopObjectKey()))
			to.setDisabled();
	}

	private boolean isDisabledRequest(String key) {
		return this.disableRequests.contains(key);
	}

	Collection<String> getDisableRequests() {
		return this.disableRequests;
	}

	/**
	 * A null timestamp leaves the queue untouched; otherwise typeExceptionKeys must be non-null,
	 * and every entry needs an object type with a key.
	 */
	public void removeOlder(Timestamp timestamp, Collection<String> typeExceptionKeys) throws JAXRException {
		if (timestamp != null) {
			if (logDebug) {
				logger.debug("removeOlder() with timestamp: " + timestamp);
			}

			// Removals are collected first and applied after the loop, because removing from the
			// list inside the for-each would throw ConcurrentModificationException.
			Collection<TopObject> removedObjects = new ArrayList<TopObject>();
			for (TopObject to : this.exportTopObjects) {
				String typeKey = to.getTopObject().getObjectType().getKey().getId();
				if (!TimestampUtil.isModifiedSince(to.getTopObject(), timestamp)) {
					if (typeExceptionKeys.contains(typeKey)) {
						this.timestampDelayedObjects.add(to);
						continue;
					}
					if (logDebug) {
						logger.debug("removeOlder(): " + to);
					}
					removedObjects.add(to);
				}
			}

			this.exportTopObjects.removeAll(removedObjects);
		}
	}

	/**
	 * Linear scan over the delayed set, matching by RegistryObject.equals.
	 */
	public boolean isTimestampDelayedObject(RegistryObject regObj) {
		for (TopObject to : this.timestampDelayedObjects) {
			if (to.getTopObject().equals(regObj)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * super.clear() empties the list through its iterator; then both lists are replaced with new
	 * ones.
	 */
	public void clear() {
		super.clear();
		this.exportTopObjects = new ArrayList<TopObject>();
		this.disableRequests = new ArrayList<String>();
	}

	/**
	 * Reopens delivered entries so that next() can return them again, except those marked
	 * keep-delivered.
	 */
	public void reset() {
		for (TopObject to : this.exportTopObjects)
			if (!to.isKeepDelivered()) {
				to.setDelivered(false);
			}
	}

	/**
	 * Only the entry's flag is cleared; a stored disable request for the same key remains, so
	 * isDisabled() still reports true for it.
	 */
	public void enable(RegistryObject topObject) {
		for (TopObject to : this.exportTopObjects)
			if (to.getTopObject().equals(topObject)) {
				to.setEnabled();
				break;
			}
	}

	public void disable(RegistryObject topObject) {
		for (TopObject to : this.exportTopObjects)
			if (to.getTopObject().equals(topObject)) {
				to.setDisabled();
				break;
			}
	}

	/**
	 * True if the object's entry is disabled or its key has a stored request, even when the object
	 * is not queued; a failed key lookup yields false.
	 */
	public boolean isDisabled(RegistryObject topObject) {
		Collection<RegistryObject> disabled = getAllDisabled();
		try {
			return (disabled.contains(topObject)) || (isDisabledRequest(topObject.getKey().getId()));
		} catch (JAXRException e) {
		}
		return false;
	}

	public boolean isExplicit(RegistryObject topObject) {
		for (TopObject to : this.exportTopObjects) {
			if ((to.getTopObject().equals(topObject)) && (to.isExplicit())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Takes the first open entry in list order, so queued Organizations come out first; marking it
	 * delivered makes each call move forward, and null means nothing is left.
	 */
	public RegistryObject next() {
		for (TopObject to : this.exportTopObjects)
			if ((!to.isDelivered()) && (!to.isDisabled())) {
				to.setDelivered();
				return to.getTopObject();
			}
		return null;
	}

	public Collection<RegistryObject> getAll() {
		Collection topObjects = new ArrayList();
		for (TopObject to : this.exportTopObjects) {
			topObjects.add(to.getTopObject());
		}
		return topObjects;
	}

	/**
	 * Applies the same selection as next() but neither marks nor returns just one entry.
	 */
	public Collection<RegistryObject> getUndelivered() {
		Collection<RegistryObject> topObjects = new ArrayList<RegistryObject>();
		for (TopObject to : this.exportTopObjects) {
			if ((to.isDelivered()) || (to.isDisabled())) {
				continue;
			}
			topObjects.add(to.getTopObject());
		}

		return topObjects;
	}

	public Collection<RegistryObject> getAllDisabled() {
		Collection<RegistryObject> topObjects = new ArrayList<RegistryObject>();
		for (TopObject to : this.exportTopObjects) {
			if (to.isDisabled()) {
				topObjects.add(to.getTopObject());
			}
		}

		return topObjects;
	}

	/**
	 * Every queued object must be a SyneNiaRegistryObject. Objects whose virtual object type
	 * has this key are left out, and so is any object whose type lookup fails.
	 */
	public Collection<RegistryObject> getAllEnabled() {
		Collection<RegistryObject> topObjects = new ArrayList<RegistryObject>();
		for (TopObject to : this.exportTopObjects) {
			if (!to.isDisabled()) {
				SyneNiaRegistryObject csRO = (SyneNiaRegistryObject) to.getTopObject();
				try {
					Concept virtualObjectType = csRO.getVirtualObjectType();
					// A null virtual object type counts as allowed, so such objects are included.
					if ((virtualObjectType == null) || (!virtualObjectType.getKey().getId().equals("uddi:b36ccdaa-e023-11e3-be45-db8e4250790d")))

						topObjects.add(to.getTopObject());
				} catch (JAXRException e) {
					e.printStackTrace();
				}
			}
		}
		return topObjects;
	}

	/**
	 * Applies the same type filter as getAllEnabled(), restricted to entries added as explicit.
	 */
	public Collection<RegistryObject> getAllExplicit() {
		Collection<RegistryObject> topObjects = new ArrayList<RegistryObject>();
		for (TopObject to : this.exportTopObjects) {
			if ((to.isExplicit()) && (!to.isDisabled())) {
				SyneNiaRegistryObject csRO = (SyneNiaRegistryObject) to.getTopObject();
				try {
					Concept virtualObjectType = csRO.getVirtualObjectType();
					if ((virtualObjectType == null) || (!virtualObjectType.getKey().getId().equals("uddi:b36ccdaa-e023-11e3-be45-db8e4250790d")))

						topObjects.add(to.getTopObject());
				} catch (JAXRException e) {
					e.printStackTrace();
				}
			}
		}
		return topObjects;
	}

	/**
	 * Membership is tested with the caller's collection's contains(), so the cost depends on its
	 * type; entries already delivered are skipped.
	 */
	public void markDelivered(Collection<RegistryObject> deliveredObjects) {
		for (TopObject to : this.exportTopObjects)
			if ((!to.isDelivered()) && (deliveredObjects.contains(to.getTopObject())))
				to.setDelivered();
	}

	public void markKeepDelivered(RegistryObject topObject) {
		for (TopObject to : this.exportTopObjects)
			if (to.getTopObject().equals(topObject)) {
				to.setKeepDelivered();
			}
	}

	/**
	 * A dependent is attached only when topObject is queued and differs from the dependent.
	 * Dependents with the excluded virtual object type key are dropped, and dependentObject must
	 * be a SyneNiaRegistryObject.
	 */
	public void addDependent(RegistryObject topObject, RegistryObject dependentObject) {
		for (TopObject to : this.exportTopObjects)
			if ((to.getTopObject().equals(topObject)) && (!topObject.equals(dependentObject)))
				try {
					SyneNiaRegistryObject csRO = (SyneNiaRegistryObject) dependentObject;
					Concept virtualObjectType = csRO.getVirtualObjectType();
					if ((virtualObjectType == null) || (!virtualObjectType.getKey().getId().equals("uddi:b36ccdaa-e023-11e3-be45-db8e4250790d")))
						to.addDependent(dependentObject);
				} catch (JAXRException e) {
					e.printStackTrace();
				}
	}

	public void addAllDependent(RegistryObject topObject, Collection<RegistryObject> dependentObjects) {
		for (RegistryObject dependentObject : dependentObjects)
			addDependent(topObject, dependentObject);
	}

	/**
	 * Returns the entry's own set, so changes by the caller alter the queue; an unknown object
	 * gets a new empty list.
	 */
	public Collection<RegistryObject> getDependent(RegistryObject topObject) {
		for (TopObject to : this.exportTopObjects) {
			if (to.getTopObject().equals(topObject)) {
				return to.getDependedObjects();
			}
		}

		return new ArrayList();
	}

	/**
	 * Iterator removal takes entries out of the queue directly.
	 */
	public Iterator iterator() {
		return this.exportTopObjects.iterator();
	}

	public int size() {
		return this.exportTopObjects.size();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (TopObject to : this.exportTopObjects) {
			sb.append(to);
			sb.append('\n');
		}

		return sb.toString();
	}

	/**
	 * Wraps one queued registry object with its export state; equality and hashing use only the
	 * wrapped object.
	 */
	static class TopObject {
		private RegistryObject topObject;
		private boolean explicit;
		private boolean delivered;
		private boolean keepDelivered;
		private boolean disabled;
		private Collection<RegistryObject> dependentObjects;

		TopObject(RegistryObject topObject, boolean explicit, boolean delivered) {
			this.explicit = explicit;
			this.topObject = topObject;
			this.delivered = delivered;
			this.keepDelivered = false;
			this.disabled = false;
			this.dependentObjects = new HashSet<RegistryObject>();
		}

		TopObject(RegistryObject topObject) {
			this(topObject, true, false);
		}

		public RegistryObject getTopObject() {
			return this.topObject;
		}

		/**
		 * A failed key lookup returns an empty string rather than throwing.
		 */
		public String getTopObjectKey() {
			try {
				return this.topObject.getKey().getId();
			} catch (JAXRException e) {
			}
			return "";
		}

		public void setDelivered(boolean delivered) {
			this.delivered = delivered;
		}

		public void setDelivered() {
			setDelivered(true);
		}

		public boolean isDelivered() {
			return this.delivered;
		}

		public void setKeepDelivered() {
			this.keepDelivered = true;
		}

		public boolean isKeepDelivered() {
			return this.keepDelivered;
		}

		public void setDisabled() {
			this.disabled = true;
		}

		public void setEnabled() {
			this.disabled = false;
		}

		public boolean isDisabled() {
			return this.disabled;
		}

		public boolean isExplicit() {
			return this.explicit;
		}

		public void addDependent(RegistryObject depObj) {
			this.dependentObjects.add(depObj);
		}

		public Collection<RegistryObject> getDependedObjects() {
			return this.dependentObjects;
		}

		/**
		 * Organizations are placed at the front of the queue by add().
		 */
		public boolean isInsertAtHead() {
			return this.topObject instanceof Organization;
		}

		/**
		 * Flags and dependents are ignored, so two wrappers of the same object are equal whatever
		 * their state.
		 */
		public boolean equals(Object obj) {
			if ((obj instanceof ExportTopObjects.TopObject)) {
				TopObject to = (TopObject) obj;
				return to.getTopObject().equals(this.topObject);
			}
			return false;
		}

		public int hashCode() {
			return getTopObject().hashCode();
		}

		public String toString() {
			StringBuffer dep = new StringBuffer();
			for (RegistryObject depObj : this.dependentObjects) {
				dep.append("\n   dep: ");
				dep.append(JAXRBasics.getObjectInfo(depObj));
			}

			return "topObj: " + JAXRBasics.getObjectInfo(this.topObject) + " explicit(" + this.explicit + ")"
					+ ", delivered(" + this.delivered + ")" + ", disabled(" + this.disabled + ")" + dep;
		}
	}
}
