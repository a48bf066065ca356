/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.util.Collection;
import java.util.List;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.infomodel.RegistryObject;

public interface SyneNiaImportValidator {
	BulkResponse validate();

	Collection<RegistryObject> getIgnoredObjects();

	Collection<RegistryObject> getReplacingObjectsOldState();

	Collection<RegistryObject> getReplacingObjects();

	RegistryObject getImportedObject(String key);

	void importObject(String xml);

	void importObject(String xml, String urlPrefix, List lcnList);

	void removeImportedObject(String key);

	void setConflictListener(SyneNiaConflictListener listener);

	void setImportGroups(boolean b);

	void setKeepOwner();

	void setKeepPersistentOwner(boolean b);
}
