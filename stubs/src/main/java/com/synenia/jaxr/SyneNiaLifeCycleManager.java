/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.softwareag.synenia.policy.api.PolicyContextParameters;
import java.util.Collection;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface SyneNiaLifeCycleManager extends BusinessLifeCycleManager {
	Collection<String> getErrorKeys();

	SyneNiaImportValidator createImportValidator(boolean b1, boolean b2);

	void addPolicyParameter(String name, PolicyContextParameters parameters);

	void deleteAuditableEvents(RegistryObject object, Collection<String> auditKeys);

	void saveObjectsInternal(Collection<? extends RegistryObject> objects, int qualifiers) throws JAXRException;

	void saveObjectsInternalNoPresentAudits(Collection<? extends RegistryObject> objects, int qualifiers);

	void saveSchema(String webdavFilename, String schema) throws JAXRException;
}
