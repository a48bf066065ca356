/*
 * Provides a zip entry whose content comes from a ByteBuffer rather than a String, and writes
 * those bytes through ExportZipFile.addToZip as a stream instead of UTF-8 encoding text.
 */
package com.synenia.importexport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class ExportZipFileByteBufferEntry extends ExportZipFileEntry {

    //
    // attributes of object
    //
    private ByteBuffer zipEntryByteBuffer;


    public ExportZipFileByteBufferEntry(String zipEntryName,
                                        Date zipEntryDate,
                                        String zipEntryMimetype,
                                        ByteBuffer zipEntryContent,
                                        String acceptMessage ) {
        // The base String content is set to "" because writeToExportZipFile is overridden here and
        // reads the buffer instead. The accept message is kept and the registry object stays null.
        super(zipEntryName, zipEntryDate, zipEntryMimetype, "", acceptMessage);
        this.zipEntryByteBuffer = zipEntryContent;
    }

    @Override
    public void writeToExportZipFile( ExportZipFile exportZipFile ) throws IOException {
        // array() hands over the buffer's backing array as a whole. A buffer without an accessible
        // array, such as a read-only or direct one, makes array() throw here.
        ByteArrayInputStream input = new ByteArrayInputStream( this.zipEntryByteBuffer.array() );
        exportZipFile.addToZip(this.getZipEntryName(),
                               this.getZipEntryDate(),
                           this.getZipEntryMimetype(),
                               input );
        // addToZip closes the stream itself only when the name is new, so this close also covers
        // the duplicate-name case where addToZip leaves it open.
        input.close();
    }
}
