/*
 * Rejects objects flagged as organization moves, each with a MoveOrganizationDeniedException, but
 * only when the inherited check says moves are not permitted. Otherwise nothing happens.
 */
package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Import Replace denies an explicit "dangerous" move replace operation.
 */
public class ImportNewOrgHandling extends ImportReplaceObjectCheck
{
	public ImportNewOrgHandling(
		final ImportContext importContext, final RejectedObjects rejected)
	{
		super(importContext, rejected);
	}
	
	public void checkNewOrg(final Collection<RegistryObject> registryObjects)
		throws JAXRException
	{
		if (!isMovePermitted())
		{
			for (final RegistryObject registryObject : registryObjects)
			{
				// Every object must be a SyneNiaRegistryObject, or the cast throws partway through
				// the loop.
				if (((SyneNiaRegistryObject) registryObject).isMoveOrganization())
				{
					addToRejected(registryObject, new MoveOrganizationDeniedException(registryObject));
				}
			}
		}
	}

}
