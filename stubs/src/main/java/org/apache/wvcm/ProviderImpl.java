/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package org.apache.wvcm;

import com.synenia.jaxr.Registry;

import java.nio.file.Path;
import java.util.Hashtable;
import javax.wvcm.Location;
import javax.wvcm.Provider;
import javax.wvcm.ProviderFactory;
import javax.xml.registry.JAXRException;

/**
 * The WebDAV provider over the webdav/ folder of the registry of the environment's scheme,
 * host and port: a resource /projects/a/b.wsdl is the file webdav/projects/a/b.wsdl.
 */
public class ProviderImpl implements Provider {
	private final Path root;

	public ProviderImpl(ProviderFactory.Callback callback, Hashtable environment) throws JAXRException {
		root = Registry.open(environment.get("scheme") + "://" + environment.get("host") + ":" + environment.get("port") + "/")
				.getWebdavFolder();
	}

	public Location contextLocation(String path) {
		return new ResourceImpl(root, path);
	}
}
