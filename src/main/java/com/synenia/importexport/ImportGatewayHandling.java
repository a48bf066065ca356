/*
 * Scans an import collection for associations that link objects to gateways and records each
 * gateway target in gatewayObjectsToFilter. When updating is allowed, it also strips those
 * associations from their source objects and records the ids of affected services in
 * modifiedServices. Both lists belong to the instance, keep growing across filterGatewaysFromList
 * calls, and are handed out directly by the getters rather than as copies. getRuntimeAliases is
 * separate: it keeps no state and builds a new list on each call.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.xmlservice.XMLServiceUtil;
import com.softwareag.synenia.commons.util.RegistryUtil;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;

import org.apache.log4j.Logger;

/**
 * Gateways (API Gateway) are separated from the import. Two parts are done here.
 * The first one extracts gateway objects referenced by applications, virtual
 * services and aliases from the import collection and removes the gateway
 * associations. The second one collects the runtime aliases of the import
 * collection.
 */
public class ImportGatewayHandling
{
	private static final Logger logger =
		Logger.getLogger(ImportGatewayHandling.class);
	/**
	 * The debug flag is read once, when the class loads, so changing the log level later does not
	 * turn these debug messages on or off.
	 */
	private static final boolean logDebug = logger.isDebugEnabled();

	private static final String RELATIONSHIP_ATTRIBUTE_KEY_GATEWAYS_APPLICATION_TYPE =
	    "uddi:db294bf9-3efa-11e4-8001-add0c44225ab";
	private static final String RELATIONSHIP_ATTRIBUTE_KEY_GATEWAYS_SERVICE_TYPE =
	    "uddi:41a21549-3ef8-11e4-8001-dbb0af392b20";
	private static final String RELATIONSHIP_ATTRIBUTE_KEY_GATEWAYS_ALIAS_TYPE =
	    "uddi:af8d77b9-3ef9-11e4-8001-bcff10336bd7";
    
	/**
	 * Nothing checks for duplicates, so a gateway reached from several imported objects is added
	 * once for each of those associations.
	 */
	private Collection<RegistryObject> gatewayObjectsToFilter =
	    new ArrayList<RegistryObject>();
	/**
	 * A service id is added once per call in which that service actually lost at least one
	 * association.
	 */
	private Collection<String> modifiedServices = new ArrayList<String>();

	/**
	 * @return filtered gateway objects.
	 */
	public Collection<RegistryObject> getGatewayObjectsToFilter()
	{
		return gatewayObjectsToFilter;
	}

	/**
	 * @return modified service IDs.
	 */
	public Collection<String> getModifiedServices()
	{
		return modifiedServices;
	}

	public void filterGatewaysFromList(
		final Collection<RegistryObject> roCollection, final boolean canUpdateObject) throws JAXRException
	{
		if (logDebug) logger.debug("filterGatewayFromList, objects: " + roCollection.size() + ", canUpdate: " + canUpdateObject); 
		if (RegistryUtil.isNotEmpty(roCollection))
		{
			for (RegistryObject regObj : roCollection)
			{
			    final Collection<Association> associations = regObj.getAssociations();
			    // Removals are gathered here and applied after the loop, so the association
			    // collection is never changed while it is being iterated.
			    final Collection<Association> associationsToRemove = new ArrayList<Association>(); 
				for (Association association : associations)
				{
				    final Concept assocType = association.getAssociationType();
				    if (assocType != null)
				    {
				        final String assocTypeId = assocType.getKey().getId();
				        if (isAssociationToGateway(regObj, association, assocTypeId))
				        {
	                        // Only the removal depends on canUpdateObject. With false, the gateway
	                        // is still recorded for filtering, but its association stays on the
	                        // source object.
	                        if (canUpdateObject)
	                        {
	                            associationsToRemove.add(association);
	                        }
                            final RegistryObject gatewayRO =
                                association.getTargetObject();
                            // A gateway association with a null target changes nothing in
                            // gatewayObjectsToFilter, although it can still be removed.
                            if (gatewayRO != null)
                            {
                                gatewayObjectsToFilter.add(gatewayRO);
                                if (logDebug) logger.debug("filterGatewaysFromList: remove assoc, source: "
                                        + JAXRBasics.getObjectInfo(association.getSourceObject())
                                        + ", target: "
                                        + JAXRBasics.getObjectInfo(gatewayRO));
			    		    }
				        }
				    }
				}
				if (RegistryUtil.isNotEmpty(associationsToRemove))
				{
				    // Only Service instances are recorded as modified. Other source types lose
				    // their gateway associations without being noted.
				    if (regObj instanceof Service)
				    {
                        modifiedServices.add(regObj.getKey().getId());
				    }
				    regObj.removeAssociations(associationsToRemove);
				}
			}
		}
	}
	
	/**
	 * Collects the alias objects of the given collection.
	 */
	public Collection<RegistryObject> getRuntimeAliases(
		final Collection<RegistryObject> roCollection) throws JAXRException
	{
		Collection<RegistryObject> runtimeAliasObjectsToFilter = new ArrayList<RegistryObject>();
		// There is no emptiness check here. Matching aliases are returned in a new list and are
		// not kept on the instance.
		for (final RegistryObject regObj : roCollection)
		{
			if (isAlias(regObj))
			{
				runtimeAliasObjectsToFilter.add(regObj);
				if (logDebug) logger.debug("getRuntimeAliases: found alias: " +
					JAXRBasics.getObjectInfo(regObj));
			}
		}
		return runtimeAliasObjectsToFilter;
	}
	
	/**
	 * For the first association type, only the first value of the attributeKey slot is read. It
	 * must name the gateway relationship that fits the source: application if classified with that
	 * key, otherwise virtual service, otherwise alias. For the second type, any association from
	 * an alias counts. regObj must be a SyneNiaRegistryObject.
	 */
	private boolean isAssociationToGateway(
		RegistryObject regObj, Association association, final String assocTypeId) throws JAXRException
	{
        if ("uddi:7dc955c0-0f80-11dd-9334-d5944079e387".equals(assocTypeId))
        {
            final Slot attributeKeySlot =
                association.getSlot("{http://namespaces.SyneNia.com/Schema}attributeKey");
            if (attributeKeySlot != null)
            {
                // The cast happens only once the attributeKey slot is found, so other object types
                // fail only on associations of this type that carry the slot.
                final SyneNiaRegistryObject csro = (SyneNiaRegistryObject) regObj;
                // A slot with no values makes next() throw NoSuchElementException, which is not
                // caught here.
                final String attributeKey =
                    (String) attributeKeySlot.getValues().iterator().next();
                final boolean isAPP =
                    csro.isClassifiedWith("uddi:66719c77-ec2c-11dc-ae08-fff47bb18770");
                // The application check comes first. A source that is both an application and a
                // virtual service matches only the application key. An alias that is not
                // classified as an application, and not a virtual service, matches only when the
                // slot holds the alias constant; the service constant gives false.
                if (isAPP)
                {
                    if (RELATIONSHIP_ATTRIBUTE_KEY_GATEWAYS_APPLICATION_TYPE.equals(attributeKey))
                    {
                        return true;
                    }
                }
                else
                {
                    if (isVirtualService(csro))
                    {
                        if (RELATIONSHIP_ATTRIBUTE_KEY_GATEWAYS_SERVICE_TYPE.equals(attributeKey))
                        {
                            return true;
                        }
                    }
                    else if (isAlias(csro))
                    {
                        if (RELATIONSHIP_ATTRIBUTE_KEY_GATEWAYS_ALIAS_TYPE.equals(attributeKey))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        else if ("uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463".equals(assocTypeId) &&
		         isAlias(regObj))
		{
			return true;
		}
		return false;
	}
	
	private boolean isAlias(RegistryObject regObj) throws JAXRException
	{
		return ExportAssetType.isAlias(regObj);
	}
	
	private boolean isVirtualService(final SyneNiaRegistryObject regObj) throws JAXRException
	{
		return XMLServiceUtil.isAnyVirtualService(regObj);
	}
}
