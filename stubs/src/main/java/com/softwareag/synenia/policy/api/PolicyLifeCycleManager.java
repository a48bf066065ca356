/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.softwareag.synenia.policy.model.PolicyType;

public interface PolicyLifeCycleManager {
	Policy createPolicy(PolicyType type, String name, String description, boolean b);

	PolicyActionInstance createActionInstance(PolicyActionTemplate template);

	PolicyParameter createPolicyParameter(PolicyActionParameter parameterTemplate);

	void savePolicy(Policy policy);
}
