/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.SyneNiaQueryManager;
import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;

public class AliasHelper {
	public static Collection<RegistryObject> getAliasByName(SyneNiaQueryManager qm, String aliasName) {
		throw new UnsupportedOperationException("AliasHelper.getAliasByName");
	}

	public static boolean isSecureAlias(RegistryObject object) {
		throw new UnsupportedOperationException("AliasHelper.isSecureAlias");
	}
}
