/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.SyneNiaConnection;
import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * Repairs of what a WSDL registration made. The stand-in does no WSDL registration: it keeps no
 * operation or namespace objects that could be orphaned, and an abstract service's WSDL link
 * holds nothing that goes out of date, so there is nothing to repair.
 */
public class WebServiceMigration {
	public WebServiceMigration(SyneNiaConnection connection) {
	}

	/** The changed objects: none. */
	public Collection<RegistryObject> migrateExternalLink(Service service) {
		return new ArrayList<RegistryObject>();
	}

	/** Whether the link was changed: never. */
	public boolean repairAbstractServiceElink(ExternalLink externalLink) {
		return false;
	}
}
