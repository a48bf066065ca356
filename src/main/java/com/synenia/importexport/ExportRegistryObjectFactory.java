/*
 * Chooses the exporter for a registry object by its runtime type: concepts, external links and
 * organizations each get their own exporter class, and every other object falls back to the
 * generic ExportRegistryObject.
 */
package com.synenia.importexport;

import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Organization;

/**
 * Factory for exportable objects.<br>
 * Several exportable object depending on subclasses.
 * 
 * */

public class ExportRegistryObjectFactory {
	public static final String rcsId = "@(#)$Id$";
	
	static RegistryObjectExportable getInstance(SyneNiaRegistryObject rObj, ExportRuntimeParameter exportRuntimeParameter) throws ExportException  {
        // The branches are tested in this order, so an object that implements more than one of
        // these interfaces gets the exporter of the first match.
        if (rObj instanceof Concept) {
        	return new ExportConceptRegistryObject(rObj, exportRuntimeParameter);
        } else if (rObj instanceof ExternalLink) {
        	return new ExportExternalLinkRegistryObject(rObj, exportRuntimeParameter);
        } else if (rObj instanceof Organization) {
        	return new ExportOrganizationRegistryObject(rObj, exportRuntimeParameter);
        } else {
        	return new ExportRegistryObject(rObj, exportRuntimeParameter);
        }			
	}	
}
