/*
 * Runs the fix-up work after an import has written its objects. The importer first registers
 * imported services, primary contacts and the keys of services to convert back, through the add
 * and set methods. It then calls execute once with the created and replaced objects. execute
 * checks attribute keys, moves a legacy URL slot, adjusts permissions on certain external links,
 * deletes dangling operations of replaced SOAP services, triggers a policy on replaced assets,
 * repairs service links and sets primary contacts. Changed objects are gathered in one set and
 * saved together, and the listed services are converted after that save.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.webservice.WebServiceAbstractServiceUtil;
import com.synenia.jaxr.webservice.WebServiceMigration;
import com.synenia.jaxr.webservice.WebServiceOperation;
import com.synenia.jaxr.webservice.WebServiceRegistrator;
import com.synenia.jaxr.xmlservice.XMLServiceUtil;
import com.synenia.permission.ObjectPermissionUpdate;
import com.softwareag.synenia.policy.PolicyClientFactory;
import com.softwareag.synenia.policy.PolicyException;
import com.softwareag.synenia.policy.PolicyManagerFactory;
import com.softwareag.synenia.policy.api.IPolicyClient;
import com.softwareag.synenia.policy.api.Policy;
import com.softwareag.synenia.policy.api.PolicyQueryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

public class ImportPostProcessing {

	private final static Logger logger = Logger.getLogger(ImportPostProcessing.class);
	/**
	 * Read once when the class loads, so later changes to the log level do not switch these debug
	 * lines on or off.
	 */
	private static final boolean logDebug = logger.isDebugEnabled();

	/**
	 * Registry key of the policy that handleReplacedAssets fetches and triggers.
	 */
	private static final String INITIAL_STATE_POLICY = "uddi:b8e692ff-12a2-11dd-af72-84c4a6e2f58b";

	private ImportContext importContext;
	private Collection<Service> importedServiceObjects;
	private Collection<String> undepoyingServiceKeys; // keys of services to be converted back after import
	/**
	 * Each organization maps to one user, and adding the same organization again replaces the
	 * earlier user; the contacts are applied only in execute.
	 */
	private Map<Organization, User> primaryContactMap;

	public ImportPostProcessing(ImportContext importContext) {
		this.importContext = importContext;
		importedServiceObjects = new HashSet<Service>();
		primaryContactMap = new HashMap<Organization, User>();
		// Goes through the setter so the list starts empty and the final loop in execute needs no
		// null check.
		setUndepoyingServiceKeys(null);
	}

	public final void addImportedService(Service serivce) {
		importedServiceObjects.add(serivce);
	}

	/**
	 * Never leaves the field null: null becomes a new empty list, while a non-null collection is
	 * stored as the same instance, not copied.
	 */
	public final void setUndepoyingServiceKeys(Collection<String> undepoyingServiceKeys) {
		this.undepoyingServiceKeys = (undepoyingServiceKeys == null) ? new ArrayList<String>() : undepoyingServiceKeys;
	}

	public final void addPrimaryContact(Organization org, User primaryContact) {
		primaryContactMap.put(org, primaryContact);
	}

	/**
	 * Every exception is caught at the end, logged as a warning and thrown to the caller. A failure
	 * skips all later steps, including the final save.
	 */
	public void execute(Collection<RegistryObject> createdObjects
			, Collection<RegistryObject> replacedObjects) throws com.synenia.jaxr.importexport.ExportException {
		
		if (logDebug) logger.debug("ImportPostProcessing.execute() in");
		
		try {
			// One set collects every step's changes, so an object changed by several steps is
			// saved only once, in the single save near the end.
			Collection<RegistryObject> modifiedObjects = new HashSet<>();

			JaxrConnection jaxrConnection = importContext.getJaxrConnection();
			// The check is given the shared set and runs over the created objects first, then the
			// replaced ones.
			AttributeKeyCheck attributeKeyCheck = new AttributeKeyCheck(jaxrConnection, modifiedObjects);
			attributeKeyCheck.check(createdObjects);
			attributeKeyCheck.check(replacedObjects);
			
			// ext.link post processing
			Collection<String> updExtlinkIds = new ArrayList<>();
			ObjectPermissionUpdate permissionUpdate = new ObjectPermissionUpdate(importContext.getJAXRAccessor());
			
			for (RegistryObject regObj : createdObjects) {
				if (regObj instanceof ExternalLink) {
					if (WebServiceRegistrator.isPrivateOasisExternalLink((ExternalLink)regObj)) {
						// Only ids are kept in this loop; the links are fetched again after it.
						updExtlinkIds.add(regObj.getKey().getId());
					} else if (WebServiceRegistrator.isSubWsdlExternalLink((ExternalLink)regObj)) {
						updExtlinkIds.add(regObj.getKey().getId());
					}
				}

				// Objects of this object type get their ARISCopernicusURL slot moved into the
				// ARISConnectURL attribute slot.
				if (regObj.getObjectType().getKey().getId().equals("uddi:a2031423-c261-11dd-a7a4-86e32315f487")) {

					String slotARISCopernicusURL="ARISCopernicusURL";
					String ATTRIBUTE_ARIS_CONNECT_URL = "{http://namespaces.softwareag.com/webMethods/metadata}ARISConnectURL";


					Slot slot = regObj.getSlot(slotARISCopernicusURL);
					if (slot != null) {
						Collection values = slot.getValues();

						if (values != null && !values.isEmpty()) {
							// Only the first value is moved; any further values are dropped along
							// with the old slot.
							String arisCopernicusUrl = (String)values.iterator().next();
							if (logger.isDebugEnabled()) {
								logger.debug("The value of ARISCopernicusURL is "+arisCopernicusUrl);
							}
							Slot arisConnectUrlAttribute = regObj.getSlot(ATTRIBUTE_ARIS_CONNECT_URL);

							// Both branches end the same way: the old slot is removed and the
							// object is marked modified. Example: a value u in ARISCopernicusURL
							// with no ARISConnectURL slot yields a new anyURI slot holding [u] and
							// no ARISCopernicusURL slot.
							if (arisConnectUrlAttribute != null) {
								arisConnectUrlAttribute.setValues(Arrays.asList(arisCopernicusUrl));
								regObj.removeSlot(slotARISCopernicusURL);
								modifiedObjects.add(regObj);
							} else {
								regObj.addSlot(jaxrConnection
										.getBusinessLifeCycleManager()
										.createSlot(ATTRIBUTE_ARIS_CONNECT_URL, Arrays.asList(arisCopernicusUrl), "anyURI"));
								regObj.removeSlot(slotARISCopernicusURL);
								modifiedObjects.add(regObj);
							}

						}
					}
				}

			}


			if (!updExtlinkIds.isEmpty()) {
				jaxrConnection.clearObjectCache();
				for (String extlinkId : updExtlinkIds) {
					// Each link is fetched again by id after the cache call, and the same two
					// tests choose the value passed with it: 1 for private OASIS links, 0 for
					// sub-WSDL links.
					RegistryObject regObj = jaxrConnection.getBusinessQueryManager().getRegistryObject(extlinkId);
					if (WebServiceRegistrator.isPrivateOasisExternalLink((ExternalLink)regObj)) {
						permissionUpdate.add(regObj, 1);
					} else if (WebServiceRegistrator.isSubWsdlExternalLink((ExternalLink)regObj)) {
						permissionUpdate.add(regObj, 0);
					}
				}
				// update runs once for all collected links, and only when at least one was found.
				permissionUpdate.update();
			}

			Collection<RegistryObject> replacedAssets = new ArrayList<RegistryObject>();
			Collection<Service> replacedServices = new ArrayList<Service>();
			for (RegistryObject replObj : replacedObjects) {
				// Assets with an LCM classification are left out of the policy trigger; one
				// replaced object can land in both lists when it is an unclassified asset and also
				// a non-REST service.
				if (JAXRBasics.isAsset(replObj)
						&& !ExportRegistryObject.isLCMClassified(replObj)) {
					replacedAssets.add(replObj);
				}
				if (anySoapService(replObj)) {
					replacedServices.add((Service) replObj);
				}
			}
			
			// delete dangling operations of replaced services
			handleReplacedServices(replacedServices);
			
			// trigger policy for the replaced assets
			handleReplacedAssets(replacedAssets);
			
			if (logDebug) logger.debug("ImportPostProcessing.execute() importedServiceObjects: " + importedServiceObjects);
			

			for (Service savedService : importedServiceObjects) {
				if (WebServiceRegistrator.getSpecObjectEL(savedService, "copy of wsdlInterface")!=null) {
					//Migrate any orphan Operations and NameSpace Elink to respective Service.
					WebServiceMigration wmig = new WebServiceMigration(
							(SyneNiaConnection) jaxrConnection.getConnection());
					// Every object the migration returns joins the save set.
					modifiedObjects.addAll(wmig.migrateExternalLink(savedService));
				}

				// repair the WSDL external link of abstract services
				if (WebServiceRegistrator.isAbstractService(importContext.getJAXRAccessor(), savedService)) {

					ExternalLink wsdlElink = WebServiceRegistrator.getServiceEL(savedService);
					WebServiceMigration wmig = new WebServiceMigration(
							jaxrConnection.getCSConnection());
					// The link joins the save set only when the repair reports a change.
					if (wmig.repairAbstractServiceElink(wsdlElink)) {
						modifiedObjects.add(wsdlElink);
					}
				}
			}
			
			// setup primary contacts
			Set<Organization> orgs = primaryContactMap.keySet();
			for (Organization org : orgs) {
				User primaryContact =  primaryContactMap.get(org);
				if (logDebug) logger.debug("ImportPostProcessing.execute() setting primaryContact " + primaryContact + " for org: " + JAXRBasics.getObjectInfo(org));
				// Contacts are set only after the import has created the objects, and each
				// organization joins the save set.
				org.setPrimaryContact(primaryContact);
				modifiedObjects.add(org);
			}

			// Single save for all the steps above; it is skipped when nothing changed.
			if (!modifiedObjects.isEmpty()) {
				jaxrConnection.getBusinessLifeCycleManager().saveObjects(modifiedObjects);
			}
			
			if (logDebug) logger.debug("ImportPostProcessing.execute() undepoyingServiceKeys: " + undepoyingServiceKeys);
			
			// convert the listed virtual services back to their undeployed form

			for (String undeployedServiceKey : undepoyingServiceKeys) {
				
				// Runs after the save. Keys that no longer resolve to a Service are skipped.
				RegistryObject vs = jaxrConnection.getBusinessQueryManager().getRegistryObject(undeployedServiceKey);
				
				if (vs instanceof Service) {
					Service virtualService = (Service) vs;
					// Services carrying any of three classifications take the XML/REST conversion;
					// every other service is converted to abstract.
					if (isVirtualRESTXMLODATA(virtualService)) {
						XMLServiceUtil.convertVirtualXmlRest(importContext.getJAXRAccessor(), virtualService);
					} else {
						WebServiceAbstractServiceUtil.convertToAbstract(importContext.getJAXRAccessor()
								, virtualService);															    
					}
				}
			}
		} catch (Exception e) {
			logger.warn("loadPostProcessing(): exception: " + e);
			throw new com.synenia.jaxr.importexport.ExportException(e);
		}
		if (logDebug) logger.debug("ImportPostProcessing.execute() out");
	}
	
	private boolean anySoapService(RegistryObject regObj) throws JAXRException {
		// Any Service that is not an XML or REST service counts as SOAP here.
		return (regObj instanceof Service) && !ExportAssetType.isAnyXMLRestService((Service) regObj);
	}

	private void handleReplacedServices(Collection<Service> replacedServices) throws JAXRException {
		
		if (logDebug) logger.debug("ImportPostProcessing.handleReplacedServices()");
		
		// Holds the keys of the operations, not the operation objects.
		Collection delOpers = new ArrayList<Object>();

		for (Service replacedService : replacedServices) {
			WebServiceOperation wo = new WebServiceOperation(importContext.getJAXRAccessor(), null, null);
			Collection<RegistryObject> danglingOperations = wo.determineDangling(replacedService);
			for (RegistryObject danglingOperation : danglingOperations) {
				if (logDebug) logger.debug("ImportPostProcessing.handleReplacedServices(): dangling operation: " + JAXRBasics.getObjectInfo(danglingOperation));
				delOpers.add(danglingOperation.getKey());
			}
		}
		// Also called when no dangling operations were found, in which case deleteObjects gets an
		// empty collection.
		importContext.getJAXRAccessor().getLCMgr().deleteObjects(delOpers);
	}

	private void handleReplacedAssets(Collection<RegistryObject> replacedAssets) {
		
		if (logDebug) logger.debug("ImportPostProcessing.handleReplacedAssets(): assets: " + replacedAssets.size());
		
	    // Policy and JAXR errors are logged and swallowed here, so a failed trigger does not abort
	    // execute; when the policy cannot be found, nothing is triggered.
	    if (!replacedAssets.isEmpty()) {

			SyneNiaConnection conn = importContext.getJaxrConnection().getCSConnection();
	    	
			try {
				IPolicyClient policyClient = PolicyClientFactory.getPolicyClient(conn);
				PolicyQueryManager qmr = PolicyManagerFactory.getPolicyQueryManager(conn);
				Policy intialStatePolicy = qmr.getPolicy(INITIAL_STATE_POLICY);
				if (intialStatePolicy != null) {
					
					for (RegistryObject replacedAsset : replacedAssets) {

						if (logDebug) logger.debug("ImportPostProcessing.handleReplacedAssets(): " + JAXRBasics.getObjectInfo(replacedAsset));

						// Each asset triggers the policy with its own single-element list.
						policyClient.onTrigger(intialStatePolicy, Collections.singletonList(replacedAsset));
					}
				}
			} catch (PolicyException e) {
				logger.warn("handleReplacedAssets(): exception: " + e);
			} catch (JAXRException e) {
				logger.warn("handleReplacedAssets(): exception: " + e);
			}
	    }
	    if (logDebug) logger.debug("ImportPostProcessing.handleReplacedAssets(): end");
	}

	private boolean  isVirtualRESTXMLODATA(Service s) throws JAXRException {
   		// True when the service carries any one of the three classifications; execute uses this to
   		// pick the conversion.
   		SyneNiaRegistryObject cro = (SyneNiaRegistryObject) s;
   
   		return cro.isClassifiedWith("uddi:23df1bc6-5748-11df-8f93-97814ee36e05") || 
             cro.isClassifiedWith("uddi:3eb6eb55-1bad-11df-9255-974a9cdeaacf") ||
			 cro.isClassifiedWith("uddi:b4924319-5866-11e5-97c6-9af033c02a50");
   	}

}
