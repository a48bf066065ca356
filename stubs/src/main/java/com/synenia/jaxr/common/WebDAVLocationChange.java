/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.webservice.WebServiceSyneNiaWebDAV;
import java.io.InputStream;

public abstract class WebDAVLocationChange {
	public WebDAVLocationChange(WebServiceSyneNiaWebDAV webdav, InputStream inputStream, String absoluteWebdavPath) {
		throw new UnsupportedOperationException("WebDAVLocationChange.WebDAVLocationChange");
	}

	public String getAbsoluteWebdavPath() {
		throw new UnsupportedOperationException("WebDAVLocationChange.getAbsoluteWebdavPath");
	}

	protected abstract String getNewLocationPath(String linkFileName);

	public byte[] getFileBytes() {
		throw new UnsupportedOperationException("WebDAVLocationChange.getFileBytes");
	}
}
