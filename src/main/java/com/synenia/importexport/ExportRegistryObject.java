package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class ExportRegistryObject extends ExportAbstractRegistryObject {
	public static final String rcsId = "@(#)$Id$";
	/**
	 * Keys treated as predefined in addition to the registry's own predefined flag. Lookup is an
	 * exact string match on getKey().getId(), so entries must be written exactly as the registry
	 * returns key ids. The static block fills it once, at class load.
	 */
	private static ArrayList  SYSTEM_TAXONOMIES = new  ArrayList();
	
	static {
		// keys of system taxonomies that are treated as predefined
		SYSTEM_TAXONOMIES.add("uddi:e0fee089-c243-11dd-aa8d-9542dad29e35");
		SYSTEM_TAXONOMIES.add("uddi:e2fd49d4-8659-11de-bcfb-ecf2ed9de341");
		SYSTEM_TAXONOMIES.add("uddi:9de0173b-5117-11de-8cf9-da0192ff3739");
		SYSTEM_TAXONOMIES.add("uddi:28e27fd0-8d97-11df-aba0-b6ee544dd2c9");
		SYSTEM_TAXONOMIES.add("uddi:e8e828a0-4bcd-11dc-9dbf-9ea16123036b");
		SYSTEM_TAXONOMIES.add("uddi:366e2d80-22ef-11db-934f-f035ab77f308");
		SYSTEM_TAXONOMIES.add("uddi:bf290ce0-86c6-11e0-814d-cc0df37f603c");
		SYSTEM_TAXONOMIES.add("uddi:353325a8-750a-11dd-b203-825c14932b19");
		SYSTEM_TAXONOMIES.add("uddi:0fddb178-750b-11dd-b203-9b39fd6891ec");
		SYSTEM_TAXONOMIES.add("uddi:363af767-ea8b-11dc-81c3-e5408cd82d9e");
		SYSTEM_TAXONOMIES.add("uddi:synenia.com:soalink:targetdeploymentstatus");
		SYSTEM_TAXONOMIES.add("uddi:synenia.com:soalink:targetnotificationstatus");
		SYSTEM_TAXONOMIES.add("uddi:c089bdd9-c269-11dd-8fdb-d4741a2e7f3c");
		
	}
	
	public ExportRegistryObject(SyneNiaRegistryObject rObj, ExportRuntimeParameter exportRuntimeParameter) throws ExportException  {
		super(rObj, exportRuntimeParameter);
		logger = Logger.getLogger(ExportRegistryObject.class); 
	}
	
	/**
	 * Get registry objects related with this object, those ones that
	 * should be included in the export package if it is possible
	 * @param results		linked objects must be added to this set 
	 *  	
	 * */
	@Override
	public void getRelatedObjectsToExport(Set<ExportResultRegistryObject> results) throws ExportException {
		// The superclass collects its related objects first. This method only adds what hangs off
		// the object type.
		super.getRelatedObjectsToExport(results);

		try {
			// The object type is followed only for object-type concepts the user created or
			// changed. Predefined, unchanged types are not walked.
			if (ExportAssetType.isObjectTypeConcept(registryObject) 
					&& !isPredefinedAndUnchanged(registryObject)) {
				// also collect the objects related to the object type
				if (!results.contains(
						new ExportResultRegistryObject((SyneNiaRegistryObject)registryObject.getObjectType())
				)) {
					// The factory picks the exportable for the type's kind, so the type's related
					// objects are gathered by that kind's rules.
					RegistryObjectExportable exportable = ExportRegistryObjectFactory.getInstance(
							(SyneNiaRegistryObject)registryObject.getObjectType(), 
							exportRuntimeParameter
					);
					exportable.getRelatedObjectsToExport(results);
				}				
			} 
		} catch (JAXRException jaxrException) {
			// JAXR failures surface only as an export exception built from message key INMIEE0001.
			throw getMsg().getExportException(jaxrException, "INMIEE0001");
		}
				
		return;
	}

	
	/**
	 * Check if the object is predefined and, for concepts and classification
	 * schemes, not modified by the user.
	 * 
	 * @return		true if it is predefined and unchanged.
	 * */
	public static boolean isPredefinedAndUnchanged(RegistryObject regObj) throws JAXRException {
		// For concepts and classification schemes, a user edit stops a predefined object from
		// counting as unchanged. Other kinds need only the predefined check.
		if (regObj instanceof Concept || regObj instanceof ClassificationScheme) {
			// check for predefined and unchanged (by the user) 
			return isPredefined(regObj) && !((SyneNiaRegistryObject)regObj).isModifiedByUser();
		} else {
			// check just for predefined
			return isPredefined(regObj);
		}		
	}

	/**
	 * Check if the object is predefined or not, either by the registry or
	 * as one of the known system taxonomies.
	 * 
	 * @return		true if it is predefined.
	 * */
	public static boolean isPredefined(RegistryObject regObj) throws JAXRException {
		// A null object counts as not predefined.
		if (regObj == null) {
			return false;
		}

		return JAXRBasics.isPredefined(regObj) || SYSTEM_TAXONOMIES.contains(regObj.getKey().getId());

	}

	/**
	 * Check if the object is modeled by the life cycle model or not.<br>
	 * 
	 * @return		true if it is modeled with the life cycle model 
	 * */
	public static boolean isLCModel(RegistryObject regObj) throws JAXRException{
	    // The argument must be of the extended registry object type, otherwise the cast throws
	    // ClassCastException.
	    return ((SyneNiaRegistryObject)regObj).isClassifiedWith("uddi:62410da4-ef68-11dc-a886-d365d156c97a");
	}
	
	/**
	 * Check if the object is classified with a life cycle model classification or not.<br>
	 * 
	 * @return		true if it is classified with a life cycle model classification 
	 * */
	public static boolean isLCMClassified(RegistryObject regObj) throws JAXRException{
		// True on the first qualifying classification. An object without classifications gives
		// false.
		Collection<Classification> cls = regObj.getClassifications();
		for (Classification cl : cls) {
			if (isLCMClassified(cl)) { 
				return true;
			}
		}		
		return false;
	}

	/**
	 * Check if the classification is a life cycle model classification or not.<br>
	 * 
	 * @return		true if it is a life cycle model classification 
	 * */
	public static boolean isLCMClassified(Classification cl) throws JAXRException{
		// Looks one level deep, at classifications attached to the classification itself. Inner
		// classifications without a concept are skipped.
		Collection<Classification> innerClassifs = cl.getClassifications();
		for (Classification innerCl : innerClassifs) {
			Concept innerConcept = innerCl.getConcept();
			if (innerConcept != null) {
			    if (innerConcept.getKey().getId().equals("uddi:054b1e91-0160-11dd-a6f1-98ffe58bead2")) {
			        return true;
			    }
			}
		}		
		return false;
	}
	
	
	/**
	 * Lightly check if the object is the target concept.<br>
	 * 
	 * @return		true if it is the target concept 
	 * */
	public static boolean isTargetObject(RegistryObject regObj) throws JAXRException{
		// Only checks the concept's scheme key, so any concept of that scheme matches. The same
		// key is in SYSTEM_TAXONOMIES, so that scheme also counts as predefined. Non-concepts and
		// schemeless concepts give false.
		if (regObj instanceof Concept) {
			ClassificationScheme scheme = ((Concept)regObj).getClassificationScheme();
			return scheme != null && (scheme.getKey().getId().equals("uddi:363af767-ea8b-11dc-81c3-e5408cd82d9e"));
		} else {
			return false;
		}	    
	}
	
}
