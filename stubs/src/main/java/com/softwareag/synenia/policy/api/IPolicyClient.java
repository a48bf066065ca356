/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import java.util.List;
import java.util.Map;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface IPolicyClient {
	void onExport(RegistryObject object, Map<String, Object> exportHandlerMap);

	void onTrigger(Policy policy, List<RegistryObject> objects) throws JAXRException;
}
