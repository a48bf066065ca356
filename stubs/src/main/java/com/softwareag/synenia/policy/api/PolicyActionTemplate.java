/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import java.util.List;
import javax.xml.registry.JAXRException;

public interface PolicyActionTemplate {
	List<PolicyActionParameter> getActionParameters() throws JAXRException;

	PolicyActionParameter getActionParameter(String name) throws JAXRException;
}
