/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy;

import com.softwareag.synenia.policy.api.Policy;
import com.softwareag.synenia.policy.api.PolicyActionInstance;
import com.softwareag.synenia.policy.api.PolicyActionParameter;
import com.softwareag.synenia.policy.api.PolicyActionTemplate;
import com.softwareag.synenia.policy.api.PolicyParameter;
import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.infomodel.SyneNiaSlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Policies as stored registry objects in the one XML form. A policy (kind policy) holds its
 * action instances as associations to their action templates (kind policyActionTemplate), and
 * its object types and event types as references. An action instance holds associations of type
 * ACTION_PARAMETER to its parameters: objects of their own (kind policyParameter) with their
 * values in the slot "ParameterValue" and an association of type RELATED_OBJECTS to their action
 * parameter (kind policyActionParameter). A template holds associations to its action parameters.
 */
public final class StoredPolicies {
	static final String RELATED_OBJECTS = "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8";
	static final String ACTION_PARAMETER = "uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87";
	static final String PARAMETER_VALUE = "ParameterValue";

	private StoredPolicies() {
	}

	/** Adds an association of the type (a concept by key) from the source to the target. */
	static Association associate(RegistryObject source, RegistryObject target, String typeKey) throws JAXRException {
		Session session = Session.of(source.getLifeCycleManager());
		Association association = session.createAssociation(target, (Concept) session.getRegistryObject(typeKey));
		source.addAssociation(association);
		return association;
	}

	/** The object and, for a policy, the parameter objects its action instances hold. */
	public static List<RegistryObject> withParameters(RegistryObject object) throws JAXRException {
		return "policy".equals(ObjectHandler.handler(object).getKind()) ? new StoredPolicy((SyneNiaRegistryObject) object).getObjects()
				: new ArrayList<RegistryObject>(List.of(object));
	}

	/** The targets of the object's associations of the type (null: any). */
	public static List<RegistryObject> targets(RegistryObject source, String typeKey) throws JAXRException {
		List<RegistryObject> targets = new ArrayList<RegistryObject>();
		for (Object association : source.getAssociations()) {
			if (typeKey == null || typeKey.equals(ObjectHandler.handler(association).getReferenceKey("associationType"))) {
				targets.add(((Association) association).getTargetObject());
			}
		}
		return targets;
	}

	static class StoredPolicy implements Policy {
		final SyneNiaRegistryObject object;

		StoredPolicy(SyneNiaRegistryObject object) {
			this.object = object;
		}

		public List<PolicyActionInstance> getActionInstancesByTemplateId(String templateId) throws JAXRException {
			List<PolicyActionInstance> instances = new ArrayList<PolicyActionInstance>();
			for (Object association : object.getAssociations()) {
				if (templateId.equals(ObjectHandler.handler(association).getReferenceKey("targetObject"))) {
					instances.add(new ActionInstance((SyneNiaAssociation) association));
				}
			}
			return instances;
		}

		public SyneNiaRegistryObject getJAXRObject() {
			return object;
		}

		public void addActionInstance(PolicyActionInstance instance) throws JAXRException {
			object.addAssociation(instance.getJAXRObject());
		}

		public void addEventType(Concept eventType) {
			addReference("eventTypes", eventType);
		}

		public void addObjectType(Concept objectType) {
			addReference("objectTypes", objectType);
		}

		private void addReference(String property, Concept concept) {
			ObjectHandler handler = ObjectHandler.handler(object);
			List<String> keys = handler.getReferenceKeys(property);
			keys.add(ObjectHandler.handler(concept).getId());
			handler.set(property, keys);
		}

		public void setPriority(int priority) {
			ObjectHandler.handler(object).set("priority", String.valueOf(priority));
		}

		public void setSystem() {
			ObjectHandler.handler(object).set("system", "true");
		}

		/** The policy and every parameter object its action instances hold, at any depth. */
		List<RegistryObject> getObjects() throws JAXRException {
			List<RegistryObject> objects = new ArrayList<RegistryObject>(List.of(object));
			for (Object association : object.getAssociations()) {
				addParameters((RegistryObject) association, objects);
			}
			return objects;
		}

		private static void addParameters(RegistryObject holder, List<RegistryObject> objects) throws JAXRException {
			for (RegistryObject parameter : targets(holder, null)) {
				if (parameter != null && "policyParameter".equals(ObjectHandler.handler(parameter).getKind()) && !objects.contains(parameter)) {
					objects.add(parameter);
					addParameters(parameter, objects);
				}
			}
		}
	}

	static class ActionInstance implements PolicyActionInstance {
		final SyneNiaAssociation association;

		ActionInstance(SyneNiaAssociation association) {
			this.association = association;
		}

		public SyneNiaAssociation getJAXRObject() {
			return association;
		}

		@SuppressWarnings("unchecked")
		public Collection<SyneNiaAssociation> getAssociations() throws JAXRException {
			return association.getAssociations();
		}

		public List<PolicyParameter> getParameters() throws JAXRException {
			List<PolicyParameter> parameters = new ArrayList<PolicyParameter>();
			for (RegistryObject parameter : targets(association, ACTION_PARAMETER)) {
				if (parameter != null) {
					parameters.add(new Parameter((SyneNiaRegistryObject) parameter));
				}
			}
			return parameters;
		}

		public Key getKey() throws JAXRException {
			return association.getKey();
		}

		/** The parameter of that (display) name, null when there is none. */
		public PolicyParameter getParameter(String parameterId) throws JAXRException {
			for (PolicyParameter parameter : getParameters()) {
				if (parameterId.equals(parameter.getJAXRObject().getName().getValue())) {
					return parameter;
				}
			}
			return null;
		}

		public void addAssociation(RegistryObject target, String associationTypeKey) throws JAXRException {
			associate(association, target, associationTypeKey);
		}

		public void addParameter(PolicyParameter parameter) throws JAXRException {
			associate(association, parameter.getJAXRObject(), ACTION_PARAMETER);
		}
	}

	static class Parameter implements PolicyParameter {
		final SyneNiaRegistryObject object;

		Parameter(SyneNiaRegistryObject object) {
			this.object = object;
		}

		public PolicyActionParameter getActionParameter() throws JAXRException {
			for (RegistryObject target : targets(object, RELATED_OBJECTS)) {
				if (target != null && "policyActionParameter".equals(ObjectHandler.handler(target).getKind())) {
					return new ActionParameter(target);
				}
			}
			return null;
		}

		public SyneNiaRegistryObject getJAXRObject() {
			return object;
		}

		@SuppressWarnings("unchecked")
		public Collection<String> getValues() throws JAXRException {
			SyneNiaSlot slot = (SyneNiaSlot) object.getSlot(PARAMETER_VALUE);
			return slot == null ? new ArrayList<String>() : new ArrayList<String>(slot.getValues());
		}

		public String getValue() throws JAXRException {
			Collection<String> values = getValues();
			return values.isEmpty() ? null : values.iterator().next();
		}

		public boolean getValueAsBoolean() throws JAXRException {
			return Boolean.parseBoolean(getValue());
		}

		public void addAssociation(RegistryObject target, String associationTypeKey) throws JAXRException {
			associate(object, target, associationTypeKey);
		}

		/** A registry object is kept by its key, any other value as its text. */
		public void setValue(Object value) throws JAXRException {
			setValues(List.of(value instanceof RegistryObject ? ((RegistryObject) value).getKey().getId() : String.valueOf(value)));
		}

		public void setValues(Collection<String> values) throws JAXRException {
			object.removeSlot(PARAMETER_VALUE);
			SyneNiaSlot slot = (SyneNiaSlot) ObjectHandler.create(Session.of(object.getLifeCycleManager()), "slot");
			slot.setName(PARAMETER_VALUE);
			slot.setValues(new ArrayList<String>(values));
			object.addSlot(slot);
		}
	}

	static class ActionTemplate implements PolicyActionTemplate {
		final RegistryObject object;

		ActionTemplate(RegistryObject object) {
			this.object = object;
		}

		public List<PolicyActionParameter> getActionParameters() throws JAXRException {
			List<PolicyActionParameter> parameters = new ArrayList<PolicyActionParameter>();
			for (RegistryObject target : targets(object, null)) {
				if (target != null) {
					parameters.add(new ActionParameter(target));
				}
			}
			return parameters;
		}

		/** The action parameter of that name, null when there is none. */
		public PolicyActionParameter getActionParameter(String name) throws JAXRException {
			for (RegistryObject target : targets(object, null)) {
				if (target != null && name.equals(target.getName().getValue())) {
					return new ActionParameter(target);
				}
			}
			return null;
		}
	}

	static class ActionParameter implements PolicyActionParameter {
		final RegistryObject object;

		ActionParameter(RegistryObject object) {
			this.object = object;
		}

		public Key getKey() throws JAXRException {
			return object.getKey();
		}
	}
}
