/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy;

import com.softwareag.synenia.policy.api.PolicyLifeCycleManager;
import com.softwareag.synenia.policy.api.PolicyQueryManager;
import javax.xml.registry.Connection;

public class PolicyManagerFactory {
	public static PolicyQueryManager getPolicyQueryManager(Connection connection) throws PolicyException {
		throw new UnsupportedOperationException("PolicyManagerFactory.getPolicyQueryManager");
	}

	public static PolicyLifeCycleManager getPolicyLifeCycleManager(Connection connection) throws PolicyException {
		throw new UnsupportedOperationException("PolicyManagerFactory.getPolicyLifeCycleManager");
	}
}
