package com.synenia.importexport;

import java.util.Collection;

/*
 * OrderedLoader Selector for embedded object selection
 */
public class OrderedLoaderEmbeddedSelector extends OrderedLoaderSelector {

	public OrderedLoaderEmbeddedSelector(ImportZipFile importZipFile, Collection<String> importKeys) {
		super(importZipFile, importKeys);
	}
	/*
	 * this method decides whether a zip entry is an embedded object for given initial embedded objects
	 * when it is an embedded files the top object the given files belongs to is added to an additional key set
	 * the additional key set is then load additionally
	 */
	@Override
	protected boolean match(String filename) {
		// Even when the entry itself is not selected, its top object key is recorded. That key is
		// loaded in a second pass after the main load.
		String topObject = getLoaderMatch().getTopFromEmbedded(getImportKeys(), filename);
		if (topObject!=null) {
			addAdditionalKey(topObject);
		}
		return super.match(filename);
	}

}
