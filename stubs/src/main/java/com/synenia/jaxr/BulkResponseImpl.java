/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.BulkResponse;

/** The answer of a query or save: the objects or keys, and the exceptions, both mutable. */
public class BulkResponseImpl implements BulkResponse {
	private final Collection<Object> collection;
	private final Collection<Object> exceptions;

	public BulkResponseImpl(Collection<?> collection, Collection<?> exceptions) {
		this.collection = new ArrayList<Object>(collection);
		this.exceptions = exceptions == null ? null : new ArrayList<Object>(exceptions);
	}

	public Collection getCollection() {
		return collection;
	}

	public Collection getExceptions() {
		return exceptions;
	}

	public boolean isPartialResponse() {
		return false;
	}

	public String getRequestId() {
		return null;
	}

	public int getStatus() {
		return exceptions == null || exceptions.isEmpty() ? STATUS_SUCCESS : STATUS_FAILURE;
	}

	public boolean isAvailable() {
		return true;
	}
}
