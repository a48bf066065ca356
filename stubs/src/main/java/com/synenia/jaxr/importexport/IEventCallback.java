/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.importexport;

import javax.xml.registry.infomodel.RegistryObject;

public interface IEventCallback {
	void accept(RegistryObject registryObject);

	void accept(String name);

	void accept(Object object);

	void accept(RegistryObject registryObject, ExportException exception);

	void accept(String name, ExportException exception);

	void warning(RegistryObject registryObject, ExportException exception);

	void warning(String name, ExportException exception);

	void reject(RegistryObject registryObject, ExportException exception);

	void reject(String name, ExportException exception);

	void error(ExportException exception);
}
