/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.SyneNiaConnection;
import java.util.Collection;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

public class WebServiceMigration {
	public WebServiceMigration(SyneNiaConnection connection) {
		throw new UnsupportedOperationException("WebServiceMigration.WebServiceMigration");
	}

	public Collection<RegistryObject> migrateExternalLink(Service service) {
		throw new UnsupportedOperationException("WebServiceMigration.migrateExternalLink");
	}

	public boolean repairAbstractServiceElink(ExternalLink externalLink) {
		throw new UnsupportedOperationException("WebServiceMigration.repairAbstractServiceElink");
	}
}
