/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;

public interface SyneNiaBusinessQuery {
	BulkResponse execute() throws JAXRException;

	void addPredicate(String predicate);
}
