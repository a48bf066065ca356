/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.webservice.WebServiceSyneNiaWebDAV;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

/**
 * A repository file (UTF-8) whose relative import locations are changed to those that
 * getNewLocationPath gives for them; a location it gives null for stays as it is.
 */
public abstract class WebDAVLocationChange {
	private final InputStream inputStream;
	private final String absoluteWebdavPath;

	public WebDAVLocationChange(WebServiceSyneNiaWebDAV webdav, InputStream inputStream, String absoluteWebdavPath) {
		this.inputStream = inputStream;
		this.absoluteWebdavPath = absoluteWebdavPath;
	}

	public String getAbsoluteWebdavPath() {
		return absoluteWebdavPath;
	}

	protected abstract String getNewLocationPath(String linkFileName);

	public byte[] getFileBytes() throws IOException {
		String text = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder changed = new StringBuilder();
		Matcher location = WebDAVImports.LOCATION.matcher(text);
		while (location.find()) {
			String newLocation = WebDAVImports.isRelative(location.group(2)) ? getNewLocationPath(location.group(2)) : null;
			location.appendReplacement(changed, Matcher.quoteReplacement(location.group(1) + (newLocation == null ? location.group(2) : newLocation)));
		}
		location.appendTail(changed);
		return changed.toString().getBytes(StandardCharsets.UTF_8);
	}
}
