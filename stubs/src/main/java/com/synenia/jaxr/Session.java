/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaInternationalString;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.softwareag.synenia.policy.StoredPolicies;
import com.softwareag.synenia.policy.api.PolicyContextParameters;
import com.synenia.jaxr.exceptions.DuplicateConceptException;
import com.synenia.jaxr.importexport.ImportArchiveAccessor;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.jaxr.type.TypeDescription;
import com.synenia.jaxr.util.REST20Migrator;
import com.synenia.jaxr.util.REST30Migrator;
import com.synenia.jaxr.util.RESTModels;
import com.synenia.jaxr.webservice.WebServiceRegistrator;
import com.synenia.lcm.LCMFactoryImpl;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.PasswordAuthentication;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.Connection;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.User;

import org.xml.sax.InputSource;

/**
 * One connection to a registry: the connection, its registry service, query manager and
 * lifecycle manager are one proxy over this session, which answers the members it has a method
 * of the same name and parameters for; any other member throws UnsupportedOperationException.
 * The session keeps its own instance of every object it has read or created.
 */
public class Session implements InvocationHandler {
	private static final String DEFAULT_ORGANIZATION = "uddi:207ff1cc-25c5-544c-415c-5d98ea91060c";
	private static final Pattern KEY = Pattern.compile("= \"([^\"]*)\"");
	private static final Pattern LATER_THAN = Pattern.compile("gt xs:dateTime\\(\"([^\"]*)\"\\)");

	private final Registry registry;
	private final String url;
	private final Properties properties;
	private final Properties sslProperties;
	private final Object proxy;
	private final Map<String, Object> objects = new LinkedHashMap<String, Object>();
	private final Map<String, Object> objectTypes = new HashMap<String, Object>();
	private Set<?> credentials = Set.of();
	private Organization submittingOrganization;
	private ImportArchiveAccessor importArchiveAccessor;
	private final List<String> errorKeys = new ArrayList<String>();
	private boolean closed;
	private PolicyContextParameters policyContext;

	Session(Properties properties, Properties sslProperties) throws JAXRException {
		this.url = properties.getProperty("javax.xml.registry.queryManagerURL");
		this.registry = Registry.open(url);
		registry.open(this);
		this.properties = properties;
		this.sslProperties = sslProperties;
		this.proxy = Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { SyneNiaConnection.class,
				SyneNiaRegistryService.class, SyneNiaQueryManager.class, SyneNiaLifeCycleManager.class }, this);
	}

	/** The session behind a connection, registry service or manager of this stand-in. */
	public static Session of(Object proxy) {
		return (Session) Proxy.getInvocationHandler(proxy);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return Session.class.getMethod(method.getName(), method.getParameterTypes()).invoke(this, args);
		} catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + method.getName());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The connection, registry service, query manager and lifecycle manager of this session. */
	public Object getProxy() {
		return proxy;
	}

	public Registry getRegistry() {
		return registry;
	}

	// ---------------------------------------------------------------- Connection

	public SyneNiaRegistryService getRegistryService() {
		return (SyneNiaRegistryService) proxy;
	}

	public Connection getConnection() {
		return (Connection) proxy;
	}

	public SyneNiaQueryManager getBusinessQueryManager() {
		return (SyneNiaQueryManager) proxy;
	}

	public SyneNiaLifeCycleManager getBusinessLifeCycleManager() {
		return (SyneNiaLifeCycleManager) proxy;
	}

	public void setCredentials(Set credentials) {
		this.credentials = credentials;
	}

	public Set getCredentials() {
		return credentials;
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public Locale getErrorMessageLocale() {
		return null;
	}

	public Properties getSSLProperties() {
		return sslProperties;
	}

	public String getQueryManagerURL() {
		return url;
	}

	public boolean isRemoteSyneNia() {
		return "yes".equals(properties.getProperty("com.synenia.jaxr.RemoteSyneNia"));
	}

	public Organization getSubmittingOrganization() {
		return submittingOrganization;
	}

	public void setSubmittingOrganization(Organization organization) {
		submittingOrganization = organization;
	}

	/** Drops the unsaved changes of this session: objects are read again from the registry. */
	public void rollback() {
		objects.clear();
	}

	// ---------------------------------------------------------------- registry service

	/** The server's version: this stand-in's. */
	public String getServerVersion() {
		return "stand-in";
	}

	public REST20Migrator getREST20Migrator() {
		return new RESTModels(this);
	}

	public REST30Migrator getREST30Migrator() {
		return RESTModels.rest30();
	}

	public SyneNiaObjectCache getObjectCache() {
		return objects::clear;
	}

	/** The stand-in keeps no type cache. */
	public void clearTypeCache(String typeKey) {
	}

	public void setImportArchiveAccessor(ImportArchiveAccessor accessor) {
		importArchiveAccessor = accessor;
	}

	/**
	 * The stored user with the login name of the credentials (a name without a domain gets
	 * "INTERNAL\"), created in the default organization on first use. Every password is taken.
	 */
	public User getCaller() throws JAXRException {
		String login = ((PasswordAuthentication) credentials.iterator().next()).getUserName();
		String name = login.contains("\\") ? login : "INTERNAL\\" + login;
		for (Object user : findObjects("user", null, null)) {
			if (name.equals(((User) user).getName().getValue())) {
				return (User) user;
			}
		}
		User user = (User) ObjectHandler.create(this, "user");
		user.setName(createInternationalString(name));
		ObjectHandler.handler(user).set("organization", DEFAULT_ORGANIZATION);
		ObjectHandler.handler(user).set("submittingOrganization", DEFAULT_ORGANIZATION);
		ObjectHandler.handler(user).set("owner", user.getKey().getId());
		objects.put(user.getKey().getId(), user);
		saveObjects(List.of(user));
		return user;
	}

	// ---------------------------------------------------------------- queries

	/** The session's instance of a key, else the stored object, else null. */
	public RegistryObject getRegistryObject(String key) throws JAXRException {
		Object object = objects.get(key);
		if (object == null && key != null) {
			object = readStored(key);
			if (object != null) {
				objects.put(key, object);
			}
		}
		return (RegistryObject) object;
	}

	/**
	 * A new instance of the stored object of a key, null when there is none. An object stored
	 * without a modification date was last modified when its file was written.
	 */
	RegistryObject readStored(String key) throws JAXRException {
		String xml = registry.read(key);
		if (xml == null) {
			return null;
		}
		RegistryObject object = (RegistryObject) read(xml);
		ObjectHandler handler = ObjectHandler.handler(object);
		if (handler.get("lastModified") == null && !(object instanceof AuditableEvent)) {
			handler.set("lastModified", registry.lastModified(key).toString());
			handler.setModified(false);
		}
		return object;
	}

	/** As getRegistryObject(key), null when the object is not of that type; an association may be a part. */
	public RegistryObject getRegistryObject(String key, String type) throws JAXRException {
		RegistryObject object = getRegistryObject(key);
		for (Object holder : object == null && "Association".equals(type) ? findObjects(null, null, null) : List.of()) {
			for (Object part : ObjectHandler.handler(holder).getParts()) {
				object = key.equals(ObjectHandler.handler(part).getId()) ? (RegistryObject) part : object;
			}
		}
		return object != null && ObjectHandler.handler(object).getKind().equalsIgnoreCase(type) ? object : null;
	}

	public BulkResponse getRegistryObjects(Collection keys) throws JAXRException {
		List<Object> found = new ArrayList<Object>();
		for (Object key : keys) {
			RegistryObject object = getRegistryObject(key instanceof Key ? ((Key) key).getId() : (String) key);
			if (object != null) {
				found.add(object);
			}
		}
		return new BulkResponseImpl(found, null);
	}

	/** Makes an object the session's instance of its key, unless the session has one. */
	public void putObject(String key, Object object) {
		objects.putIfAbsent(key, object);
	}

	/** Drops the session's instance of a key unless it has unsaved changes. */
	void dropUnchanged(String key) {
		Object object = objects.get(key);
		if (object != null && !((SyneNiaRegistryObject) object).isModified()) {
			objects.remove(key);
		}
	}

	/** Drops the session's instance of a key if it is that object. */
	void removeObject(String key, Object object) {
		objects.remove(key, object);
	}

	/** Reads an object from its XML form, in this session. */
	public Object read(String xml) throws JAXRException {
		try {
			return ObjectHandler.read(this, DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement());
		} catch (Exception e) {
			throw new JAXRException("unreadable object XML", e);
		}
	}

	/**
	 * The stored and session objects of a kind (null: any) whose reference or reference list
	 * property names the key (property null: all of them).
	 */
	public List<Object> findObjects(String kind, String property, String key) throws JAXRException {
		for (String stored : registry.keys()) {
			getRegistryObject(stored);
		}
		List<Object> found = new ArrayList<Object>();
		for (Object object : new ArrayList<Object>(objects.values())) {
			ObjectHandler handler = ObjectHandler.handler(object);
			if ((kind == null || kind.equals(handler.getKind())) && (property == null || handler.refersTo(property, key))) {
				found.add(object);
			}
		}
		return found;
	}

	/** The object type of a kind: the concept of the object-type scheme named like the kind. */
	public Object getObjectType(String kind) throws JAXRException {
		if (!objectTypes.containsKey(kind)) {
			objectTypes.put(kind, findConcept(ObjectHandler.OBJECT_TYPES, Character.toUpperCase(kind.charAt(0)) + kind.substring(1)));
		}
		return objectTypes.get(kind);
	}

	/** The concept of that value below the parent, null when there is none. */
	private Concept findConcept(String parentKey, String value) throws JAXRException {
		for (Object concept : findObjects("concept", "parent", parentKey)) {
			if (value.equals(((Concept) concept).getValue())) {
				return (Concept) concept;
			}
		}
		return null;
	}

	/** The stored users with one of the names, as patterns ('%' any text, '_' one character) or exact. */
	public BulkResponse findUsers(Collection findQualifiers, Collection names) throws JAXRException {
		return findByName("user", findQualifiers, names);
	}

	/** The stored organizations with one of the names; the other criteria are not done. */
	public BulkResponse findOrganizations(Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection specifications, Collection externalIdentifiers, Collection externalLinks) throws JAXRException {
		if (classifications != null || specifications != null || externalIdentifiers != null || externalLinks != null) {
			throw new UnsupportedOperationException("BusinessQueryManager.findOrganizations by other than names");
		}
		return findByName("organization", findQualifiers, namePatterns);
	}

	/** The objects of a kind (null: any) with one of the names, as patterns or exact. */
	public BulkResponse findByName(String kind, Collection findQualifiers, Collection names) throws JAXRException {
		boolean exact = findQualifiers != null && findQualifiers.contains(FindQualifier.EXACT_NAME_MATCH);
		List<Object> found = new ArrayList<Object>();
		for (Object object : findObjects(kind, null, null)) {
			String name = ((RegistryObject) object).getName().getValue();
			for (Object pattern : names) {
				if (name != null && registry.exists(((RegistryObject) object).getKey().getId()) && (exact ? name.equals(pattern) : name.matches(toRegex((String) pattern)))) {
					found.add(object);
					break;
				}
			}
		}
		return new BulkResponseImpl(found, null);
	}

	private static String toRegex(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return regex.toString();
	}

	/**
	 * The stored objects of a kind (by its type name) with an association of one of the types to
	 * one of the target keys.
	 */
	public BulkResponse findObjectsByAssociation(Collection findQualifiers, String objectType, Collection targetKeys,
			Collection associationTypes) throws JAXRException {
		List<Object> found = new ArrayList<Object>();
		for (Object object : findObjects(null, null, null)) {
			if (!ObjectHandler.handler(object).getKind().equalsIgnoreCase(objectType)) {
				continue;
			}
			for (Object association : ((RegistryObject) object).getAssociations()) {
				ObjectHandler handler = ObjectHandler.handler(association);
				if (targetKeys.contains(handler.getReferenceKey("targetObject"))
						&& associationTypes.contains(((Association) association).getAssociationType()) && !found.contains(object)) {
					found.add(object);
				}
			}
		}
		return new BulkResponseImpl(found, null);
	}

	/** The description of the type named: the concept of that value in the object-type scheme. */
	public SyneNiaTypeDescription getTypeDescription(String typeName) throws JAXRException {
		Concept type = findConcept(ObjectHandler.OBJECT_TYPES, typeName);
		return type == null ? null : new TypeDescription(type);
	}

	/** A path "/<scheme key>/<value>/<value>..." of concept values below a classification scheme. */
	public Concept findConceptByPath(String path) throws JAXRException {
		String[] steps = path.replaceFirst("^/", "").split("/");
		RegistryObject parent = getRegistryObject(steps[0]);
		for (int i = 1; i < steps.length && parent != null; i++) {
			parent = findConcept(parent.getKey().getId(), steps[i]);
		}
		return steps.length > 1 ? (Concept) parent : null;
	}

	/**
	 * A query of the stored AuditableEvents: those naming one of the keys its predicates compare
	 * with, and later than the dateTime they compare with (gt).
	 */
	public SyneNiaBusinessQuery createSyneNiaBusinessQuery(String objectType, Collection findQualifiers) {
		if (!"AuditableEvent".equals(objectType)) {
			throw new UnsupportedOperationException("SyneNiaQueryManager.createSyneNiaBusinessQuery for " + objectType);
		}
		List<String> keys = new ArrayList<String>();
		List<Instant> laterThan = new ArrayList<Instant>();
		return new SyneNiaBusinessQuery() {
			public void addPredicate(String predicate) {
				for (Matcher key = KEY.matcher(predicate); key.find();) {
					keys.add(key.group(1));
				}
				for (Matcher time = LATER_THAN.matcher(predicate); time.find();) {
					laterThan.add(Instant.parse(time.group(1)));
				}
			}

			public BulkResponse execute() throws JAXRException {
				List<Object> events = new ArrayList<Object>();
				for (Object event : findObjects("auditableEvent", null, null)) {
					Instant timestamp = ((AuditableEvent) event).getTimestamp().toInstant();
					boolean named = keys.stream().anyMatch(key -> ObjectHandler.handler(event).refersTo("registryObjects", key));
					if (named && laterThan.stream().allMatch(timestamp::isAfter)) {
						events.add(event);
					}
				}
				return new BulkResponseImpl(events, null);
			}
		};
	}

	// ---------------------------------------------------------------- lifecycle

	/** The key of a stored object; null for a key that names no object. */
	public Key createKey(String id) throws JAXRException {
		return getRegistryObject(id) == null ? null : (Key) ObjectHandler.createKey(this, id);
	}

	public SyneNiaInternationalString createInternationalString(String value) throws JAXRException {
		SyneNiaInternationalString text = (SyneNiaInternationalString) ObjectHandler.create(this, "internationalString");
		text.setValue(value);
		return text;
	}

	/** A new association of the type to the target, to be added to its source object. */
	public Association createAssociation(RegistryObject targetObject, Concept associationType) throws JAXRException {
		Association association = (Association) ObjectHandler.create(this, "association");
		association.setTargetObject(targetObject);
		association.setAssociationType(associationType);
		return association;
	}

	public Slot createSlot(String name, String value, String slotType) throws JAXRException {
		return createSlot(name, List.of(value), slotType);
	}

	public Slot createSlot(String name, Collection values, String slotType) throws JAXRException {
		Slot slot = (Slot) ObjectHandler.create(this, "slot");
		slot.setName(name);
		slot.setValues(new ArrayList<Object>(values));
		slot.setSlotType(slotType);
		return slot;
	}

	/**
	 * Saves the objects (an embedded part saves its owner), each written through to the
	 * registry at once with an AuditableEvent of its creation or update.
	 */
	public BulkResponse saveObjects(Collection objects) throws JAXRException {
		List<Object> keys = new ArrayList<Object>();
		for (Object part : objects) {
			RegistryObject object = (RegistryObject) ObjectHandler.handler(part).getTopObject();
			ObjectHandler handler = ObjectHandler.handler(object);
			boolean created = !registry.exists(handler.getId());
			if (!(object instanceof AuditableEvent)) {
				User caller = getCaller();
				if (handler.get("owner") == null) {
					handler.set("owner", caller.getKey().getId());
				}
				if (handler.get("submittingOrganization") == null) {
					handler.set("submittingOrganization", ObjectHandler.handler(caller).get("organization"));
				}
				handler.set("lastModified", Instant.now().toString());
				store(createAuditableEvent(object, created ? AuditableEvent.EVENT_TYPE_CREATED : AuditableEvent.EVENT_TYPE_UPDATED));
			}
			store(object);
			keys.add(object.getKey());
		}
		return new BulkResponseImpl(keys, null);
	}

	/**
	 * Stores a type's XML schema at its repository path and creates or updates the type it
	 * defines: the concept written in the schema.
	 */
	public void saveSchema(String path, String schema) throws JAXRException {
		try {
			registry.writeWebdavFile(path, schema);
		} catch (IOException e) {
			throw new JAXRException("cannot write " + path, e);
		}
		int concept = schema.indexOf("<concept");
		int end = schema.indexOf("</concept>", concept);
		if (concept < 0 || end < 0) {
			throw new JAXRException("the schema " + path + " defines no type");
		}
		saveObjects(List.of(read(schema.substring(concept, end + "</concept>".length()))));
	}

	/** A validator that replaces stored objects (replace) and reports stored ones newer than the imported copy (checkDates). */
	public SyneNiaImportValidator createImportValidator(boolean replace, boolean checkDates) {
		return new ImportValidator(this, replace, checkDates);
	}

	/** The settings of the policies that run while the import saves. */
	public void addPolicyParameter(String name, PolicyContextParameters parameters) {
		policyContext = parameters;
	}

	/**
	 * Saves imported objects as they are (an embedded part saves its owner), keeping their
	 * modification dates, without audit events of their own: the import brings its audit events.
	 * With qualifier bit 2 the caller becomes the owner of every object but an audit event, as it
	 * does of one whose owner names no user of the registry or of the import. Objects set to be
	 * ignored for import are not saved. A new organization is saved with its own groups, roles and
	 * permissions that the import archive accessor holds for it, without security entries. Unless the
	 * policy context keeps the lifecycle states, the registry puts the objects into theirs
	 * (LCMFactoryImpl.enterStates); unless it ignores WSDL regeneration, the WSDL policy writes the
	 * WSDL of saved services.
	 */
	public void saveObjectsInternal(Collection objects, int qualifiers) throws JAXRException {
		errorKeys.clear();
		List<Object> parts = withNewParameters(objects);
		for (int i = 0; i < parts.size(); i++) {
			Object part = parts.get(i);
			RegistryObject object = (RegistryObject) ObjectHandler.handler(part).getTopObject();
			ObjectHandler handler = ObjectHandler.handler(object);
			if (handler.isIgnoredForImport()) {
				continue;
			}
			if (!(object instanceof AuditableEvent) && ((qualifiers & 2) != 0 || !(getRegistryObject((String) handler.get("owner")) instanceof User))) {
				handler.set("owner", getCaller().getKey().getId());
			}
			if (handler.get("lastModified") == null && !(object instanceof AuditableEvent)) {
				handler.set("lastModified", Instant.now().toString());
			}
			boolean newOrganization = object instanceof Organization && importArchiveAccessor != null && !registry.exists(handler.getId());
			if (policyContext != null && !policyContext.isKeepLCMState()) {
				LCMFactoryImpl.enterStates(this, object, readStored(handler.getId()));
			}
			if (policyContext != null && !policyContext.isIgnoreWSDLRegeneration() && object instanceof Service) {
				WebServiceRegistrator.writeWSDL((Service) object, registry);
			}
			checkDuplicate(object);
			store(object);
			errorKeys.add(handler.getId());
			if (newOrganization) {
				List<Object> related = new ArrayList<Object>(importArchiveAccessor.getPredefinedGroups((Organization) object));
				related.addAll(importArchiveAccessor.getPredefinedRoles((Organization) object));
				related.addAll(importArchiveAccessor.getPermission((Organization) object));
				for (Object entry : related) {
					String key = ((RegistryObject) entry).getKey().getId();
					if (!registry.exists(key)) {
						registry.setSecurityEntry(key, false);
					}
				}
				parts.addAll(related);
			}
		}
		errorKeys.clear();
	}

	/** The objects, each policy followed by its changed parameter objects: a policy is saved with them. */
	private List<Object> withNewParameters(Collection<?> objects) throws JAXRException {
		List<Object> all = new ArrayList<Object>();
		for (Object part : objects) {
			all.add(part);
			Object object = ObjectHandler.handler(part).getTopObject();
			for (RegistryObject parameter : "policy".equals(ObjectHandler.handler(object).getKind())
					? StoredPolicies.withParameters((RegistryObject) object) : List.<RegistryObject>of()) {
				if (!parameter.equals(object) && ((SyneNiaRegistryObject) parameter).isModified()) {
					all.add(parameter);
				}
			}
		}
		return all;
	}

	/** A concept may not have the value of another concept of its parent. */
	private void checkDuplicate(RegistryObject object) throws JAXRException {
		String value = object instanceof Concept ? ((Concept) object).getValue() : null;
		if (value != null) {
			String parent = ObjectHandler.handler(object).getReferenceKey("parent");
			for (Object sibling : findObjects("concept", "parent", parent)) {
				if (!sibling.equals(object) && registry.exists(((RegistryObject) sibling).getKey().getId())
						&& value.equals(((Concept) sibling).getValue())) {
					throw new DuplicateConceptException("duplicate concept value " + ((Concept) object).getValue(), (Concept) object);
				}
			}
		}
	}

	public void saveObjectsInternalNoPresentAudits(Collection objects, int qualifiers) throws JAXRException {
		saveObjectsInternal(objects, qualifiers);
	}

	/** The keys the last save stored before it failed. */
	public Collection<String> getErrorKeys() {
		return new ArrayList<String>(errorKeys);
	}

	/** Deletes the audit events of those keys. */
	public void deleteAuditableEvents(RegistryObject object, Collection auditKeys) {
		for (Object key : auditKeys) {
			registry.delete((String) key);
			objects.remove(key);
		}
	}

	/** Writes the object through to the registry; it is this session's instance of its key. */
	private void store(RegistryObject object) {
		ObjectHandler handler = ObjectHandler.handler(object);
		registry.write(handler.getId(), handler.toXML());
		registry.written(handler.getId(), this);
		handler.setModified(false);
		objects.put(handler.getId(), object);
	}

	/** A new event of the caller, now, on the object. */
	public AuditableEvent createAuditableEvent(RegistryObject object, int eventType) throws JAXRException {
		String caller = getCaller().getKey().getId();
		AuditableEvent event = (AuditableEvent) ObjectHandler.create(this, "auditableEvent");
		ObjectHandler audit = ObjectHandler.handler(event);
		audit.set("eventType", String.valueOf(eventType));
		audit.set("timestamp", Instant.now().toString());
		audit.set("user", caller);
		audit.set("owner", caller);
		audit.set("submittingOrganization", ObjectHandler.handler(object).get("submittingOrganization"));
		audit.set("registryObjects", new ArrayList<Object>(List.of(object.getKey().getId())));
		return event;
	}

	/** Deletes the objects, adding an AuditableEvent of each deletion. */
	public BulkResponse deleteObjects(Collection keys) throws JAXRException {
		for (Object key : keys) {
			String id = ((Key) key).getId();
			RegistryObject object = getRegistryObject(id);
			if (object != null) {
				store(createAuditableEvent(object, AuditableEvent.EVENT_TYPE_DELETED));
			}
			registry.delete(id);
			objects.remove(id);
		}
		return new BulkResponseImpl(keys, null);
	}
}
