/*
 * Defines the sink a download is written into: named entries with their data, a call that finishes
 * the output, and a way to read back the whole result.
 */
package com.synenia.importexport.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;

public interface IDownloadOutput {
    public void writeEntry(ZipEntry zipEntry, String newZipName) throws IOException;

    public void writeData(ByteArrayOutputStream dataStream) throws IOException;

    public void eof() throws IOException;

    public boolean isLocationToModify(String newZipName);

    public byte[] getEntireContent();
}
