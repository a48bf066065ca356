/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import javax.xml.registry.JAXRException;

public interface PolicyQueryManager {
	Policy getPolicy(String policyId) throws JAXRException;

	PolicyActionParameter getPolicyActionParameter(String parameterId) throws JAXRException;

	PolicyActionTemplate getPolicyAction(String templateId) throws JAXRException;
}
