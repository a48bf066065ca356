package com.synenia.importexport;

import java.util.Collection;

/**
 * Matches zip entry names against selected keys by plain substring tests on the filename.
 */
public class MatchSelectiveObjects implements ILoaderMatch {
	/**
	 * checks if given filename matches to given importKeys,
	 * inner objects of a matching organization are skipped
	 */
	@Override
	public boolean matchTop(Collection<String> selectableKeys, String filename) {
		// An empty key collection matches nothing. The first key that matches returns true.
		for (String selectableKey : selectableKeys) {
			// A key counts when it occurs anywhere in the filename. The exception is an entry
			// under "RELATED_ORG_"+key whose part after the first directory marker starts with
			// "OBJ_"; that entry is not selected by this key.
			if (!(isOrgKey(filename,selectableKey) && isInnerOrgObject(filename)) && filename.indexOf(selectableKey)>=0 ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * check if given filename is related to organization with given orgKey
	 */
	private boolean isOrgKey(String filename, String orgKey) {		
		String prefix = ExportZipConstants.RELATED_ORG_PREFIX + orgKey;
		return filename.startsWith(prefix);
	}


	/**
	 * check if given filename is belongs to an organization object
	 */
	private boolean isInnerOrgObject(String filename) {
		int off = filename.indexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR);
		// The marker must not be at position 0, and the name must have the organization prefix.
		if (off>0 && filename.startsWith(ExportZipConstants.RELATED_ORG_PREFIX)) {
			String sub = filename.substring(off+1);
			return sub.startsWith(ExportZipConstants.OBJECT_PREFIX);
		}
		return false;
	}

	/*
	 * returns top object for given embedded object
	*/
	@Override
	public String getTopFromEmbedded(Collection<String> selectableKeys, String filename) {
		// Only the last path segment, with its ".xml" cut off, is compared. It must equal a key
		// exactly.
		int off = filename.lastIndexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR);
		if (off>0) {
			String sub = filename.substring(off+1);
			int offExt = sub.indexOf(ExportZipConstants.XML_SUFFIX);
			if (offExt>0) {
				sub = sub.substring(0,offExt);
			}
			for (String selectableKey : selectableKeys) {
				if (selectableKey.equals(sub)) {
					String topPart = filename.substring(0, off);
					// If another marker follows position 0, only the part from that marker on is
					// kept. The result then starts at the first "uddi_". Without "uddi_" the
					// method returns null.
					int offTop = topPart.indexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR);
					if (offTop>0) {
						topPart = topPart.substring(offTop); 
					}
					int offUddi = topPart.indexOf(ExportZipConstants.OBJECT_KEY_START);
					if (offUddi>=0) {
						return topPart.substring(offUddi);
					}
				}
			}
		}
		return null;
	}

}
