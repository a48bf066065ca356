/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.util.Collection;
import java.util.List;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface SyneNiaImportValidator {
	BulkResponse validate() throws JAXRException;

	Collection<RegistryObject> getIgnoredObjects() throws JAXRException;

	Collection<RegistryObject> getReplacingObjectsOldState() throws JAXRException;

	Collection<RegistryObject> getReplacingObjects() throws JAXRException;

	RegistryObject getImportedObject(String key) throws JAXRException;

	void importObject(String xml) throws JAXRException;

	void importObject(String xml, String urlPrefix, List lcnList) throws JAXRException;

	void removeImportedObject(String key) throws JAXRException;

	void setConflictListener(SyneNiaConflictListener listener);

	void setImportGroups(boolean b);

	void setKeepOwner();

	void setKeepPersistentOwner(boolean b);
}
