package com.synenia.importexport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an export .zip whose first entry is always the manifest. Entry names are unique per
 * archive: a later add under a name already used writes nothing.
 */
public class ExportZipFile {

    //
    // static constants
    //
    public static  final String rcsId =
        "@(#)$Id$";

    /**
     * The entry comment built in addToZip is "Timestamp: <millis> Mimetype: <type>". Split on
     * single spaces, the millis are token 1 and the type is token 3, e.g. "Timestamp: 1000
     * Mimetype: text/plain". A mimetype that contains a space spills into further tokens.
     */
    public static final String COMMENT_TIMESTAMP = "Timestamp: ";
    public static final int    COMMENT_TIMESTAMP_POSITION = 1;
    public static final String COMMENT_MIMETYPE = "Mimetype: ";
    public static final int    COMMENT_MIMETYPE_POSITION = 3;

    /**
     * 9 is the highest Deflater level in the range 0..9.
     */
    private static final int COMPRESSION_LEVEL = 9;

    //
    // attributes of object
    //
    private ZipOutputStream zipOutputStream;
    private HashSet         zipEntryNameHashSet;


    /**
       Constructor for creating ExportZipFile associated with OutputStream.
       Create exportZipFile instance with a ExportZipFileManifest content creating
       and add the entry MANIFEST.TXT right away.
    */
    public ExportZipFile( OutputStream outputStream, String manifestContent ) throws IOException {
        this.zipOutputStream = new ZipOutputStream(outputStream);
        this.zipOutputStream.setLevel(COMPRESSION_LEVEL);
        this.zipEntryNameHashSet = new HashSet();
        // Adding the manifest here makes it the first entry and reserves its name, so a later add
        // of "MANIFEST.TXT" is ignored.
        ExportZipFileManifest zipFileManifest = new ExportZipFileManifest( ExportZipConstants.MANIFEST_ENTRY );
        zipFileManifest.setManifestContent(manifestContent);
        addToZip( zipFileManifest.getZipEntryName(),
              zipFileManifest.getZipEntryDate(),
              zipFileManifest.getZipEntryMimetype(),
              zipFileManifest.getZipEntryContent() );
    }

    /**
       Constructor for creating ExportZipFile associated with OutputStream.
       Create exportZipFile instance with a ExportZipFileManifest using constructor
       ExportZipFile(outStr, null).
    */
    public ExportZipFile( OutputStream outputStream ) throws IOException {
        this(outputStream, null);
    }


    /**
       Utility method for adding a given name,
       mimetype, an associated timestamp and the content string
       to ZipOutputStream.
       If another entry with the same name is added the second, third, ...
       time, this add has no effect.
    */
    public final void addToZip( String zipEntryName,
                           Date zipEntryDate,
               String zipEntryMimetype,
                           String input) throws IOException {

        // Encodes as UTF-8 whatever the platform default is. A null input throws here.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(input.getBytes("UTF-8"));
        addToZip( zipEntryName, zipEntryDate, zipEntryMimetype, byteArrayInputStream);
    }

    /**
       Utility method for adding a given name,
       mimetype, an associated timestamp and the input stream
       to ZipOutputStream.
       Used for regular files and binary data.

       If another entry with the same name is added the second, third, ...
       time, this add has no effect.
    */
     public final void addToZip( String zipEntryName,
                            Date zipEntryDate,
                            String zipEntryMimetype,
                            InputStream inputStream) throws IOException {

        final int           BUFSIZE = 1024;
        boolean isPresent;

        //
        // Test if entry name was already used.
        //
        synchronized( this.zipEntryNameHashSet ) {
            isPresent = this.zipEntryNameHashSet.contains(zipEntryName);
            if( !isPresent )
                this.zipEntryNameHashSet.add(zipEntryName);
        }
        //
        // Add it, when not a duplicate.
        //
        if( !isPresent ) {
            // A ZipOutputStream has one open entry at a time, so put, write and close must not
            // interleave between threads.
            synchronized ( this.zipOutputStream ) {
                ZipEntry zipEntry = new ZipEntry(zipEntryName);
                // zipEntryDate must not be null.
                zipEntry.setTime(zipEntryDate.getTime());
                String timestampComment = COMMENT_TIMESTAMP + Long.valueOf(zipEntryDate.getTime());
                String mimetypeComment = COMMENT_MIMETYPE + zipEntryMimetype;
                zipEntry.setComment(timestampComment + " " + mimetypeComment);

                this.zipOutputStream.putNextEntry(zipEntry);
                byte[] buffer = new byte[BUFSIZE];
                int nbytes;
                while ((nbytes = inputStream.read(buffer)) != -1)
                    this.zipOutputStream.write(buffer, 0, nbytes);
                this.zipOutputStream.closeEntry();
            }
            // The stream is closed only after its entry was written. For a duplicate name it is
            // left open and unread, and it stays open if writing throws.
            inputStream.close();
        }
    }

    /**
     * Finishes the archive and closes the wrapped stream. Call it after the last add.
     */
    public void close() throws IOException {
        this.zipOutputStream.close();
    }
}
