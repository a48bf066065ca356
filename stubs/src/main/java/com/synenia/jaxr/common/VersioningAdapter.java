/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.Association;

/** Versions of registry objects. */
public class VersioningAdapter {
	public VersioningAdapter(BusinessQueryManager bqm) {
	}

	/** The stand-in keeps no versions of objects, so no association links two versions. */
	public boolean isVersionAssociation(Association association) {
		return false;
	}
}
