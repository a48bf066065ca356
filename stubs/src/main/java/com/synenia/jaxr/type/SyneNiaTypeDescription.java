/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.type;

import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;

public interface SyneNiaTypeDescription {
	Collection<SyneNiaClassificationAttribute> getClassificationAttributes();

	Collection<SyneNiaRelationShipAttribute> getRelationShipAttributes() throws JAXRException;

	Concept getConcept();

	String getConsumerRegistrationKey();

	String getName() throws JAXRException;

	String toXmlForExport();
}
