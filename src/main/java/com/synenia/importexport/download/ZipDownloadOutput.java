/*
 * Builds a zip archive in memory. For each file, writeEntry opens an entry under the new name,
 * copying the source entry's comment and time, and writeData appends the file's bytes to it. eof
 * must come before getEntireContent, because the zip's central directory is written only when the
 * stream closes.
 */
package com.synenia.importexport.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipDownloadOutput implements IDownloadOutput {
    private final static Logger logger = Logger.getLogger(ZipDownloadOutput.class);
    /**
     * Read once when the class loads, so later changes to the log level do not affect it.
     */
    private final static boolean logDebug = logger.isDebugEnabled();
    private ZipOutputStream zipOutputStream;
    private ByteArrayOutputStream exportResult;

    /**
     * Constructor. Sets up the ZipOutputStream.
     */
    public ZipDownloadOutput() {
        exportResult = new ByteArrayOutputStream();
        zipOutputStream = new ZipOutputStream(exportResult);
    }

    @Override
    public void writeEntry(ZipEntry zipEntry, String newZipName) throws IOException {
        if (logDebug) logger.debug("writeNextEntry(): add to zip: " + newZipName + ", from: " + zipEntry.getName());
        ZipEntry newZipEntry = new ZipEntry(newZipName);
        newZipEntry.setComment(zipEntry.getComment());
        newZipEntry.setTime(zipEntry.getTime());
        zipOutputStream.putNextEntry(newZipEntry);
    }

    // Write Downloaded data to the output zip file
    @Override
    public void writeData(ByteArrayOutputStream dataStream) throws IOException {
        byte[] content = dataStream.toByteArray();
        zipOutputStream.write(content, 0, content.length);
    }
    @Override
    public void eof() throws IOException {
        // Closing a ByteArrayOutputStream has no effect, so the zip stream can still write its
        // trailer into it.
        exportResult.close();
        // With no entry written the buffer is still empty, so the zip stream is left open and
        // getEntireContent returns an empty array rather than an empty zip.
        if (exportResult.size() > 0) {
            zipOutputStream.close();
        }
    }

    @Override
    public byte[] getEntireContent() {
        return exportResult.toByteArray();
    }

    @Override
    public boolean isLocationToModify(String fileName) {
        return true;
    }
}
