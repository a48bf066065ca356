/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.assetmanagement.impl;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;

import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * The parts of an asset type, loaded by name: the stand-in's types are their concept with its
 * external links, and the repository files of those links.
 */
public class AssetTypeCollector {
	private final Collection<RegistryObject> components = new ArrayList<RegistryObject>();
	private final Collection<String> webdavURIs = new ArrayList<String>();

	public AssetTypeCollector(Concept type, SyneNiaConnection connection) throws JAXRException {
		components.add(type);
		for (Object link : type.getExternalLinks()) {
			components.add((RegistryObject) link);
			if (((SyneNiaExternalLink) link).isRelative()) {
				webdavURIs.add(((SyneNiaExternalLink) link).getRelativeURI());
			}
		}
	}

	public Collection<RegistryObject> getComponentRegistryObjects() {
		return components;
	}

	public Collection<String> getComponentWebdavURIs() {
		return webdavURIs;
	}
}
