/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

import com.synenia.resourceaccess.resources.SyneNiaGroup;
import javax.xml.registry.infomodel.RegistryObject;

public interface GroupManager {
	SyneNiaGroup getGroup(RegistryObject group);
}
