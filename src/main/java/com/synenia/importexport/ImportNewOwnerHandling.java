package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;
import javax.xml.registry.infomodel.User;

/**
 * Import Replace denies explicit "dangerous" move replace operations.
 */
public class ImportNewOwnerHandling extends ImportReplaceObjectCheck
{
    private User newOwner;

	public ImportNewOwnerHandling(
			final ImportContext importContext, final RejectedObjects rejected,
			final User newOwner)
	{
		super(importContext, rejected);
		this.newOwner = newOwner;
	}
	

	/**
	 * Auditable events are skipped. Every other object whose owner is null, or is neither the
	 * fixed key's owner nor newOwner, gets newOwner. If replaced is set and moves are not
	 * permitted, such objects are rejected instead.
	 */
	private void setOwner(
		final Collection<RegistryObject> registryObjects, final boolean replaced)
		throws JAXRException
	{
		for (final RegistryObject registryObject : registryObjects)
		{
			// There's no owner to change in events.
			if (!(registryObject instanceof AuditableEvent))
			{
                final User owner = ((SyneNiaRegistryObject) registryObject).getOwner();
                // && binds tighter than ||, so a null owner always qualifies and getKey is never
                // called on it. The owner with the fixed key is never replaced.
                if (owner == null ||
                	!owner.getKey().getId().equals("uddi:66457a9a-e9df-98a7-0f91-b640b2356cdf") &&
                	!newOwner.equals(owner))
				{
					if (replaced && !isMovePermitted())
					{
						addToRejected(registryObject, new MoveOwnerDeniedException(registryObject));
					}
					else
					{
						changeAllOwner((SyneNiaRegistryObject) registryObject, newOwner);
					}
				}
			}
		}
	}
	
	public void setOwner(final Collection<RegistryObject> registryObjects) throws JAXRException
	{
		setOwner(registryObjects, false);
	}

	public void setOwnerReplacing(final Collection<RegistryObject> registryObjects) throws JAXRException
	{
		setOwner(registryObjects, true);
	}

	/** 
	 * Sets owner for the object itself plus all classifications and associations,
	 * and for services all service bindings and their specification links.
	 */
	public static void changeAllOwner(final SyneNiaRegistryObject regObj, final User user) throws JAXRException
	{
		// The recursion also visits the associations and classifications of every nested object.
		// Each nested object must be a SyneNiaRegistryObject, or the cast fails part way with
		// earlier owners already changed.
		regObj.setOwner(user);
		
		final Collection<Association> assocs = regObj.getAssociations();
		for (final Association assoc : assocs)
		{
			changeAllOwner((SyneNiaRegistryObject) assoc, user);
		}
		
		final Collection<Classification> classifications = regObj.getClassifications();
		for (final Classification cl : classifications)
		{
			changeAllOwner((SyneNiaRegistryObject) cl, user);
		}
		
		if (regObj instanceof Service)
		{							
			final Service service = (Service) regObj;
			final Collection<ServiceBinding> bindings = service.getServiceBindings();
			for (final ServiceBinding binding : bindings)
			{
				changeAllOwner((SyneNiaRegistryObject) binding, user);
				final Collection<SpecificationLink> links = binding.getSpecificationLinks(); 
				for (final SpecificationLink link : links)
				{
					changeAllOwner((SyneNiaRegistryObject) link, user);
				}
			}
		} 
	}
}
