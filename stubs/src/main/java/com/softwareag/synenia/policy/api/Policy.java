/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;

public interface Policy {
	List<PolicyActionInstance> getActionInstancesByTemplateId(String templateId) throws JAXRException;

	SyneNiaRegistryObject getJAXRObject();

	void addActionInstance(PolicyActionInstance instance) throws JAXRException;

	void addEventType(Concept eventType);

	void addObjectType(Concept objectType);

	void setPriority(int priority);

	void setSystem();
}
