/*
 * Collects the URIs of an OData service's external links that are classified with one fixed
 * classification key; the service is kept from construction and read again on each call.
 */
package com.synenia.importexport.download;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Service;

/**
 * OData Service may contain WebDAV link.
 */
public class DownloadODataServiceCollector {

	private Service odataService;
	
	/**
	 * @param odataService the OData service whose external links are examined.
	 */
	public DownloadODataServiceCollector(Service odataService) throws JAXRException {
		this.odataService = odataService;
	}
	
	/**
	 * Builds a new list on each call, in the order the service returns its external links.
	 */
	public Collection<String> getWebdavURIs() throws JAXRException {
		Collection<String> webdavURIs = new ArrayList<String>();
		Collection<ExternalLink> elinks = odataService.getExternalLinks();
		for (ExternalLink elink : elinks) {
			SyneNiaRegistryObject syneNiaRegistryObject = (SyneNiaRegistryObject)elink;
			// Links without this classification are skipped, so the result may be empty.
			if (elink != null && syneNiaRegistryObject.isClassifiedWith("uddi:9778fa05-fd64-11e4-9418-a0d0e33e47af")) {
				webdavURIs.add(elink.getExternalURI());
			}
		}
		return webdavURIs;
	}
}
