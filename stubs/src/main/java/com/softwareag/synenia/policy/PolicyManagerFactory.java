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
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;

/** The managers of the policy engine over a connection. Policies themselves are not done. */
public class PolicyManagerFactory {
	public static PolicyQueryManager getPolicyQueryManager(Connection connection) throws PolicyException {
		return new PolicyQueryManager() {
			/** null when the registry has no object of that key. */
			public Policy getPolicy(String policyId) throws JAXRException {
				if (connection.getRegistryService().getBusinessQueryManager().getRegistryObject(policyId) == null) {
					return null;
				}
				throw new UnsupportedOperationException("PolicyQueryManager.getPolicy of a stored policy");
			}

			public PolicyActionParameter getPolicyActionParameter(String parameterId) {
				throw new UnsupportedOperationException("PolicyQueryManager.getPolicyActionParameter");
			}

			public PolicyActionTemplate getPolicyAction(String templateId) {
				throw new UnsupportedOperationException("PolicyQueryManager.getPolicyAction");
			}
		};
	}

	public static PolicyLifeCycleManager getPolicyLifeCycleManager(Connection connection) throws PolicyException {
		return new PolicyLifeCycleManager() {
			public Policy createPolicy(PolicyType type, String name, String description, boolean b) {
				throw new UnsupportedOperationException("PolicyLifeCycleManager.createPolicy");
			}

			public PolicyActionInstance createActionInstance(PolicyActionTemplate template) {
				throw new UnsupportedOperationException("PolicyLifeCycleManager.createActionInstance");
			}

			public PolicyParameter createPolicyParameter(PolicyActionParameter parameterTemplate) {
				throw new UnsupportedOperationException("PolicyLifeCycleManager.createPolicyParameter");
			}

			public void savePolicy(Policy policy) {
				throw new UnsupportedOperationException("PolicyLifeCycleManager.savePolicy");
			}
		};
	}
}
