/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.util;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.Collection;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

public interface REST20Migrator {
	Collection<Key> getObsoleteResourceObjects(Service service);

	Collection<RegistryObject> getMigratedObjects(Service service);

	Collection<RegistryObject> migrateREST20Methods(Collection<SyneNiaRegistryObject> objects);
}
