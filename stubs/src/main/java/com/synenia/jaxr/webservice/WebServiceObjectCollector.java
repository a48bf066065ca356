/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.common.WebDAVImports;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;

import java.util.List;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * A service with its external links, and the repository files of the links (its WSDL, BPEL and
 * other documents), with the files that those import when required objects are collected.
 */
public class WebServiceObjectCollector extends WebServiceAbstractCollector {
	public WebServiceObjectCollector(BusinessQueryManager bqm, Service service, WebServiceCollectorParameters parameters) throws JAXRException {
		objectList.add(service);
		for (Object link : service.getExternalLinks()) {
			objectList.add((RegistryObject) link);
			String path = ((SyneNiaExternalLink) link).getRelativeURI();
			if (path != null) {
				add(((SyneNiaExternalLink) link).getExternalURI());
				for (String imported : parameters.collectRequired ? WebDAVImports.importedFiles(Session.of(bqm).getRegistry(), path) : List.<String>of()) {
					add(imported);
				}
			}
		}
	}

	private void add(String uri) {
		if (!requiredWebdavURIs.contains(uri)) {
			requiredWebdavURIs.add(uri);
		}
	}
}
