/*
 * Pairs a WebDAV URI with the ExportException that stopped its export, wrapping any other
 * exception type in a new ExportException. Equality and hashing use the URI alone, so a set of
 * failures keeps only the first failure for each URI, and a null URI is stored as empty.
 */
package com.synenia.importexport;

public class ExportWebdavFailure {
	private String webdavURI;
	private com.synenia.jaxr.importexport.ExportException exception;

	public ExportWebdavFailure(String webdavURI, Exception exception) {
		this.webdavURI = (webdavURI == null ? "" : webdavURI);
		this.exception = ((exception instanceof com.synenia.jaxr.importexport.ExportException)
				? (com.synenia.jaxr.importexport.ExportException) exception
				: new com.synenia.jaxr.importexport.ExportException(exception));
	}

	public String getWebdavURI() {
		return this.webdavURI;
	}

	public com.synenia.jaxr.importexport.ExportException getException() {
		return this.exception;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ExportWebdavFailure))
			return false;
		return ((ExportWebdavFailure) obj).getWebdavURI().equals(getWebdavURI());
	}

	public int hashCode() {
		return this.webdavURI.hashCode();
	}

	public String toString() {
		return this.webdavURI + ": " + this.exception.getMessage();
	}
}
