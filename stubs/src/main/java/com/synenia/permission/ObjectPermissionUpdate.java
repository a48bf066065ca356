/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.permission;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.RegistryObject;

public class ObjectPermissionUpdate {
	public ObjectPermissionUpdate(JAXRAccessor accessor) {
	}

	public void add(RegistryObject object, int permission) {
		throw new UnsupportedOperationException("ObjectPermissionUpdate.add");
	}

	public void update() {
		throw new UnsupportedOperationException("ObjectPermissionUpdate.update");
	}
}
