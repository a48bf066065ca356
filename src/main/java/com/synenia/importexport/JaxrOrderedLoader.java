package com.synenia.importexport;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A HashSet of filenames for a JAXR query.
 */
public class JaxrOrderedLoader
{
	public static final String rcsId = "@(#)$Id$"; //$NON-NLS-1$

	/** Logger for this package. */
	protected static final Logger logger = Logger.getLogger(JaxrOrderedLoader.class);
    /** Logger for this package. Debug flag. */
    protected static final boolean logDebug = logger.isDebugEnabled();

	/** Export depot to directory name restrictions filters. */
	private IFilenameHandler filenameHandler;
	/** The HashSet for the JAXR export files. */
	private HashSet<String> jaxrCompleteFilenameHashSet;
	private HashSet<String> jaxrFilenameHashSet;

	private Map<String, String> taxAndTypeFilenames;


	/**
	 * Main constructor.
	 * @param filenameHandler Export depot to directory name restrictions filters.
	 */
	public JaxrOrderedLoader(IFilenameHandler filenameHandler)
	{
		this.filenameHandler = filenameHandler;
		jaxrCompleteFilenameHashSet = new HashSet();
		jaxrFilenameHashSet = new HashSet();
		taxAndTypeFilenames = new HashMap<String, String>();
	}

	/**
	 * Get the filename handler.
	 * @return filenameHandler the filename handler.
	 */
	private IFilenameHandler getFilenameHandler()
	{
		return this.filenameHandler;
	}

	/**
     * Add a filename to the HashSet.
     * The filename is compared without the part up to the first path separator.
	 * @param completeFilename the filename to be added.
	 */
	public void add(String completeFilename) throws Exception
	{
		int  index = completeFilename.indexOf('\\');
		String filename;
		if (index != -1) {
			filename = completeFilename.substring(index + 1);
		} else {
			index = completeFilename.indexOf('/');
			filename = completeFilename.substring(index + 1);
		}
		filename = filename.replaceAll("uddi-", "uddi_"); //$NON-NLS-1$
    	// When two complete names share a short name, only the first is kept in the JAXR list.
    	if (!jaxrFilenameHashSet.contains(filename)) {
	    	jaxrFilenameHashSet.add(filename);
	    	jaxrCompleteFilenameHashSet.add(completeFilename);
    	}
    	// Keyed by short name, so a later tax or type file replaces an earlier one here even when
    	// the JAXR list kept the earlier.
    	if (getFilenameHandler().isTaxFilename(completeFilename) || getFilenameHandler().isTypeFilename(completeFilename)) {
    		taxAndTypeFilenames.put(filename, completeFilename);
    	}
	}

	/**
	 * Remove type filenames from the HashSet.
	 */
	public void removeTypes()
	{
		// Only the complete list shrinks. contains() still reports the removed short names, and
		// getTaxAndTypes is unchanged.
		Collection<String> removeEntries = new HashSet();
		for (String completeFilename : jaxrCompleteFilenameHashSet) {
			if (getFilenameHandler().isTypeFilename(completeFilename)) {
				removeEntries.add(completeFilename);
			}
		}
		jaxrCompleteFilenameHashSet.removeAll(removeEntries);
	}

	/**
	 * Remove the filenames containing the given key from the HashSet.
	 * @param registryKey the uddi key of a taxonomy or type to remove.
	 * @return true if any filename was removed.
	 */
	public boolean remove(String registryKey)
	{
		boolean removed = false;
		String fileKey = ExportAbstractRegistryObject.convertKeyToExternal(registryKey);
		Collection<String> removeEntries = new HashSet();
		for (String completeFilename : jaxrCompleteFilenameHashSet) {
			// A plain substring match, so one key can remove several files.
			if (completeFilename.indexOf(fileKey) >= 0) {
				if (logDebug) {
					logger.debug("JaxrOrderedLoader remove: " + completeFilename); //$NON-NLS-1$
				}
				removeEntries.add(completeFilename);
				removed = true;
			}
		}
		jaxrCompleteFilenameHashSet.removeAll(removeEntries);
		return removed;
	}

	/**
     * Check if a filename is included in the HashSet.
	 * @return true if the filename is included in the HashSet.
	 */
	public boolean contains(String filename)
	{
    	// Expects a short name as built by add, not a complete path.
    	return jaxrFilenameHashSet.contains(filename);
	}

	/**
     * Get the JAXR list.
	 * @return the JAXR list.
	 */
	public Collection<String> getJaxrList()
	{
    	// Returns the internal set itself, not a copy.
    	return jaxrCompleteFilenameHashSet;
	}

	/**
     * Get the TAX and type pathnames from the JAXR list.
	 * @return the TAX and type list.
	 */
	public Collection<String> getTaxAndTypes()
	{
    	// A live view of the map values; later add calls show in it.
    	return taxAndTypeFilenames.values();
	}

}
