package com.synenia.importexport;

import java.util.HashSet;
import java.util.Set;

/*
 * this is a descriptor of organization objects
 */
public class OrganizationOrderedLoader {
	

	public static final String rcsId = "@(#)$Id$";

	/**
	 * A set, so a duplicate filename is stored once and insertion order is not kept. getOrgList
	 * returns this live set.
	 */
	private Set<String> orgFilenameHashSet = new HashSet<String>();

	public OrganizationOrderedLoader() {		
	}

	public void add(String completeFilename) throws Exception {
		// now add organization entry
		this.orgFilenameHashSet.add(completeFilename);				
	}

	public Set<String> getOrgList() {
		return this.orgFilenameHashSet;
	}
}
