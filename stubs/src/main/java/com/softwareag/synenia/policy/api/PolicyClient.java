/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.softwareag.synenia.policy.StoredPolicies;
import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.lcm.LCMFactoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;

/**
 * The policy engine's client. Its export handler computes what an object takes along from the
 * stored objects: the object with its external links and their repository files, a taxonomy's
 * concepts, an asset's object type; with instances, the objects of a type or classified with a
 * taxonomy, and their object types.
 */
public class PolicyClient implements IPolicyClient {
	private static final String LIFECYCLE_MODEL = "uddi:62410da4-ef68-11dc-a886-d365d156c97a";
	private static final String INITIAL_STATE_ACTION = "uddi:072cb70e-d395-4516-94b4-7917b6129341";

	public void onExport(RegistryObject object, Map<String, Object> exportHandlerMap) {
		PolicyExportHandlerParameters parameters = (PolicyExportHandlerParameters) exportHandlerMap.get("exportParameters");
		PolicyExportHandlerResult result = new PolicyExportHandlerResult();
		try {
			Session session = Session.of(object.getLifeCycleManager());
			if (object instanceof Organization) {
				addOrgSets((Organization) object, parameters, result, session);
				exportHandlerMap.put("exportResult", result);
				return;
			}
			List<Object> concepts = new ArrayList<Object>();
			boolean type = object instanceof Concept && ObjectHandler.OBJECT_TYPES.equals(
					((Concept) object).getClassificationScheme() == null ? null : ((Concept) object).getClassificationScheme().getKey().getId());
			if (type) {
				takeAlong(object, result.assetTypes, result.webdavAssetTypes);
			} else if (object instanceof ClassificationScheme || object instanceof Concept) {
				takeAlong(object, result.nonShared, result.webdavNonShared);
				collectConcepts(object, concepts, session);
				for (Object concept : concepts) {
					takeAlong((RegistryObject) concept, result.nonShared, result.webdavNonShared);
				}
			} else if (object instanceof User) {
				takeAlong(object, result.nonShared, result.webdavNonShared);
				for (Object group : session.findObjects("group", null, null)) {
					if (StoredPolicies.targets((RegistryObject) group, null).contains(object)) {
						result.nonShared.add((RegistryObject) group);
					}
				}
			} else {
				takeAlong(object, result.nonShared, result.webdavNonShared);
				if (object.getObjectType() != null && !parameters.ignoreAssetTypes) {
					result.assetTypes.add(object.getObjectType());
				}
			}
			if (parameters.includeInstances) {
				if (object instanceof Concept && !type) {
					concepts.add(object);
				}
				for (Object instance : getInstances(object, type, concepts, session)) {
					PolicyExportHandlerResult.ObjectSet set = new PolicyExportHandlerResult.ObjectSet((RegistryObject) instance);
					set.objects.add((RegistryObject) instance);
					if (!parameters.instanceShortList) {
						takeAlong((RegistryObject) instance, set.objects, set.webdav);
					}
					result.instanceSets.add(set);
					Concept instanceType = ((RegistryObject) instance).getObjectType();
					if (instanceType != null && !parameters.ignoreAssetTypes) {
						takeAlong(instanceType, result.assetTypes, result.webdavAssetTypes);
					}
				}
			}
		} catch (JAXRException e) {
			throw new IllegalStateException(e);
		}
		exportHandlerMap.put("exportResult", result);
	}

	/**
	 * The organization's set, then those of its child organizations unless left out: its users
	 * (unless the mode leaves them out), groups, roles and permissions are related; the objects its
	 * associations name (with a policy's parameters) and its external links are associated; the
	 * asset types it submitted are its types.
	 */
	private static void addOrgSets(Organization organization, PolicyExportHandlerParameters parameters,
			PolicyExportHandlerResult result, Session session) throws JAXRException {
		PolicyExportHandlerResult.OrgSet set = new PolicyExportHandlerResult.OrgSet(organization);
		String key = organization.getKey().getId();
		boolean users = parameters.exportOrganizationMode == PolicyExportHandlerParameters.ExportOrganizationMode.OBJECTS
				|| parameters.exportOrganizationMode == PolicyExportHandlerParameters.ExportOrganizationMode.OBJECTS_WITH_LCM;
		for (String kind : users ? List.of("user", "group", "role", "permission") : List.of("group", "role", "permission")) {
			for (Object related : session.findObjects(kind, "organization", key)) {
				set.relatedObjects.add((RegistryObject) related);
			}
		}
		for (RegistryObject target : StoredPolicies.targets(organization, null)) {
			if (target != null) {
				set.associatedObjects.addAll(StoredPolicies.withParameters(target));
			}
		}
		for (Object link : organization.getExternalLinks()) {
			takeAlong((RegistryObject) link, set.associatedObjects, set.associatedWebdav);
		}
		for (Object concept : session.findObjects("concept", "submittingOrganization", key)) {
			if (ObjectHandler.OBJECT_TYPES.equals(ObjectHandler.handler(concept).getReferenceKey("parent"))) {
				PolicyExportHandlerResult.OrgType type = new PolicyExportHandlerResult.OrgType((Concept) concept);
				takeAlong((Concept) concept, type.objects, type.webdav);
				set.orgTypes.add(type);
			}
		}
		if (parameters.exportOrganizationMode == PolicyExportHandlerParameters.ExportOrganizationMode.OBJECTS_WITH_LCM) {
			addPoliciesAndLifecycleModels(set, key, session);
		}
		result.organizationSets.add(set);
		if (parameters.subOrganizations) {
			for (Object child : organization.getChildOrganizations()) {
				addOrgSets((Organization) child, parameters, result, session);
			}
		}
	}

	/**
	 * An object set for each policy (with its parameters) and lifecycle model (with its states)
	 * that the organization submitted and that is not associated with it already.
	 */
	private static void addPoliciesAndLifecycleModels(PolicyExportHandlerResult.OrgSet set, String organization, Session session)
			throws JAXRException {
		for (Object object : session.findObjects(null, "submittingOrganization", organization)) {
			boolean model = object instanceof ClassificationScheme && ((SyneNiaRegistryObject) object).isClassifiedWith(LIFECYCLE_MODEL);
			if ((model || "policy".equals(ObjectHandler.handler(object).getKind())) && !set.associatedObjects.contains(object)) {
				PolicyExportHandlerResult.ObjectSet objects = new PolicyExportHandlerResult.ObjectSet((RegistryObject) object);
				objects.objects.addAll(StoredPolicies.withParameters((RegistryObject) object));
				for (Object state : model ? session.findObjects("concept", "parent", ObjectHandler.handler(object).getId()) : List.of()) {
					objects.objects.add((RegistryObject) state);
				}
				set.orgObjectSets.add(objects);
			}
		}
	}

	/** The object, its external links and the repository files of the links into the WebDAV. */
	private static void takeAlong(RegistryObject object, Collection<RegistryObject> objects, Collection<String> webdav)
			throws JAXRException {
		if (!objects.contains(object)) {
			objects.add(object);
		}
		for (Object link : object.getExternalLinks()) {
			if (!objects.contains(link)) {
				objects.add((RegistryObject) link);
			}
			if (((SyneNiaExternalLink) link).isRelative()) {
				webdav.add(((SyneNiaExternalLink) link).getRelativeURI());
			}
		}
	}

	private static void collectConcepts(RegistryObject parent, List<Object> concepts, Session session) throws JAXRException {
		for (Object concept : session.findObjects("concept", "parent", parent.getKey().getId())) {
			concepts.add(concept);
			collectConcepts((RegistryObject) concept, concepts, session);
		}
	}

	/** The objects of a type, or the objects classified with one of the concepts. */
	private static List<Object> getInstances(RegistryObject object, boolean type, List<Object> concepts, Session session)
			throws JAXRException {
		List<Object> instances = new ArrayList<Object>();
		for (Object candidate : session.findObjects(null, null, null)) {
			boolean instance = type && object.equals(((RegistryObject) candidate).getObjectType());
			for (Object concept : concepts) {
				instance |= ((SyneNiaRegistryObject) candidate).isClassifiedWith(((RegistryObject) concept).getKey().getId());
			}
			if (instance && !(candidate instanceof Concept)) {
				instances.add(candidate);
			}
		}
		return instances;
	}

	/**
	 * Runs the policy's actions on the objects and saves them. The stand-in carries out one
	 * action: setting the initial state, which puts an object into the initial state of each
	 * lifecycle model associated with its type.
	 */
	public void onTrigger(Policy policy, List<RegistryObject> objects) throws JAXRException {
		for (RegistryObject template : StoredPolicies.targets(policy.getJAXRObject(), null)) {
			if (!INITIAL_STATE_ACTION.equals(template.getKey().getId())) {
				throw new UnsupportedOperationException("IPolicyClient.onTrigger of the action " + template.getName().getValue());
			}
			for (RegistryObject object : objects) {
				LCMFactoryImpl.enterInitialStates(Session.of(object.getLifeCycleManager()), object);
			}
		}
		Session.of(policy.getJAXRObject().getLifeCycleManager()).saveObjects(objects);
	}
}
