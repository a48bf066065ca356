/*
 * Supplies the download output; each call returns a new zip-based output.
 */
package com.synenia.importexport.download;

public class DownloadOutputFactory {

    public static IDownloadOutput getInstance() {
        return new ZipDownloadOutput();
    }

}
