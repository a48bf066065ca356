/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.softwareag.synenia.policy.model.PolicyType;
import javax.xml.registry.JAXRException;

public interface PolicyLifeCycleManager {
	Policy createPolicy(PolicyType type, String name, String description, boolean b) throws JAXRException;

	PolicyActionInstance createActionInstance(PolicyActionTemplate template) throws JAXRException;

	PolicyParameter createPolicyParameter(PolicyActionParameter parameterTemplate) throws JAXRException;

	void savePolicy(Policy policy) throws JAXRException;
}
