/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.Association;

public class VersioningAdapter {
	public VersioningAdapter(BusinessQueryManager bqm) {
		throw new UnsupportedOperationException("VersioningAdapter.VersioningAdapter");
	}

	public boolean isVersionAssociation(Association association) {
		throw new UnsupportedOperationException("VersioningAdapter.isVersionAssociation");
	}
}
