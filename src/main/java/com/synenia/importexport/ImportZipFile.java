package com.synenia.importexport;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * For access to the import Zip file.
 * Enables retrieval by file names.
 */
public class ImportZipFile
{

    public static final String rcsId = "@(#)$Id$"; //$NON-NLS-1$

    private String zipFileName;
    private ZipFile zipFile;
    private ZipInputStream zipInputStream;

    /**
     * Standard Constructor.
     * Creates the zipFile and zipInputStream.
     * @param zipFileName the zip file name
     * @throws IOException
     */
    public ImportZipFile(String zipFileName) throws IOException
    {
    	this.zipFileName = zipFileName;
        // The archive is opened twice. ZipFile gives access by name, and ZipInputStream lists
        // entries in archive order. Both stay open until close().
        zipFile = new ZipFile(zipFileName);
        zipInputStream = new ZipInputStream(new FileInputStream(zipFileName));
    }
    
    /**
     * get the Zip file name.
     * @return the Zip file name.
     */
    public String getZipFileName()
    {
    	return zipFileName;
    }


    /**
     * get Zip file entries for import.
     * @return a list of all entry names of the zip file except for the MANIFEST.TXT
     */
    public Iterator<String> getZipFileEntries() throws IOException
    {
    	ArrayList<String> zipFileEntries = new ArrayList<String>();
        ZipEntry zipEntry;
 		// This reads the shared stream to its end, so only the first call lists the entries and
 		// later calls return an empty iterator. The MANIFEST.TXT match ignores case but not
 		// directory, so dir/MANIFEST.TXT is kept.
 		while ((zipEntry = zipInputStream.getNextEntry()) != null) {
 			String zipEntryName = zipEntry.getName();
 			if (!zipEntryName.equalsIgnoreCase(ExportZipConstants.MANIFEST_ENTRY)) { //$NON-NLS-1$
 				zipFileEntries.add(zipEntryName);
 			}
 		}
    	return zipFileEntries.iterator();
    }

    /**
     * Return the InputStream for a Zip file entry.
     * @param zipFileEntry the Zip file entry to read.
     * @return an InputStream for the Zip file entry.
     * @throws IOException if the zipFileEntry cannot be read
     */
    public InputStream getZipFileEntryStream(String zipFileEntry) throws IOException
    {
    	// The name must exist in the archive; getEntry returns null for an unknown name.
    	ZipEntry zipEntry = zipFile.getEntry(zipFileEntry);
    	return zipFile.getInputStream(zipEntry);
    }
    
    /**
     * Return a Zip file entry as a String.
     * @param zipFileEntry the Zip file entry to read.
     * @return the file contents.
     * @throws IOException if the zipFileEntry cannot be read
     */
    public String getZipFileEntry(String zipFileEntry) throws IOException
    {
		InputStream input = getZipFileEntryStream(zipFileEntry);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		int bytesRead = 0;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
		// Content is always decoded as UTF-8.
		String result = output.toString("UTF-8");  //$NON-NLS-1$
		input.close();
		output.close();
		return result;
    }

    /**
     * Return the date time when the Zip file entry was created.
     * Note that this is a different date than the date-time attribute of the object.
     * @param zipFileEntry the Zip file entry to read.
     * @return the date time when the entry was created.
     */
    public Date getZipFileEntryDate(String zipFileEntry)
    {
    	ZipEntry zipEntry = zipFile.getEntry(zipFileEntry);
		String zipEntryComment = zipEntry.getComment();
		long zipEntryTime = 0L;
		// A comment such as "Timestamp: 1000 Mimetype: text/xml" gives token[1] = "1000", read as
		// milliseconds since the epoch. Otherwise the entry's own modification time is used.
		if (zipEntryComment != null && zipEntryComment.startsWith("Timestamp: ")) { //$NON-NLS-1$
			try {
				String[] token = zipEntryComment.split(" ");  //$NON-NLS-1$
				zipEntryTime = Long.valueOf(token[1]);
			} catch (PatternSyntaxException pse) {
				zipEntryTime = zipEntry.getTime();
			}
		} else {
			zipEntryTime = zipEntry.getTime();
		}
		return new Date(zipEntryTime);
    }

    /**
     * Return the mime type of the Zip file entry.
     * Note that this is the mimetype at the time of the export and not necessarily the current mime type of the object.
     * @param zipFileEntry the Zip file entry to read.
     * @return the mimetype at the time of the export.
     */
    public String getZipFileEntryMimetype(String zipFileEntry)
    {
    	ZipEntry zipEntry = zipFile.getEntry(zipFileEntry);
		String zipEntryComment = zipEntry.getComment();
		String zipEntryMimetype = null;
		if (zipEntryComment != null && zipEntryComment.indexOf("Mimetype: ") != -1) { //$NON-NLS-1$
			try {
				String[] token = zipEntryComment.split(" ");  //$NON-NLS-1$
				// The mimetype is the fourth space-separated token, so "Timestamp: 1000 Mimetype:
				// text/xml" gives "text/xml". Without a "Mimetype: " marker the result is null.
				zipEntryMimetype = token[3];
			} catch (PatternSyntaxException pse) {
				;
			}
		}
		return zipEntryMimetype;
    }

    /**
	 * Check if a Zip file entry name exists.
	 * @param zipFileEntryName the zip file name to check.
	 * @return true if the file exists.
     */
	public boolean exists(String zipFileEntryName)
	{
		try {
			ZipEntry zipEntry = zipFile.getEntry(zipFileEntryName);
			return (zipEntry != null);
		} catch (IllegalStateException e) {
			return false;
		}
	}

    /**
     * Closes this zip file.
     * @throws IOException
     */
    public void close() throws IOException
    {
    	zipFile.close();
    	zipInputStream.close();
    }

}
