package com.synenia.importexport;

import com.softwareag.synenia.commons.util.RegistryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Sorts WebDAV filenames into three sets: icon, schema and other. Schema and other entries are
 * merged so that a folder and a file inside it are not both kept.
 */
public class WebDavOrderedLoader {
	public final static String rcsId = "@(#)$Id$";
	private static final String ICON_PREFIX   = "webDAV/projects/SyneNia/Icons/";
	private static final String SCHEMA_PREFIX = "webDAV/projects/SyneNia/XMLSchemas/";
	
	private Set<String> iconList   = new HashSet<String>();
	private Set<String> schemaList = new HashSet<String>();
	private Set<String> otherList  = new HashSet<String>();

	public void add(String filename) throws Exception {
		// The prefix may appear anywhere in the name, not only at the start. Icon paths skip the
		// folder/file merging that schema and other paths get.
		if(filename.indexOf(ICON_PREFIX)>=0) {
			iconList.add(filename);
		} else if(filename.indexOf(SCHEMA_PREFIX)>=0) {
			add(schemaList, filename);
		} else {
			add(otherList, filename);
		}
	}

	/**
	 * Getter for iconList
	 * 
	 * @return the iconList.
	 */
	public Set<String> getIconList() {
		return iconList;
	}

	/**
	 * Getter for schemaList
	 * 
	 * @return the schemaList.
	 */
	public Set<String> getSchemaList() {
		return schemaList;
	}

	/**
	 * Getter for otherList
	 * 
	 * @return the otherList.
	 */
	public Set<String> getOtherList() {
		return otherList;
	}

	/**
	 * Getter for allEntries
	 * 
	 * @return the allEntries.
	 */
	public Collection<String> getAllEntries() {
		// The order is icons, then schemas, then others. Within each group the order is whatever
		// the HashSet gives.
		Collection<String> allEntries = new ArrayList<String>();
		allEntries.addAll(iconList);
		allEntries.addAll(schemaList);
		allEntries.addAll(otherList);
		return allEntries;
	}

	/**
	 * Add a file to the list unless there is already a file in the list with
	 * a path that contains the "filename" value.
	 * 
	 * @param list List to add file.
	 * @param filename File with complete WebDAV path info.
	 */
	private void add(Set<String> list, String filename) {
		// the main lists to check if a folder should be added or an existing folder should be removed
		ArrayList<Set<String>> listsToBeChecked = new ArrayList<Set<String>>();
		listsToBeChecked.add(schemaList);
		listsToBeChecked.add(otherList);

		// Both the schema and other sets are checked whatever the target set is. So a folder held
		// in otherList is dropped when a file below it is added to schemaList.
		for(Set<String> checkList : listsToBeChecked) {
			// If folder, check to see if anything in the list starts with this folder.
			if(filename.endsWith("/"))
				for(String currFile : checkList)
					if(currFile.startsWith(filename))
						// files start with folder, do nothing, return success.
						return;

			// Check to see if a folder in the list contains this file.
			// If so, remove the folder from the list.  The file will be added instead.
			for(String currFile : checkList)
				if(currFile.endsWith("/") && filename.startsWith(currFile)) {
					// The break is required. Going on with the for-each after removing from the
					// set would throw ConcurrentModificationException. At most one covering folder
					// is removed per set.
					checkList.remove(currFile);
					break;
				}
		}
		// Add to the list that was looked in the first place.
		list.add(filename);
	}

	/**
	 * Removes all files starting with given <pre>typeDirectoryName</pre> from the WebDAV iconList, schemaList and otherList
	 * @param typeDirectoryName
	 */
	public void removeWebDavListsOfType(String typeDirectoryName){
		// An empty prefix would match every entry through startsWith and clear all three sets. In
		// that case the sets are left unchanged.
		if(RegistryUtil.isEmpty(typeDirectoryName)) {
			return;
		}
		
		Iterator<String> iConIterator = iconList.iterator();
		while (iConIterator.hasNext()) {
			String iconResourcePath = iConIterator.next();
			if(iconResourcePath.startsWith(typeDirectoryName)){
				iConIterator.remove();
			}			
		}
		
		Iterator<String> schemaIterator = schemaList.iterator();
		while (schemaIterator.hasNext()) {
			String schemaResourcePath = schemaIterator.next();
			if(schemaResourcePath.startsWith(typeDirectoryName)){
				schemaIterator.remove();
			}			
		}
		
		Iterator<String> othersIterator = otherList.iterator();
		while (othersIterator.hasNext()) {
			String webDavResourcePath = othersIterator.next();
			if(webDavResourcePath.startsWith(typeDirectoryName)){
				othersIterator.remove();
			}			
		}
	}
	
	/**
	 * Replaces the original SDL file entries (the map keys) in the other list
	 * with the modified documents (the map values).
	 * 
	 * @param sdlFiles Map of webdav names and modified wsdl documents.
	 */
	public void replaceSDLFiles(Map<String, String> sdlFiles) {
		// Remove the originals							   
		Set<String> orginalSDLWebDavList = sdlFiles.keySet();
		// The keys are removed before the values are added. So a value that equals another entry's
		// key still ends up in the list.
		otherList.removeAll(orginalSDLWebDavList);
		// Remove the pointers to the webdav files, leaving just the
		// modified documents (in memory), which will be added as strings.
		Set<Map.Entry<String, String>> entrySet = sdlFiles.entrySet();
		Set<String> modifiedWebDavResources = new HashSet<String>();
		for (Map.Entry<String, String> entry : entrySet) {							   
			String modifiedWebDavResource = entry.getValue();
			modifiedWebDavResources.add(modifiedWebDavResource);
		}
		otherList.addAll(modifiedWebDavResources);
	}
}
