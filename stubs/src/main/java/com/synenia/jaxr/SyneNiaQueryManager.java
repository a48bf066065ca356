/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.synenia.jaxr.type.SyneNiaTypeDescription;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.infomodel.Concept;

public interface SyneNiaQueryManager extends BusinessQueryManager {
	static final Collection<String> EXACT_NAME_NO_SORT_QUALIFIER = List.of(FindQualifier.EXACT_NAME_MATCH);

	static final Collection<String> NO_SORT_QUALIFIER = List.of();

	BulkResponse findObjectsByAssociation(Collection<String> findQualifiers, String objectType, Collection<String> targetKeys, Collection<Concept> associationTypes);

	BulkResponse findUsers(Collection<String> findQualifiers, Collection<String> names);

	SyneNiaBusinessQuery createSyneNiaBusinessQuery(String objectType, Collection<String> findQualifiers);

	SyneNiaTypeDescription getTypeDescription(String typeName);
}
