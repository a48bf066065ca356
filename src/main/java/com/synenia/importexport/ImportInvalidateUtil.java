package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;

import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * Invalidates Objects by setting an ignoreForImport marker and then removing them
 * from the set of objects to import.
 */
public class ImportInvalidateUtil
{
	private static final Logger logger =
		Logger.getLogger(ImportInvalidateUtil.class);
	private static final boolean logDebug = logger.isDebugEnabled();
	
	/**
	 * Invalidates Objects by setting an ignoreForImport marker
	 * and then removing them from the set of objects to import.
	 *  
	 * @param objectList the whole import list
	 * @param objectsToRemove the objects to invalidate and remove
	 */
	public static void removeAndInvalidate(final Collection<RegistryObject> objectList, final Collection<RegistryObject> objectsToRemove)
	{
		// Every object is marked before any is removed. A failed cast part way through leaves
		// earlier objects marked and objectList unchanged.
		for (final RegistryObject objectToRemove : objectsToRemove)
		{
			((SyneNiaRegistryObject) objectToRemove).setIgnoreForImport();
		}
		// Removal relies on the elements' equals, so only objects equal to one in objectsToRemove
		// leave the list.
		objectList.removeAll(objectsToRemove);
		if (logDebug) ImportOperation.logList("removeAndInvalidate: ", objectsToRemove);
	}
}
