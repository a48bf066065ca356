/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaInternationalString;
import com.synenia.jaxr.importexport.ImportArchiveAccessor;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.jaxr.type.TypeDescription;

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
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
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
	private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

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
	private boolean closed;

	Session(Properties properties, Properties sslProperties) throws JAXRException {
		this.url = properties.getProperty("javax.xml.registry.queryManagerURL");
		this.registry = Registry.open(url);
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
			String xml = registry.read(key);
			if (xml != null) {
				object = read(xml);
				objects.put(key, object);
			}
		}
		return (RegistryObject) object;
	}

	/** As getRegistryObject(key), null when the object is not of that type. */
	public RegistryObject getRegistryObject(String key, String type) throws JAXRException {
		RegistryObject object = getRegistryObject(key);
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
			String typeName = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
			Object type = null;
			for (Object concept : findObjects("concept", "parent", ObjectHandler.OBJECT_TYPES)) {
				if (typeName.equals(((Concept) concept).getValue())) {
					type = concept;
				}
			}
			objectTypes.put(kind, type);
		}
		return objectTypes.get(kind);
	}

	/** The description of the type named: the concept of that value in the object-type scheme. */
	public SyneNiaTypeDescription getTypeDescription(String typeName) throws JAXRException {
		for (Object concept : findObjects("concept", "parent", ObjectHandler.OBJECT_TYPES)) {
			if (typeName.equals(((Concept) concept).getValue())) {
				return new TypeDescription((Concept) concept);
			}
		}
		return null;
	}

	/** A path "/<scheme key>/<value>/<value>..." of concept values below a classification scheme. */
	public Concept findConceptByPath(String path) throws JAXRException {
		String[] steps = path.replaceFirst("^/", "").split("/");
		Object parent = getRegistryObject(steps[0]);
		for (int i = 1; i < steps.length && parent != null; i++) {
			Object child = null;
			for (Object concept : findObjects("concept", "parent", ((RegistryObject) parent).getKey().getId())) {
				if (steps[i].equals(((Concept) concept).getValue())) {
					child = concept;
				}
			}
			parent = child;
		}
		return steps.length > 1 ? (Concept) parent : null;
	}

	/** A query of the stored AuditableEvents: those naming one of the keys quoted in its predicates. */
	public SyneNiaBusinessQuery createSyneNiaBusinessQuery(String objectType, Collection findQualifiers) {
		if (!"AuditableEvent".equals(objectType)) {
			throw new UnsupportedOperationException("SyneNiaQueryManager.createSyneNiaBusinessQuery for " + objectType);
		}
		List<String> keys = new ArrayList<String>();
		return new SyneNiaBusinessQuery() {
			public void addPredicate(String predicate) {
				Matcher quoted = QUOTED.matcher(predicate);
				while (quoted.find()) {
					keys.add(quoted.group(1));
				}
			}

			public BulkResponse execute() throws JAXRException {
				List<Object> events = new ArrayList<Object>();
				for (Object event : findObjects("auditableEvent", null, null)) {
					for (String key : keys) {
						if (ObjectHandler.handler(event).refersTo("registryObjects", key) && !events.contains(event)) {
							events.add(event);
						}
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

	/**
	 * Saves the objects (an embedded part saves its owner), each written through to the
	 * registry at once with an AuditableEvent of its creation or update.
	 */
	public BulkResponse saveObjects(Collection objects) throws JAXRException {
		List<Object> keys = new ArrayList<Object>();
		for (Object part : objects) {
			RegistryObject object = (RegistryObject) ObjectHandler.handler(part).getTopObject();
			ObjectHandler handler = ObjectHandler.handler(object);
			String key = handler.getId();
			boolean created = !registry.exists(key);
			String now = Instant.now().toString();
			if (!(object instanceof AuditableEvent)) {
				User caller = getCaller();
				if (handler.get("owner") == null) {
					handler.set("owner", caller.getKey().getId());
				}
				if (handler.get("submittingOrganization") == null) {
					handler.set("submittingOrganization", ObjectHandler.handler(caller).get("organization"));
				}
				handler.set("lastModified", now);
				AuditableEvent event = (AuditableEvent) ObjectHandler.create(this, "auditableEvent");
				ObjectHandler audit = ObjectHandler.handler(event);
				audit.set("eventType", String.valueOf(created ? AuditableEvent.EVENT_TYPE_CREATED : AuditableEvent.EVENT_TYPE_UPDATED));
				audit.set("timestamp", now);
				audit.set("user", caller.getKey().getId());
				audit.set("owner", caller.getKey().getId());
				audit.set("submittingOrganization", handler.get("submittingOrganization"));
				audit.set("registryObjects", new ArrayList<Object>(List.of(key)));
				registry.write(audit.getId(), audit.toXML());
				this.objects.put(audit.getId(), event);
			}
			registry.write(key, handler.toXML());
			handler.setModified(false);
			this.objects.put(key, object);
			keys.add(object.getKey());
		}
		return new BulkResponseImpl(keys, null);
	}

	public BulkResponse deleteObjects(Collection keys) throws JAXRException {
		for (Object key : keys) {
			String id = ((Key) key).getId();
			registry.delete(id);
			objects.remove(id);
		}
		return new BulkResponseImpl(keys, null);
	}
}
