/*
 * Orders organization file infos for sequential import, either ascending by major version or by
 * parent so that each organization follows its parent. Each sort copies the held collection into a
 * new list and returns that list, so the caller's collection keeps its order; a null collection is
 * treated as empty.
 */
package com.synenia.importexport;

import com.synenia.importexport.ImportArchiveContent.FilenameInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class SequentialSortSequences {
	
    private static final Logger logger = Logger.getLogger(SequentialSortSequences.class);

    private static final boolean logDebug = logger.isDebugEnabled();

	private Collection<FilenameInfo> fileInfos;

	public SequentialSortSequences(Collection<FilenameInfo> fileInfos) {
		this.fileInfos = fileInfos != null ? fileInfos : new ArrayList<FilenameInfo>();
	}

	/**
	 * Sort entries by the major version.
	 */
	public Collection<FilenameInfo> sortByVersion() {

	    // Collections.sort is stable, so entries with the same major version keep their input
	    // order.
	    ArrayList<FilenameInfo> fileInfosToBeSorted = new ArrayList<FilenameInfo>();
	    fileInfosToBeSorted.addAll(fileInfos);

	    Collections.sort(fileInfosToBeSorted, new Comparator<FilenameInfo>() {
	        public int compare(FilenameInfo fileInfo1, FilenameInfo fileInfo2) {
	            if( fileInfo1 instanceof FilenameInfo && fileInfo2 instanceof FilenameInfo ){
	                // A negative, zero or positive difference orders by ascending version; for
	                // example, versions 1 and 3 give -2, so version 1 comes first.
	                return fileInfo1.getMajorVersion() - fileInfo2.getMajorVersion();
	            } else {
	                // should never occur
	                return 0; 
	            }
	        }
	    });
	    
        if(logDebug) {
            for (FilenameInfo fi : fileInfosToBeSorted) {
                logger.debug("  SORTED OBJECT: " + fi);
            }
        }
	    return fileInfosToBeSorted;
	}

	/**
	 * Sort organizations definitions. First the top-level organizations are processed.
	 * Then the direct children of these are processed, etc.
	 * The file infos must NOT contain null.
	 * 
	 * @return sorted organization file infos.
	 */
	public Collection<FilenameInfo> sortOrgs() {

		ArrayList<FilenameInfo> sortedOrgs = new ArrayList<FilenameInfo>();
		Collection<String> presentOrgs = new ArrayList<String>();
		ArrayList<FilenameInfo> fileInfosToBeSorted = new ArrayList<FilenameInfo>();
		fileInfosToBeSorted.addAll(fileInfos);

		// first find all top-level organizations
		for (FilenameInfo fi : fileInfosToBeSorted) {
			// A null or empty parent marks a top-level organization. Its key is recorded so that
			// its children can be matched.
			String parent = fi.getParent();
			if(parent == null || parent.length()==0) {
				sortedOrgs.add(fi);
				presentOrgs.add(fi.getUddiKey());
			}
		}
		fileInfosToBeSorted.removeAll(sortedOrgs);
		
		// then find all direct children of the already-present organizations
		while(true) {
			boolean moved = false;
			for (FilenameInfo fi : fileInfosToBeSorted) {
				String parent = fi.getParent();
				if(presentOrgs.contains(parent)) {
					sortedOrgs.add(fi);
					presentOrgs.add(fi.getUddiKey());
					moved = true;
				}
			}
			// Removal happens after the loop, because removing inside the for-each would throw
			// ConcurrentModificationException.
			fileInfosToBeSorted.removeAll(sortedOrgs);
			if( ! moved ) { break; }
		}
		// Organizations whose parent never appears, or which form a parent cycle, are appended at
		// the end in input order.
		sortedOrgs.addAll(fileInfosToBeSorted);
		
	    if(logDebug) {
            for (FilenameInfo fi : sortedOrgs) {
                logger.debug("  SORTED ORG: " + fi);
            }
	    }
		return sortedOrgs;
	}

}
