package com.synenia.importexport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/*
 * this is a descriptor of loading and loaded odjects
 * it takes input zip file and format its content to logical collections:
 * 	1) simple object file
 * 	2) related object group
 * 	3) organization related file
 * this descriptor maintains filename as structurized objects
 */

public class OrderedLoader {

	public static final String rcsId = "@(#)$Id$";
	protected static final Logger logger = Logger.getLogger(OrderedLoader.class);
	/**
	 * Read once when the class loads. Raising the log level later does not turn on logContent
	 * output.
	 */
	protected static final boolean logDebug = logger.isDebugEnabled();
	
	public static final String WEBDAV_DIR = "webDAV";

	public static final String LIFECYCLE_NODE_SEPERATOR = "\n";

	
	public static boolean isWebdavEntry(String filename) {
		// Case-sensitive substring test. Any path that contains "webDAV" anywhere counts, not only
		// a top directory.
		return filename.indexOf(WEBDAV_DIR)>=0;
	}
	
	private ImportZipFile  importZipFile;
	private JaxrOrderedLoader 	jaxrLoader;
	private WebDavOrderedLoader webDavLoader;
	private OrganizationOrderedLoader orgLoader;
	private OrganizationRelatedOrderedLoader orgRelLoader;
	private IFilenameHandler filenameHander;
	
	/**
	 * The same filename handler is shared by the JAXR and organization-related loaders, so both
	 * parse names the same way.
	 */
	public OrderedLoader(ImportZipFile importZipFile) {
		this.importZipFile = importZipFile;
		this.filenameHander = FilenameFactory.getInstance();
		this.jaxrLoader = new JaxrOrderedLoader(this.filenameHander);
		this.webDavLoader = new WebDavOrderedLoader();
		this.orgLoader = new OrganizationOrderedLoader();
		this.orgRelLoader = new OrganizationRelatedOrderedLoader(this.filenameHander);
	}

	

	/*
	 * determine if the import is a selective import
	 */
	boolean isSelectiveLoad() {
		// The base loader always takes every entry. Selector subclasses override this.
		return false;
	}

	/*
	 * reads all zip entries and sorts them into the loaders
	 */
	public void load() throws Exception {
		// Every entry passes through add, which subclasses override to filter. verify runs only
		// after all entries are in, because a group file can come before or after its group
		// members.
		Iterator<String> iter = this.importZipFile.getZipFileEntries();
		while(iter.hasNext()) {
			add(iter.next());
		}
		verify();		
		logContent("after load ("+getClass()+")");
	}
	
	private void verify() {
		// A file that is both a related-organization group and a JAXR entry is removed from the
		// JAXR loader. It is then loaded only once, as part of its group.
		Collection<String> allGroups = getOrgRelLoader().getAllGroups();
		if (!allGroups.isEmpty()) {
			for(String group : allGroups) {
				String groupKey = getFilenameHandler().getSubKeyFromFilename(group);
				String groupFilename = getFilenameHandler().getFilename(groupKey);	
				if (this.jaxrLoader.contains(groupFilename)) {
					this.jaxrLoader.remove(groupKey);
				}
			}
		}	
	}

	public ImportZipFile getImportZipFile() {
		return this.importZipFile;
	}
	
	public IFilenameHandler getFilenameHandler() {
		return filenameHander;
	}
	
	public WebDavOrderedLoader getWebdavLoader() {
		return this.webDavLoader;
	}	
	
	public JaxrOrderedLoader getJaxrLoader() {
		return jaxrLoader;
	}
	
	protected void add(String filename) throws Exception {
		// The order of the checks matters: webDAV, then organization, then organization-related,
		// then plain XML. The first match wins. Entries matching none of these are dropped without
		// notice.
		if (getFilenameHandler().isWebdav(filename)) {
			this.webDavLoader.add(filename);
		} else if (getFilenameHandler().isOrganization(filename)) {
			this.orgLoader.add(filename);
		} else 	if (getFilenameHandler().isOrganizationRelated(filename)) {
			this.orgRelLoader.add(filename);
		} else  if (getFilenameHandler().isXMLFile(filename)) {
			this.jaxrLoader.add(filename);	
		}
	}

	public Collection<String> getJaxrFilenameList() {
		return this.jaxrLoader.getJaxrList();
	}

	public Collection<String> getOrgFilenameList() {
		return this.orgLoader.getOrgList();
	}

	public boolean isOrgExport() {
		// An import counts as an organization export as soon as one organization file was loaded.
		return getOrgFilenameList().size()>0;
	}

	public OrganizationRelatedOrderedLoader getOrgRelLoader() {
		return this.orgRelLoader;
	}
	
	
	public Iterator<String> getWebDavSchemaList() {
		// Copied into a new list, so changes through the returned iterator do not reach the webDAV
		// loader.
		ArrayList<String> concatWebDavSchemaList = new ArrayList<String>();
		concatWebDavSchemaList.addAll(this.webDavLoader.getSchemaList());
		return concatWebDavSchemaList.iterator();
	}
	public Collection<String> getWebDavSchemas() {
		ArrayList<String> concatWebDavSchemaList = new ArrayList<String>();
		concatWebDavSchemaList.addAll(this.webDavLoader.getSchemaList());
		return concatWebDavSchemaList;
	}

	public Iterator<String> getWebDavNonSchemaList() {
		// Icons come before other files in the result.
		ArrayList<String> concatWebDavNonSchemaList = new ArrayList<String>();
		concatWebDavNonSchemaList.addAll(this.webDavLoader.getIconList());
		concatWebDavNonSchemaList.addAll(this.webDavLoader.getOtherList());
		return concatWebDavNonSchemaList.iterator();
	}
	public Collection<String> getWebDavNonSchemas() {
		ArrayList<String> concatWebDavNonSchemaList = new ArrayList<String>();
		concatWebDavNonSchemaList.addAll(this.webDavLoader.getIconList());
		concatWebDavNonSchemaList.addAll(this.webDavLoader.getOtherList());
		return concatWebDavNonSchemaList;
	}

	public Collection<String>  getTaxAndTypeList() {
		return this.jaxrLoader.getTaxAndTypes();
	}

	/**
	 * remove types from other lists
	 */
	public void removeTypes() {
		this.jaxrLoader.removeTypes();
	}
	
	public boolean isTaxOrType(String objectKey) {
		// The key is converted to the external form used in filenames. It then matches any
		// taxonomy/type entry that contains it as a substring.
		String filenameKey = ExportAbstractRegistryObject.convertKeyToExternal(objectKey);
		for(String taxAndTypeEntry : getTaxAndTypeList()) {
			
			if (taxAndTypeEntry.indexOf(filenameKey)>=0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * returns collection of collections storring all filenames
	 */
	public Collection<Collection<String>> getAllFilenameLists() {
		// The order of the lists is kept for callers: JAXR objects first, then organizations, then
		// organization-related entries.
		Collection<Collection<String>> collectionList = new ArrayList<Collection<String>>();	
		// first add jaxr (top and related objects without organizations or deliveries)
		collectionList.add(getJaxrFilenameList());
		// second add organization objects
		collectionList.add(getOrgFilenameList());
		// third collect corresponding related organization objects 
		collectionList.add(getOrgRelLoader().getAllEntries());
		return collectionList;
	}
	
	/**
	 * @return all uddi filenames
	 */
	public Collection<String> getAllFilenames() {
		// Flattened in the same order as getAllFilenameLists. Duplicates across lists are not
		// removed.
		Collection<String> allFilenames = new  ArrayList<String>();
		Collection<Collection<String>> collectionLists = getAllFilenameLists();
		for (Collection<String> list : collectionLists) {
			allFilenames.addAll(list);
		}
		return allFilenames;
	}
	
	/**
	 * @return all webdav filenames (schema files and non schema files)
	 */
	public Collection<String> getAllWebdavFilenames() {
		Collection<String> allWebdav = new  ArrayList<String>();
		for (String webdavSchema: getWebDavSchemas()) {
			allWebdav.add(webdavSchema);
		}
		for (String webdavNonSchema: getWebDavNonSchemas()) {
			allWebdav.add(webdavNonSchema);
		}
		return allWebdav;
	}	
		
	
	public boolean isEmpty() {
		// Builds all the combined lists on each call.
		return getAllWebdavFilenames().isEmpty() && getAllFilenames().isEmpty();
	}

	/**
	 * returns true when the filename is a top object file
	 */
	public boolean isTopFilename(String filename) {
		return getFilenameHandler().isTopFilename(filename);
	}

	/**
	 * returns true when the filename is a top object but not the top level
	 */
	public boolean isTopInDeepHierarchy(String filename) {
		return getFilenameHandler().isTopInDeepHierarchy(filename);
	}

	/*
	 * returns parent key directory name of given filename
	 */
	public String getParentKey(String filename) {
		return getFilenameHandler().getParentKey(filename);
	}

	/*
	 * add the entries from given loader to this loader
	 * the loader has already loaded it's files
	 */
	public void addAll(OrderedLoader loader) throws Exception {
		// add jaxr and webdav files
		for(String jaxrFilename : loader.getAllFilenames()) {
			// Every merged file goes back through this loader's add, so a subclass filter also
			// applies to merged entries. verify is not run again for them.
			add(jaxrFilename);
		}
		for(String webdavFilename : loader.getAllWebdavFilenames()) {
			add(webdavFilename);
		}
		logContent("after add of particular loader");
	}
	
	/*
	 * write log content
	 */
	protected void logContent(String title) {
		// Collecting the file list is skipped entirely unless debug was enabled when the class
		// loaded.
		if (logDebug) {
			Collection<String> allFilenames = getAllFilenames();
			logger.debug("OrderedLoader content: "+title+", files: "+allFilenames.size());	
			for (String fn: allFilenames) {
				logger.debug("file: "+fn);
			}
		}
	}
}
