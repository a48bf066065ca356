/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.query.predicates.execute;

import com.synenia.jaxr.JAXRAccessor;
import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;

public class QueryExecutor {
	public QueryExecutor(JAXRAccessor accessor, String userName) {
		throw new UnsupportedOperationException("QueryExecutor.QueryExecutor");
	}

	public Collection<RegistryObject> execute(String savedSearchName) {
		throw new UnsupportedOperationException("QueryExecutor.execute");
	}
}
