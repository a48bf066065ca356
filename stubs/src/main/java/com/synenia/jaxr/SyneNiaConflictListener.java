/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/** Asked by the import validator how to treat an object that is already in the registry. */
public interface SyneNiaConflictListener {
	boolean isReplace(RegistryObject regObj) throws JAXRException;

	boolean isEqualReplace(RegistryObject regObj) throws JAXRException;

	Organization getEffectiveOrganization(RegistryObject regObj, String orgKey) throws JAXRException;

	boolean isNewOrganizationForced() throws JAXRException;
}
