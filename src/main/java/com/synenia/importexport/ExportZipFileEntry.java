package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.io.IOException;
import java.util.Date;

/**
   Entry of the Information Model Export .zip file for
   ExportZipFile.
   Not only a pure data class. Provides also method
   to write this entry to exportZipFile.
*/
public class ExportZipFileEntry {

    //
    // static constants
    //
    public static  final String  rcsId =
        "@(#)$Id$";

    //
    // attributes of object
    //
    private String   zipEntryName = null;
    private Date     zipEntryDate = null;
    private String   zipEntryMimetype = null;
    private String   zipEntryContent;
    private String   acceptMessage;
    private SyneNiaRegistryObject registryObject;

    /**
       Constructor for having at once the name, mimetype and content
       and all fields initialized.
    */
    public ExportZipFileEntry(String zipEntryName,
                              Date zipEntryDate,
                              String zipEntryMimetype,
                              String zipEntryContent,
                              SyneNiaRegistryObject registryObject ) {
        this.zipEntryName = zipEntryName;
        // Copies the date so that later changes to the caller's Date do not reach the entry. A
        // null date throws.
        this.zipEntryDate = new Date(zipEntryDate.getTime());
        this.zipEntryMimetype = zipEntryMimetype;
        this.zipEntryContent = zipEntryContent;
        // The other constructor sets acceptMessage after delegating here.
        this.acceptMessage = null;
        this.registryObject = registryObject;
    }

    /**
       Constructor for having at once the acceptMessage (may be null)
       in addition to the name, mimetype and content.
    */
    public ExportZipFileEntry(String zipEntryName,
                              Date zipEntryDate,
                              String zipEntryMimetype,
                              String zipEntryContent,
                              String acceptMessage ) {
        // The cast selects this constructor. A bare null would match both the String and the
        // registry-object overload.
        this(zipEntryName,
             zipEntryDate,
             zipEntryMimetype,
             zipEntryContent,
             (SyneNiaRegistryObject)null);
        this.acceptMessage = acceptMessage;
    }

    public String getZipEntryName() {
        return this.zipEntryName;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    protected Date getZipEntryDate() {
        return this.zipEntryDate;
    }

    public String getZipEntryMimetype() {
        return this.zipEntryMimetype;
    }

    public String getAcceptMessage() {
        return this.acceptMessage;
    }

    public SyneNiaRegistryObject getRegistryObject() {
        return this.registryObject;
    }

    /**
       Write this entry to Export-Import zip file.
    */
    public void writeToExportZipFile( ExportZipFile exportZipFile ) throws IOException {
        exportZipFile.addToZip(this.zipEntryName,
                               this.zipEntryDate,
                               this.zipEntryMimetype,
                               this.zipEntryContent );
    }

    /**
       Provide data which can be used for comparison of zip entry names.
       This method normalizes the entry names.
       + For webDAV entries it returns the part after "webDAV".
       + Otherwise it returns the file name without the directory path
         and removes the first matching known prefix.
    */
    public static String getCompareString(String zipEntryName) {
        // Example: "a\\b/c.xml" gives "b/c.xml". When a backslash is present, slashes after it are
        // not treated as separators.
        String compareString;
        int     startIndex = zipEntryName.indexOf(ExportZipConstants.WEBDAV_DIR);

        if( startIndex < 0 ) {
            //
            // Not a webDAV entry.
            //
            compareString = zipEntryName;
            //
            // Use only the file name without directory path.
            //
            int lastDirectoryMarker = compareString.lastIndexOf('\\');
            if( lastDirectoryMarker >= 0 )
                compareString = compareString.substring(lastDirectoryMarker + 1);
            else {
                lastDirectoryMarker = compareString.lastIndexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR);
                if( lastDirectoryMarker >= 0 )
                    compareString = compareString.substring(lastDirectoryMarker + 1);
            }
            // Only the first matching prefix, in PREFIXES order, is removed.
            for( String prefix : ExportZipConstants.PREFIXES ) {
                if (compareString.startsWith(prefix)) {
                    compareString = compareString.substring(prefix.length());
                    return compareString;
                }
            }
        }
        else {
            //
            // The begin of the webDAV name is cut off.
            //
            compareString = zipEntryName.substring(startIndex + ExportZipConstants.WEBDAV_DIR.length());
        }
        return compareString;
    }
    @Override
    public String toString() {
        return "ExportZipFileEntry: name ["+ this.zipEntryName + "] acceptMessage ["+this.acceptMessage+"] regObj ["+registryObject+
        "]";
    }
}
