/*
 * Holds one WebDAV resource to export, stored as a relative name derived from the absolute URI,
 * plus an optional registry object. Equality and hashing use only the relative name, so two
 * entries for the same resource from different objects collapse into one in a set.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.WebDAVFolderBasics;

import javax.xml.registry.infomodel.RegistryObject;

public class ExportWebdavEntry {
	private String webdavURI;
	private RegistryObject topObject;

	public ExportWebdavEntry(String absuluteWebdavURI, RegistryObject topObject) {
		// A null URI is stored as an empty string, which keeps equals() and hashCode() free of
		// null checks.
		this.webdavURI = (absuluteWebdavURI == null ? "" : WebDAVFolderBasics.getRelativeWebDAVName(absuluteWebdavURI));

		this.topObject = topObject;
	}

	public ExportWebdavEntry(String absuluteWebdavURI) {
		this(absuluteWebdavURI, null);
	}

	public String getWebdavURI() {
		return this.webdavURI;
	}

	public RegistryObject getTopObject() {
		return this.topObject;
	}

	public String toString() {
		return this.webdavURI;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ExportWebdavEntry)) {
			return false;
		}
		ExportWebdavEntry we = (ExportWebdavEntry) obj;
		return this.webdavURI.equals(we.getWebdavURI());
	}

	public int hashCode() {
		return this.webdavURI.hashCode();
	}
}
