/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy;

import com.softwareag.synenia.policy.api.Policy;
import com.softwareag.synenia.policy.api.PolicyActionInstance;
import com.softwareag.synenia.policy.api.PolicyActionParameter;
import com.softwareag.synenia.policy.api.PolicyActionTemplate;
import com.softwareag.synenia.policy.api.PolicyLifeCycleManager;
import com.softwareag.synenia.policy.api.PolicyParameter;
import com.softwareag.synenia.policy.api.PolicyQueryManager;
import com.softwareag.synenia.policy.model.PolicyType;
import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

/** The managers of the policy engine over a connection: policies are stored objects (see StoredPolicies). */
public class PolicyManagerFactory {
	public static PolicyQueryManager getPolicyQueryManager(Connection connection) throws PolicyException {
		Session session = Session.of(connection);
		return new PolicyQueryManager() {
			/** null when the registry has no policy of that key. */
			public Policy getPolicy(String policyId) throws JAXRException {
				RegistryObject policy = session.getRegistryObject(policyId, "policy");
				return policy == null ? null : new StoredPolicies.StoredPolicy((SyneNiaRegistryObject) policy);
			}

			public PolicyActionParameter getPolicyActionParameter(String parameterId) throws JAXRException {
				RegistryObject parameter = session.getRegistryObject(parameterId, "policyActionParameter");
				return parameter == null ? null : new StoredPolicies.ActionParameter(parameter);
			}

			public PolicyActionTemplate getPolicyAction(String templateId) throws JAXRException {
				RegistryObject template = session.getRegistryObject(templateId, "policyActionTemplate");
				return template == null ? null : new StoredPolicies.ActionTemplate(template);
			}
		};
	}

	public static PolicyLifeCycleManager getPolicyLifeCycleManager(Connection connection) throws PolicyException {
		Session session = Session.of(connection);
		return new PolicyLifeCycleManager() {
			public Policy createPolicy(PolicyType type, String name, String description, boolean b) throws JAXRException {
				SyneNiaRegistryObject policy = (SyneNiaRegistryObject) ObjectHandler.create(session, "policy");
				policy.setName(session.createInternationalString(name));
				policy.setDescription(session.createInternationalString(description));
				ObjectHandler.handler(policy).set("policyType", type.name());
				return new StoredPolicies.StoredPolicy(policy);
			}

			/** An association to the template, to be added to a policy. */
			public PolicyActionInstance createActionInstance(PolicyActionTemplate template) throws JAXRException {
				RegistryObject target = ((StoredPolicies.ActionTemplate) template).object;
				SyneNiaAssociation instance = (SyneNiaAssociation) session.createAssociation(target,
						(javax.xml.registry.infomodel.Concept) session.getRegistryObject(StoredPolicies.RELATED_OBJECTS));
				return new StoredPolicies.ActionInstance(instance);
			}

			public PolicyParameter createPolicyParameter(PolicyActionParameter parameterTemplate) throws JAXRException {
				SyneNiaRegistryObject parameter = (SyneNiaRegistryObject) ObjectHandler.create(session, "policyParameter");
				RegistryObject actionParameter = ((StoredPolicies.ActionParameter) parameterTemplate).object;
				parameter.setName(actionParameter.getName());
				StoredPolicies.associate(parameter, actionParameter, StoredPolicies.RELATED_OBJECTS);
				return new StoredPolicies.Parameter(parameter);
			}

			/** Saves the policy with its parameter objects. */
			public void savePolicy(Policy policy) throws JAXRException {
				session.saveObjects(((StoredPolicies.StoredPolicy) policy).getObjects());
			}
		};
	}
}
