/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.infomodel;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.SyneNiaExtrinsicObject;
import com.synenia.jaxr.common.WebDAVFolderBasics;
import com.synenia.jaxr.type.SyneNiaRelationShipAttribute;
import com.synenia.resourceaccess.resources.SyneNiaGroup;
import com.synenia.resourceaccess.resources.SyneNiaPermission;
import com.synenia.resourceaccess.resources.SyneNiaRole;
import com.synenia.lcm.LCMFactoryImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.SpecificationLink;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The one implementation of every infomodel kind: a proxy over a property map, read and written
 * by member name (getX, setX, addX, removeX, isX). Members that need behaviour are coded in
 * {@link #invoke}. References to objects of their own are kept as keys and resolved through the
 * session; embedded parts (classifications, associations, slots, bindings, ...) are kept inside
 * their owner.
 */
public final class ObjectHandler implements InvocationHandler {
	/** Object-type scheme: its concepts are the object types. */
	public static final String OBJECT_TYPES = "uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350";
	private static final String VIRTUAL_TYPES = "uddi:9de0173b-5117-11de-8cf9-da0192ff3739";
	private static final String WEBDAV_ROOT = "/ino:dav/ino:dav";
	private static final String RELATED_OBJECTS = "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8";
	private static final String ATTRIBUTE_KEY = "{http://namespaces.SyneNia.com/Schema}attributeKey";

	private static final Map<String, Class<?>[]> INTERFACES = new LinkedHashMap<String, Class<?>[]>();
	static {
		INTERFACES.put("organization", new Class<?>[] { Organization.class, SyneNiaRegistryObject.class });
		INTERFACES.put("user", new Class<?>[] { SyneNiaUser.class, com.synenia.resourceaccess.resources.SyneNiaUser.class });
		INTERFACES.put("group", new Class<?>[] { SyneNiaRegistryObject.class, SyneNiaGroup.class });
		INTERFACES.put("role", new Class<?>[] { SyneNiaRegistryObject.class, SyneNiaRole.class });
		INTERFACES.put("permission", new Class<?>[] { SyneNiaRegistryObject.class, SyneNiaPermission.class });
		INTERFACES.put("service", new Class<?>[] { SyneNiaService.class });
		INTERFACES.put("serviceBinding", new Class<?>[] { ServiceBinding.class, SyneNiaRegistryObject.class });
		INTERFACES.put("specificationLink", new Class<?>[] { SpecificationLink.class, SyneNiaRegistryObject.class });
		INTERFACES.put("concept", new Class<?>[] { SyneNiaConcept.class });
		INTERFACES.put("classificationScheme", new Class<?>[] { ClassificationScheme.class, SyneNiaRegistryEntry.class });
		INTERFACES.put("classification", new Class<?>[] { Classification.class, SyneNiaRegistryObject.class });
		INTERFACES.put("association", new Class<?>[] { SyneNiaAssociation.class });
		INTERFACES.put("externalLink", new Class<?>[] { SyneNiaExternalLink.class });
		INTERFACES.put("externalIdentifier", new Class<?>[] { ExternalIdentifier.class, SyneNiaRegistryObject.class });
		INTERFACES.put("extrinsicObject", new Class<?>[] { SyneNiaExtrinsicObject.class });
		INTERFACES.put("registryPackage", new Class<?>[] { SyneNiaRegistryPackage.class });
		INTERFACES.put("registryEntry", new Class<?>[] { SyneNiaRegistryEntry.class });
		INTERFACES.put("auditableEvent", new Class<?>[] { SyneNiaAuditableEvent.class });
		INTERFACES.put("savedSearch", new Class<?>[] { SyneNiaRegistryObject.class });
		INTERFACES.put("slot", new Class<?>[] { SyneNiaSlot.class });
		INTERFACES.put("internationalString", new Class<?>[] { SyneNiaInternationalString.class });
		INTERFACES.put("localizedString", new Class<?>[] { LocalizedString.class });
		INTERFACES.put("key", new Class<?>[] { SyneNiaKey.class });
		INTERFACES.put("policy", new Class<?>[] { SyneNiaRegistryObject.class });
		INTERFACES.put("policyActionTemplate", new Class<?>[] { SyneNiaRegistryObject.class });
		INTERFACES.put("policyActionParameter", new Class<?>[] { SyneNiaRegistryObject.class });
		INTERFACES.put("policyParameter", new Class<?>[] { SyneNiaRegistryObject.class });
	}

	/** international strings */
	private static final Set<String> TEXTS = Set.of("name", "description", "usageDescription");
	/** references to objects of their own, by key */
	private static final Set<String> REFERENCES = Set.of("owner", "submittingOrganization", "objectType", "parent",
			"concept", "classificationScheme", "associationType", "targetObject", "specificationObject", "primaryContact",
			"organization", "providingOrganization", "targetBinding", "user", "externalLink", "identificationScheme");
	/** lists of references, by key */
	private static final Set<String> REFERENCE_LISTS = Set.of("externalLinks", "registryObjects", "permissions", "objectTypes",
			"eventTypes");
	/** lists of plain strings */
	private static final Set<String> STRING_LISTS = Set.of("values", "usageParameters");
	/** parts kept inside their owner */
	private static final Set<String> EMBEDDED = Set.of("classifications", "associations", "serviceBindings",
			"specificationLinks", "externalIdentifiers", "slots", "localizedStrings");

	private final Session session;
	private final String kind;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private Object proxy;
	/** the owner of an embedded part */
	private Object enclosing;
	private boolean modified;
	private boolean ignoredForImport;

	private ObjectHandler(Session session, String kind) {
		this.session = session;
		this.kind = kind;
	}

	/** A new object of a kind; registry objects get a new key. */
	public static Object create(Session session, String kind) {
		ObjectHandler handler = new ObjectHandler(session, kind);
		handler.proxy = Proxy.newProxyInstance(ObjectHandler.class.getClassLoader(), INTERFACES.get(kind), handler);
		if (handler.isRegistryObject()) {
			handler.properties.put("key", createKey(session, "uddi:" + UUID.randomUUID()));
			handler.modified = true;
		}
		return handler.proxy;
	}

	public static Object createKey(Session session, String id) {
		Object key = create(session, "key");
		handler(key).properties.put("id", id);
		return key;
	}

	/** The handler behind an object of this stand-in, null for any other object. */
	public static ObjectHandler handler(Object object) {
		if (object != null && Proxy.isProxyClass(object.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(object);
			if (handler instanceof ObjectHandler) {
				return (ObjectHandler) handler;
			}
		}
		return null;
	}

	public String getKind() {
		return kind;
	}

	private boolean isRegistryObject() {
		return RegistryObject.class.isAssignableFrom(INTERFACES.get(kind)[0]);
	}

	public String getId() {
		Object key = properties.get(isRegistryObject() ? "key" : "id");
		return key instanceof String ? (String) key : key == null ? null : (String) handler(key).properties.get("id");
	}

	/** The key of a single reference, without reading the object. */
	public String getReferenceKey(String property) {
		return keyOf(properties.get(property));
	}

	/** The keys of a reference or a list of references of this object. */
	public List<String> getReferenceKeys(String property) {
		Object value = properties.get(property);
		List<String> keys = new ArrayList<String>();
		for (Object reference : value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value)) {
			keys.add(keyOf(reference));
		}
		return keys;
	}

	/** Whether a reference or a list of references of this object names the key. */
	public boolean refersTo(String property, String key) {
		return getReferenceKeys(property).contains(key);
	}

	private static String keyOf(Object reference) {
		if (reference == null || reference instanceof String) {
			return (String) reference;
		}
		return handler(reference).getId();
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isIgnoredForImport() {
		return ignoredForImport;
	}

	/** The object itself, or for an embedded part the object that holds it. */
	public Object getTopObject() {
		ObjectHandler top = this;
		while (top.enclosing != null) {
			top = handler(top.enclosing);
		}
		return top.proxy;
	}

	/** The embedded parts of this object, at any depth. */
	public List<Object> getParts() {
		List<Object> parts = new ArrayList<Object>();
		for (String property : EMBEDDED) {
			for (Object part : list(property)) {
				parts.add(part);
				parts.addAll(handler(part).getParts());
			}
		}
		return parts;
	}

	public Object get(String property) {
		return properties.get(property);
	}

	public void set(String property, Object value) {
		properties.put(property, value);
		modified = true;
	}

	@SuppressWarnings("unchecked")
	private List<Object> list(String property) {
		Object value = properties.get(property);
		if (value == null) {
			value = new ArrayList<Object>();
			properties.put(property, value);
		}
		return (List<Object>) value;
	}

	private Object resolve(Object reference) throws JAXRException {
		return reference instanceof String ? session.getRegistryObject((String) reference) : reference;
	}

	private List<Object> resolveAll(Collection<Object> references) throws JAXRException {
		List<Object> objects = new ArrayList<Object>();
		for (Object reference : references) {
			Object object = resolve(reference);
			if (object != null) {
				objects.add(object);
			}
		}
		return objects;
	}

	private void add(String property, Object value) {
		if (EMBEDDED.contains(property)) {
			handler(value).enclosing = proxy;
		}
		list(property).add(value);
		modified = true;
	}

	private void remove(String property, Object value) {
		String key = keyOf(value);
		list(property).removeIf(v -> v == value || (key != null && key.equals(keyOf(v))));
		modified = true;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return dispatch(method, args == null ? new Object[0] : args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private Object dispatch(Method method, Object[] args) throws Exception {
		String name = method.getName();
		switch (name) {
		case "equals":
			return proxy == args[0] || (getId() != null && handler(args[0]) != null && handler(args[0]).kindIsKey() == kindIsKey()
					&& getId().equals(handler(args[0]).getId()));
		case "hashCode":
			return getId() == null ? System.identityHashCode(proxy) : getId().hashCode();
		case "toString":
			return "key".equals(kind) ? getId() : kind + " " + getId();
		case "getLifeCycleManager":
			return session.getProxy();
		case "toXML":
			return toXML();
		case "toXMLforExport":
			StringBuilder export = new StringBuilder();
			write(export, kind, true);
			return export.toString();
		case "accept":
			accept(args[0]);
			return null;
		case "getEnclosingObject":
			return getTopObject();
		case "getGuid":
			return getId();
		case "isClassifiedWith":
			return isClassifiedWith((String) args[0]);
		case "getSubmittingOrganizationKey":
			return getReferenceKey("submittingOrganization");
		case "getTargetObjectKey":
			return createKey(session, getReferenceKey("targetObject"));
		case "getClassificationSchemeKey":
			Object scheme = ((Concept) proxy).getClassificationScheme();
			return scheme == null ? null : ((RegistryObject) scheme).getKey();
		case "getClassificationScheme":
			return getClassificationScheme();
		case "getParentConcept":
			Object parent = resolve(properties.get("parent"));
			return parent instanceof Concept ? parent : null;
		case "getChildrenConcepts":
			// Children are the session's concepts whose parent key is this object, so this also
			// serves a classification scheme. A concept passed to addChildConcept goes through the
			// generic adder into a childConcepts list that is never read here, so it is returned
			// only if its parent is set, whereas JAXR's Concept returns the children added to it.
			return session.findObjects("concept", "parent", getId());
		case "getChildOrganizations":
			return session.findObjects("organization", "parent", getId());
		case "getChildConceptCount":
			return session.findObjects("concept", "parent", getId()).size();
		case "getUsers":
			return session.findObjects("user", "organization", getId());
		case "getAuditTrail":
			return getAuditTrail();
		case "getAssociatedObjects":
			List<Object> targets = new ArrayList<Object>();
			for (Object association : list("associations")) {
				targets.add(((Association) association).getTargetObject());
			}
			return targets;
		case "getObjectType":
			return properties.containsKey("objectType") ? resolve(properties.get("objectType")) : session.getObjectType(kind);
		case "getVirtualObjectType":
			for (Object classification : list("classifications")) {
				ObjectHandler concept = handler(((Classification) classification).getConcept());
				if (concept != null && VIRTUAL_TYPES.equals(keyOf(concept.getClassificationScheme()))) {
					return concept.proxy;
				}
			}
			return null;
		case "addImportUpdateAuditableEvent":
			return session.createAuditableEvent((RegistryObject) proxy, AuditableEvent.EVENT_TYPE_UPDATED);
		case "getLastModificationDate":
			String lastModified = (String) properties.get(properties.containsKey("timestamp") ? "timestamp" : "lastModified");
			return lastModified == null ? null : Timestamp.from(Instant.parse(lastModified));
		case "isModified":
			return modified;
		case "isModifiedByUser":
			return !getAuditTrail().isEmpty();
		case "isPredefined":
			return session.getRegistry().isPredefined(getId());
		case "setIgnoreForImport":
			ignoredForImport = true;
			return null;
		// users, groups and roles are their own resources of the security store: no system roles
		// come with an imported one, a user's roles are those associated with it
		case "adjustImported":
			return new ArrayList<Object>();
		case "getRoles":
			List<Object> roles = new ArrayList<Object>();
			for (Object role : session.findObjects("role", null, null)) {
				if (handler(role).list("associations").stream().anyMatch(a -> getId().equals(handler(a).getReferenceKey("targetObject")))) {
					roles.add(role);
				}
			}
			return roles;
		case "addRoles":
			for (Object role : (Collection<?>) args[0]) {
				((RegistryObject) role).addAssociation(session.createAssociation((RegistryObject) proxy,
						(Concept) session.getRegistryObject(RELATED_OBJECTS)));
			}
			return null;
		case "setDisplayName":
			set("name", args[0]);
			return null;
		case "save":
			session.saveObjects(List.of(proxy));
			return null;
		case "getRelationShipValue":
			List<Object> values = new ArrayList<Object>();
			for (Object association : list("associations")) {
				if (isValueOf(association, (SyneNiaRelationShipAttribute) args[0])) {
					values.add(((Association) association).getTargetObject());
				}
			}
			return values;
		case "setRelationShipValue":
			SyneNiaRelationShipAttribute attribute = (SyneNiaRelationShipAttribute) args[0];
			list("associations").removeIf(association -> isValueOf(association, attribute));
			for (Object value : (Collection<?>) args[1]) {
				Association association = session.createAssociation((RegistryObject) value, attribute.getAssociationType());
				Slot slot = (Slot) create(session, "slot");
				slot.setName(ATTRIBUTE_KEY);
				slot.setValues(List.of(attribute.getAttributeKey()));
				association.addSlot(slot);
				add("associations", association);
			}
			modified = true;
			return null;
		case "getSlot":
			for (Object slot : list("slots")) {
				if (args[0].equals(handler(slot).properties.get("name"))) {
					return slot;
				}
			}
			return null;
		case "removeSlot":
			list("slots").removeIf(slot -> args[0].equals(handler(slot).properties.get("name")));
			modified = true;
			return null;
		case "removeSlots":
			list("slots").removeIf(slot -> ((Collection<?>) args[0]).contains(handler(slot).properties.get("name")));
			modified = true;
			return null;
		case "getTypedValues":
			return new ArrayList<Object>(list("values"));
		case "isRelative":
			return getRelativeURI() != null;
		case "getRelativeURI":
			return getRelativeURI();
		case "getExternalURI":
			String relative = getRelativeURI();
			return relative == null ? properties.get("externalURI") : session.getQueryManagerURL() + WEBDAV_ROOT + relative;
		case "isUpdateType":
			return ((AuditableEvent) proxy).getEventType() < 100;
		case "isExternal":
			return getReferenceKey("concept") == null && getReferenceKey("classificationScheme") != null;
		case "getClassifiedObject":
		case "getSourceObject":
		case "getService":
		case "getServiceBinding":
			return enclosing;
		case "getRegistryObject":
			return "externalIdentifier".equals(kind) ? enclosing : null;
		case "getValue":
			if ("internationalString".equals(kind)) {
				// For a locale with no value of its own, this stub gives the first stored value of
				// any other locale, and null only when there is none. JAXR's InternationalString
				// defines getValue as the value for the given locale, or for the default locale
				// when none is given.
				return args.length == 0 ? getText(Locale.getDefault()) : getText((Locale) args[0]);
			}
			break;
		case "getLocalStringValue":
			return getText(args[0] == null ? Locale.getDefault() : (Locale) args[0]);
		case "setValue":
			if ("internationalString".equals(kind)) {
				setText(args.length == 1 ? Locale.getDefault() : (Locale) args[0], (String) args[args.length - 1]);
				return null;
			}
			break;
		case "containsValue":
			for (Object text : list("localizedStrings")) {
				if (args[0].equals(handler(text).properties.get("value"))) {
					return true;
				}
			}
			return false;
		default:
		}
		return property(method, args);
	}

	private boolean kindIsKey() {
		return "key".equals(kind);
	}

	/** Generic member access by name: getX, setX, isX, addX(s), removeX(s). */
	private Object property(Method method, Object[] args) throws Exception {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.startsWith("get") && args.length == 0) {
			// Derived JAXR members without a case above, such as Concept.getPath or
			// getDescendantConcepts, fall through to here and give only what was stored under that
			// name: null, or an empty list. JAXR computes these from the concept tree.
			String property = property(name, 3);
			Object value = properties.get(property);
			if (Collection.class.isAssignableFrom(type)) {
				return STRING_LISTS.contains(property) ? new ArrayList<Object>(list(property)) : resolveAll(list(property));
			} else if (TEXTS.contains(property) && value == null && isRegistryObject()) {
				value = create(session, "internationalString");
				properties.put(property, value);
				return value;
			} else if (type == int.class) {
				return value == null ? 0 : Integer.parseInt((String) value);
			} else if (Date.class.isAssignableFrom(type)) {
				return value == null ? null : Timestamp.from(Instant.parse((String) value));
			}
			return REFERENCES.contains(property) ? resolve(value) : value;
		} else if (name.startsWith("is") && args.length == 0 && type == boolean.class) {
			return Boolean.parseBoolean((String) properties.get(property(name, 2)));
		} else if (name.startsWith("set") && args.length == 1) {
			String property = property(name, 3);
			Object value = args[0];
			if (value instanceof Collection) {
				properties.remove(property);
				for (Object element : (Collection<?>) value) {
					add(property, element);
				}
			} else if (value instanceof Date) {
				set(property, ((Date) value).toInstant().toString());
			} else {
				set(property, value instanceof Number || value instanceof Boolean ? value.toString() : value);
			}
			return null;
		} else if ((name.startsWith("add") || name.startsWith("remove")) && args.length == 1) {
			boolean add = name.startsWith("add");
			String property = property(name, add ? 3 : 6);
			Collection<?> values = args[0] instanceof Collection ? (Collection<?>) args[0] : List.of(args[0]);
			if (!property.endsWith("s") || !(args[0] instanceof Collection)) {
				property += "s";
			}
			for (Object value : new ArrayList<Object>(values)) {
				if (add) {
					add(property, value);
				} else {
					remove(property, value);
				}
			}
			return null;
		}
		// Any member not matched above by name and argument count ends here, for example a getter
		// that takes arguments, such as InternationalString.getLocalizedString(Locale, String).
		// The JAXR interfaces this proxy implements define a result for such members.
		throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + name);
	}

	private static String property(String member, int prefix) {
		return Character.toLowerCase(member.charAt(prefix)) + member.substring(prefix + 1);
	}

	/** Whether an association holds a value of the relationship attribute: its type and attribute key match. */
	private static boolean isValueOf(Object association, SyneNiaRelationShipAttribute attribute) {
		ObjectHandler handler = handler(association);
		for (Object slot : handler.list("slots")) {
			if (ATTRIBUTE_KEY.equals(handler(slot).properties.get("name"))
					&& handler(slot).list("values").contains(attribute.getAttributeKey())
					&& handler(attribute.getAssociationType()).getId().equals(handler.getReferenceKey("associationType"))) {
				return true;
			}
		}
		return false;
	}

	private boolean isClassifiedWith(String conceptKey) {
		for (Object classification : list("classifications")) {
			if (conceptKey.equals(handler(classification).getReferenceKey("concept"))) {
				return true;
			}
		}
		return false;
	}

	private Object getClassificationScheme() throws JAXRException {
		if ("classification".equals(kind)) {
			Object concept = resolve(properties.get("concept"));
			return concept != null ? ((Concept) concept).getClassificationScheme() : resolve(properties.get("classificationScheme"));
		}
		Object parent = resolve(properties.get("parent"));
		return parent instanceof Concept ? ((Concept) parent).getClassificationScheme() : parent;
	}

	private List<Object> getAuditTrail() throws JAXRException {
		List<Object> trail = session.findObjects("auditableEvent", "registryObjects", getId());
		trail.sort(Comparator.comparing(e -> (String) handler(e).properties.get("timestamp")));
		return trail;
	}

	/**
	 * The repository path of a link into the registry's WebDAV, null for any other link. Such a
	 * link is relative: its URI is this path in the WebDAV of the registry that holds it.
	 */
	private String getRelativeURI() {
		String uri = (String) properties.get("externalURI");
		return uri != null && (WebDAVFolderBasics.isWebDAVAddress(uri) || uri.startsWith("/")) ? WebDAVFolderBasics.getRelativeWebDAVName(uri) : null;
	}

	/** The visitor's method of the object's kind; policies and their parts have none and take nothing along. */
	private void accept(Object visitor) throws Exception {
		String visit = "visit" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
		for (Method method : SyneNiaRegistryObjectVisitor.class.getMethods()) {
			if (method.getName().equals(visit)) {
				method.invoke(visitor, proxy);
				return;
			}
		}
		if (!kind.startsWith("policy")) {
			throw new UnsupportedOperationException("SyneNiaRegistryObject.accept for " + kind);
		}
	}

	private String getText(Locale locale) {
		String first = null;
		for (Object text : list("localizedStrings")) {
			ObjectHandler localized = handler(text);
			if (locale.equals(localized.properties.get("locale"))) {
				return (String) localized.properties.get("value");
			}
			first = first == null ? (String) localized.properties.get("value") : first;
		}
		return first;
	}

	private void setText(Locale locale, String value) {
		for (Object text : list("localizedStrings")) {
			if (locale.equals(handler(text).properties.get("locale"))) {
				handler(text).set("value", value);
				return;
			}
		}
		Object text = create(session, "localizedString");
		handler(text).properties.put("locale", locale);
		handler(text).properties.put("value", value);
		add("localizedStrings", text);
	}

	// ---------------------------------------------------------------- XML

	/**
	 * The one XML form of an object, for export, import and the store: the kind as root element,
	 * the key first, then the other properties with references as keys, then the embedded parts.
	 * The export leaves out the lifecycle states: their node URLs go beside the object.
	 */
	public String toXML() {
		// JAXR's RegistryObject.toXML gives the registry's own XML format. This stub instead
		// writes its own form, with one element per stored property, which read takes back.
		StringBuilder xml = new StringBuilder();
		write(xml, kind, false);
		return xml.toString();
	}

	private void write(StringBuilder xml, String element, boolean export) {
		xml.append('<').append(element).append(">\n");
		if (isRegistryObject()) {
			xml.append("<key>").append(escape(getId())).append("</key>\n");
		}
		for (int pass = 0; pass < 2; pass++) {
			for (Map.Entry<String, Object> property : properties.entrySet()) {
				String name = property.getKey();
				Object value = property.getValue();
				if (name.equals("key") || (value instanceof List) != (pass == 1) || (value instanceof List && ((List<?>) value).isEmpty())) {
					continue;
				}
				if (handler(value) != null && handler(value).kind.equals("internationalString")) {
					xml.append('<').append(name).append('>');
					for (Object text : handler(value).list("localizedStrings")) {
						ObjectHandler localized = handler(text);
						xml.append("<localString xml:lang=\"").append(((Locale) localized.properties.get("locale")).toLanguageTag())
								.append("\">").append(escape((String) localized.properties.get("value"))).append("</localString>");
					}
					xml.append("</").append(name).append(">\n");
				} else if (value instanceof List) {
					xml.append('<').append(name).append(">\n");
					for (Object element2 : (List<?>) value) {
						if (export && LCMFactoryImpl.isState(element2)) {
							continue;
						} else if (EMBEDDED.contains(name)) {
							handler(element2).write(xml, handler(element2).kind, export);
						} else {
							String item = REFERENCE_LISTS.contains(name) ? "ref" : "value";
							xml.append('<').append(item).append('>').append(escape(keyOf(element2))).append("</").append(item).append(">\n");
						}
					}
					xml.append("</").append(name).append(">\n");
				} else {
					String text = value instanceof Locale ? ((Locale) value).toLanguageTag() : keyOf(value);
					xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
				}
			}
		}
		xml.append("</").append(element).append(">\n");
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads an object from its XML form; references stay keys until they are read. */
	public static Object read(Session session, Element element) {
		ObjectHandler handler = handler(create(session, element.getTagName()));
		handler.modified = false;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			String name = child.getTagName();
			if (name.equals("key")) {
				handler.properties.put("key", createKey(session, child.getTextContent().trim()));
			} else if (TEXTS.contains(name) && handler.isRegistryObject()) {
				Object text = create(session, "internationalString");
				for (Element localString : children(child)) {
					handler(text).setText(Locale.forLanguageTag(localString.getAttribute("xml:lang")), localString.getTextContent());
				}
				handler.properties.put(name, text);
			} else if (EMBEDDED.contains(name)) {
				for (Element part : children(child)) {
					handler.add(name, read(session, part));
				}
			} else if (REFERENCE_LISTS.contains(name) || STRING_LISTS.contains(name)) {
				for (Element item : children(child)) {
					handler.list(name).add(item.getTextContent().trim());
				}
			} else if (name.equals("locale")) {
				handler.properties.put(name, Locale.forLanguageTag(child.getTextContent().trim()));
			} else {
				handler.properties.put(name, REFERENCES.contains(name) ? child.getTextContent().trim() : child.getTextContent());
			}
		}
		handler.modified = false;
		return handler.proxy;
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return Collections.unmodifiableList(children);
	}
}
