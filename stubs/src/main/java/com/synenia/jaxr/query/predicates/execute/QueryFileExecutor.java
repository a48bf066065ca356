/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.query.predicates.execute;

import com.synenia.jaxr.JAXRAccessor;
import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;

public class QueryFileExecutor {
	public QueryFileExecutor(JAXRAccessor accessor, String queryFileName) {
		throw new UnsupportedOperationException("QueryFileExecutor.QueryFileExecutor");
	}

	public Collection<RegistryObject> execute() {
		throw new UnsupportedOperationException("QueryFileExecutor.execute");
	}
}
