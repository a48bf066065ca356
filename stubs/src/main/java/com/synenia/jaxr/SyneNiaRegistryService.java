/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.synenia.jaxr.importexport.ImportArchiveAccessor;
import com.synenia.jaxr.util.REST20Migrator;
import com.synenia.jaxr.util.REST30Migrator;
import javax.xml.registry.Connection;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.User;

public interface SyneNiaRegistryService extends RegistryService {
	Connection getConnection();

	GUIConfigurationUtil getGUIConfigurationUtil();

	REST20Migrator getREST20Migrator();

	REST30Migrator getREST30Migrator();

	String getServerVersion();

	SyneNiaObjectCache getObjectCache();

	User getCaller();

	void clearTypeCache(String typeKey);

	void setImportArchiveAccessor(ImportArchiveAccessor accessor);
}
