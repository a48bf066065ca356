package com.synenia.importexport.download;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.common.PathnameUtils;
import com.synenia.jaxr.common.WebDAVLocationChange;
import com.synenia.jaxr.webservice.WebServiceSyneNiaWebDAV;
import com.synenia.jaxr.webservice.WebServiceFileUtils;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * The WSDL content and WSDL's XML Schemas may contain relative paths. Those paths
 * are fixed during downloading.
 */
public class DownloadLocationUpdate extends WebDAVLocationChange {
	private static final Logger logger = Logger.getLogger(DownloadLocationUpdate.class);
	private static final boolean logDebug = logger.isDebugEnabled();
	
	private DownloadTable downloadTable;

	public DownloadLocationUpdate(JAXRAccessor jaxr, InputStream inputStream,
	        String absoluteWebdavPath, DownloadTable downloadTable) {
		super(WebServiceSyneNiaWebDAV.getInstance(jaxr), inputStream, absoluteWebdavPath);
		this.downloadTable = downloadTable;
	}
	
	@Override
	protected String getNewLocationPath(String linkFileName) {
		if (logDebug) {
			logger.debug("DownloadLocationUpdate: location [" + linkFileName + "] file [" +
			        getAbsoluteWebdavPath() + "]");
		}
		String localName = WebServiceFileUtils.getLocalFilename(linkFileName);
		// A count of 0 means no downloaded file has this local name, and null is returned.
		int localNameCnt = downloadTable.getLocalNameCount(localName);
		if (localNameCnt > 0) {
			// Only a duplicated local name needs the link resolved to an absolute path. A unique
			// name is used as it is.
			if (localNameCnt > 1) {
				// multiple files have this local name => need to find out which one is meant
				String absoluteImportLocation = PathnameUtils.combineRelative(getAbsoluteWebdavPath(), linkFileName);
				DownloadTable.Table t = downloadTable.get(absoluteImportLocation);
				// If the resolved path is not in the table, the plain local name is kept.
				if (t != null) {
					localName = t.getFolderEntry();  // change local name to the specific one
				}
			}
			return getPrefix() + localName;
		}
		return null;
	}
	
	private String getPrefix() {
		DownloadTable.Table t = downloadTable.get(getAbsoluteWebdavPath());
		// A file whose table entry has a folder count above 0 sits one level down, so its links go
		// up with "../".
		if (t != null && t.getFolderCnt() > 0) {
			return "../";
		}
		return "";
	}
}
