/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.lcmapi;

import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;

public interface LCMRuntimeManager {
	Collection<String> getLCMNodeURLsForImport(RegistryObject object) throws LCMException;
}
