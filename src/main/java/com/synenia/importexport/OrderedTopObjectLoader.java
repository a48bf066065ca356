package com.synenia.importexport;

/*
 * load only top level objects
 * including organization and organization related objects
 */
public class OrderedTopObjectLoader extends OrderedLoader {

	public OrderedTopObjectLoader(ImportZipFile importZipFile) {
		super(importZipFile);
	}

	@Override
	protected void add(String filename) throws Exception {
		// Organization and organization-related files are always kept. Other files are kept only
		// if they are top-level files and not webDAV.
		if (getFilenameHandler().isOrganization(filename) ||
			getFilenameHandler().isOrganizationRelated(filename) ||		
			(!getFilenameHandler().isWebdav(filename) && getFilenameHandler().isTopFilename(filename))) {		
			super.add(filename);
		} 
	}
}
