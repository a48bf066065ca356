/*
 * Builds and reads the text manifest entry of an export zip. The one-argument constructor is the
 * writing side: it stamps the current time and level "2", and getZipEntryContent then renders a
 * "Compatibility-Level: " line followed by any text given to setManifestContent. The
 * three-argument constructor is the reading side: it parses existing manifest text for the level,
 * the clustered flag and the version, and rejects text that does not begin with the level key.
 */
package com.synenia.importexport;

import java.util.Date;

public class ExportZipFileManifest {

    //
    // static constants
    //
    public static  final String  rcsId =
        "@(#)$Id$";

    private static final String MANIFEST_COMPAT_LEVEL_KEY = "Compatibility-Level: ";
    /**
     * Used as the offset at which the level value begins in parsed text.
     */
    private static final int    MANIFEST_COMPAT_LEVEL_KEY_LENGTH = MANIFEST_COMPAT_LEVEL_KEY.length();
    public static final String MANIFEST_SYNENIA_VERSION_KEY = "SyneNia Version: ";
    public static final String MANIFEST_PARAMETERS_KEY = "Parameters: ";

    public static final String MANIFEST_COMPAT_LEVEL_VALUE = "2";
    /**
     * The parser reads exactly this many characters as the level, so "Compatibility-Level: 2x"
     * still yields "2".
     */
    public static final int    MANIFEST_COMPAT_LEVEL_VALUE_LENGTH = MANIFEST_COMPAT_LEVEL_VALUE.length();
    public static final String MANIFEST_CLUSTER_TEXT = "ClusteredLayout: yes";

    private static final String MANIFEST_MIMETYPE =
        "text/plain";

    //
    // attributes of object
    //
    private   String  zipEntryName = null;
    private   Date    zipEntryDate = null;
    private   String  zipEntryMimetype = null;
    /**
     * Remains "" for a manifest built for writing, since only the parsing constructor reads a
     * version.
     */
    private   String  syneniaVersion = "";
    private   String  compatibilityLevel;
    private   boolean isClustered = false;
    private   String  content;

    public ExportZipFileManifest( String zipEntryName ) {
        this.zipEntryName = zipEntryName;
        // The entry time is the moment this manifest object is created.
        this.zipEntryDate = new Date();
        this.zipEntryMimetype = MANIFEST_MIMETYPE;
        this.compatibilityLevel = MANIFEST_COMPAT_LEVEL_VALUE;
        this.content = null;
    }

    /**
     * Parsing constructor; a null date or null content throws NullPointerException before any
     * check.
     */
    public ExportZipFileManifest( String zipEntryName,
                                  Date zipEntryDate,
                                  String zipEntryContent ) throws IllegalArgumentException {

        boolean success=false;
        this.zipEntryName = zipEntryName;
        this.zipEntryDate = new Date(zipEntryDate.getTime());
        this.zipEntryMimetype = MANIFEST_MIMETYPE;
        this.content = null;

        // Example: "Compatibility-Level: 2\nClusteredLayout: yes\n" passes both tests and gives
        // level "2"; text with the key only, and no value character, fails the length test.
        if(    zipEntryContent.startsWith(MANIFEST_COMPAT_LEVEL_KEY)
            && zipEntryContent.length()>=MANIFEST_COMPAT_LEVEL_KEY_LENGTH+MANIFEST_COMPAT_LEVEL_VALUE_LENGTH) {
            this.compatibilityLevel = zipEntryContent.substring(MANIFEST_COMPAT_LEVEL_KEY_LENGTH,MANIFEST_COMPAT_LEVEL_KEY_LENGTH+MANIFEST_COMPAT_LEVEL_VALUE_LENGTH);
            // The test uses > 0, but the content is already known to start with the level key, so
            // the cluster text cannot sit at index 0 anyway.
            this.isClustered = zipEntryContent.indexOf(MANIFEST_CLUSTER_TEXT)>0;
            this.syneniaVersion =  getSyneNiaVersion( zipEntryContent );
            success=true;
        }

        // Thrown without a message for content that lacks the leading key or the level value.
        if( !success )
            throw new IllegalArgumentException();
    }

    public String getZipEntryName() {
        return this.zipEntryName;
    }

    public Date getZipEntryDate() {
        // Returns a copy, so callers cannot change the stored time.
        return new Date(this.zipEntryDate.getTime());
    }

    public String getZipEntryMimetype() {
        return this.zipEntryMimetype;
    }

    public String getCompatibilityLevel() {
        return this.compatibilityLevel;
    }

    public boolean isClustered() {
        return this.isClustered;
    }

    public void setManifestContent(String content) {
        this.content = content;
    }


    public String getZipEntryContent() {
        // The level line is always first; with no content set the result is just
        // "Compatibility-Level: 2\n". Example: content "ClusteredLayout: yes" gives
        // "Compatibility-Level: 2\nClusteredLayout: yes\n".
        StringBuffer zipEntryContent = new StringBuffer(MANIFEST_COMPAT_LEVEL_KEY + this.compatibilityLevel + "\n");
        if(this.content!=null) {
            zipEntryContent.append(this.content).append('\n');
        }
        return zipEntryContent.toString();
    }

    /**
     * Extract SyneNia version from content if available
     * @param content
     * @return the version or an empty string
     */
    private String  getSyneNiaVersion( String content ) {
        String version = "";
        // Only the first occurrence of the version key is used.
        int off = content.indexOf(MANIFEST_SYNENIA_VERSION_KEY);
        if(off >=0 ) {
            off += MANIFEST_SYNENIA_VERSION_KEY.length();
            int off2 = content.indexOf('\n', off);
            // The value runs up to the next newline. A missing newline, or an empty value where
            // the newline follows the key directly, leaves the result as "".
            if( off2 > off ) {
                version = content.substring(off, off2);
            }
        }
        return version;
    }

    public String getSyneniaVersion() {
        return this.syneniaVersion;
    }

}
