/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.schema;

import com.synenia.jaxr.Registry;
import com.synenia.jaxr.Session;
import com.synenia.jaxr.common.WebDAVImports;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryEntry;

/**
 * The repository files of a schema object: its components are the files of its external links;
 * the files they import are required when they lie in the folder of the importing component (or
 * below it), shared otherwise.
 */
public class SchemaCollector {
	private final List<String> components = new ArrayList<String>();
	private final List<String> required = new ArrayList<String>();
	private final List<String> shared = new ArrayList<String>();

	public SchemaCollector(BusinessQueryManager bqm, RegistryEntry schema) throws JAXRException {
		Registry registry = Session.of(bqm).getRegistry();
		for (Object link : schema.getExternalLinks()) {
			String path = ((SyneNiaExternalLink) link).getRelativeURI();
			if (path != null) {
				components.add(path);
				String folder = path.substring(0, path.lastIndexOf('/') + 1);
				for (String imported : WebDAVImports.importedFiles(registry, path)) {
					List<String> list = imported.startsWith(folder) ? required : shared;
					if (!list.contains(imported)) {
						list.add(imported);
					}
				}
			}
		}
	}

	public Collection<String> getComponentWebdavURIs() {
		return new ArrayList<String>(components);
	}

	public Collection<String> getRequiredWebdavURIs() {
		return new ArrayList<String>(required);
	}

	public Collection<String> getSharedWebdavURIs() {
		return new ArrayList<String>(shared);
	}
}
