/*
 * Names and markers for the export zip layout: file suffixes, the webDAV folder name, entry
 * prefixes, the manifest entry name and the directory separator. PREFIXES collects the four entry
 * prefixes in a single array.
 */
package com.synenia.importexport;

public final class ExportZipConstants {
	public static final String DIRECTORY_MARKER = "/";
	public static final char DIRECTORY_MARKER_CHAR = "/".charAt(0);
	public static final String XML_SUFFIX = ".xml";
	public static final String LIFECYCLE_SUFFIX = ".lcn";
	public static final String WEBDAV_DIR = "webDAV";
	public static final String OBJECT_PREFIX = "OBJ_";
	public static final String TYPE_PREFIX = "TYPE_";
	public static final String TAX_PREFIX = "TAX_";
	public static final String RELATED_ORG_PREFIX = "RELATED_ORG_";
	public static final String MANIFEST_ENTRY = "MANIFEST.TXT";
	public static final String OBJECT_KEY_START = "uddi_";
	static final String[] PREFIXES = { OBJECT_PREFIX, TYPE_PREFIX, TAX_PREFIX, RELATED_ORG_PREFIX };
}
