/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.infomodel;

import java.util.Collection;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.RegistryObject;

public interface SyneNiaAuditableEvent extends AuditableEvent, SyneNiaRegistryObject {
	Collection<RegistryObject> getRegistryObjects();

	boolean isUpdateType();
}
