/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy;

import com.softwareag.synenia.policy.api.IPolicyClient;
import com.softwareag.synenia.policy.api.PolicyClient;
import javax.xml.registry.Connection;

public class PolicyClientFactory {
	public static IPolicyClient getPolicyClient(Connection connection) throws PolicyException {
		return new PolicyClient();
	}
}
