package com.synenia.importexport;

import java.util.Collection;
import java.util.HashSet;

/*
 * OrderedLoader Selector for selective importexport
 */
public class OrderedLoaderSelector extends OrderedLoader {

	private Collection<String> importKeys;

	private Collection<String> additionalImportKeys;

	private ILoaderMatch loaderMatch;

	/*
	 * constructor with loaderMatch handler
	 */
	public OrderedLoaderSelector(ImportZipFile importZipFile, Collection<String> importKeys, ILoaderMatch loaderMatch) {
		super(importZipFile);
		// Keys are stored as a set in external form. A null or empty collection makes the load
		// non-selective, so every entry is taken.
		setImportKeys(importKeys);
		this.loaderMatch = loaderMatch;
		this.additionalImportKeys = new HashSet<String>();
	}

	/*
	 * constructor with default loadermatch handler
	 */
	public OrderedLoaderSelector(ImportZipFile importZipFile, Collection<String> importKeys) {
		this(importZipFile,importKeys, new MatchSelectiveObjects());
	}
	
	/*
	 * return instance of loadermatch handler
	 */
	public ILoaderMatch getLoaderMatch() {
		return loaderMatch;
	}
	
	/*
	 * determine if the import is a selective import
	 */
	@Override
	boolean isSelectiveLoad() {
		return this.importKeys.size()>0;
	}
	
	private void setImportKeys(Collection<String> importKeys) {
		this.importKeys = new HashSet<String>();
		if (importKeys!=null) {
			addImportKeys(importKeys);
		}
	}
	
	public Collection<String> getImportKeys() {
		return this.importKeys;
	}

	/*
	 * add selective keys to full keys
	 * the key is converted to its external form
	 */
	public final void addImportKey(String importKey) {		
		// Keys are converted so they compare with the key form used in filenames.
		this.importKeys.add(ExportAbstractRegistryObject.convertKeyToExternal(importKey));
	}

	public final void addImportKeys(Collection<String> importKeys) {
		for(String importKey : importKeys) {
			addImportKey(importKey);
		}
	}

	/*
	 * this method decides whether a zip entry belongs to selective objects
	 */
	@Override
	protected void add(String filename) throws Exception {
		// Filtering happens before the entry is sorted into the sub-loaders.
		if (match(filename)) {
			super.add(filename);
		}
	}
	
	/*
	 * this method loads selective entries from import zip
	 * it uses the full key set to match the zip entries
	 * when it needs to get additional files it loads based on addtional files
	 * and then merged it to overview lists 
	 */
	@Override
	public void load() throws Exception {
		super.load();
		// Must run after the main pass, because the main pass collects the additional keys.
		loadAdditional();
	}

	/*
	 * starts a additional selective load 
	 * the key is stored in an additional key set
	 */
	private void loadAdditional() throws Exception {		
		if (!this.additionalImportKeys.isEmpty()) {
			// A fresh ImportZipFile on the same zip rereads all entries. The sub-loader is a plain
			// selector, so it collects no further additional keys and the extra pass goes only one
			// level deep.
			OrderedLoaderSelector additonalLoader = new OrderedLoaderSelector(new ImportZipFile(getImportZipFile().getZipFileName()),
					this.additionalImportKeys,
					this.loaderMatch);
			additonalLoader.load();
			// Keys are merged before addAll. Otherwise this loader's match would reject the merged
			// entries.
			this.importKeys.addAll(this.additionalImportKeys);
			addAll(additonalLoader);
		}
	}
	
	/*
	 * adds new key to additional key set
	 */
	protected void addAdditionalKey(String topObjectKey) {
		this.additionalImportKeys.add(topObjectKey);
	}

	/*
	 * this method decides whether a zip entry is a selective object
	 */
	protected boolean match(String filename) {
		// Non-selective loads accept every entry without consulting the matcher.
		return !isSelectiveLoad() ||
			   this.loaderMatch.matchTop(this.importKeys,filename);
	}

}
