/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

/** Aliases: objects classified as alias. */
public class AliasHelper {
	private static final String ALIAS = "uddi:b577dbf7-da8a-11e3-83b0-8b772d18a18e";

	/** The stored aliases of that name. */
	public static Collection<RegistryObject> getAliasByName(SyneNiaQueryManager qm, String aliasName) throws JAXRException {
		Session session = Session.of(qm);
		Collection<RegistryObject> aliases = new ArrayList<RegistryObject>();
		for (Object object : session.findObjects(null, null, null)) {
			RegistryObject alias = (RegistryObject) object;
			if (((SyneNiaRegistryObject) alias).isClassifiedWith(ALIAS) && aliasName.equals(JAXRBasics.getJAXRObjectName(alias))
					&& session.getRegistry().exists(alias.getKey().getId())) {
				aliases.add(alias);
			}
		}
		return aliases;
	}

	/** An alias that holds a password: one with a slot of type Password. */
	public static boolean isSecureAlias(RegistryObject object) throws JAXRException {
		for (Object slot : object.getSlots()) {
			if ("Password".equalsIgnoreCase(((Slot) slot).getSlotType())) {
				return true;
			}
		}
		return false;
	}
}
