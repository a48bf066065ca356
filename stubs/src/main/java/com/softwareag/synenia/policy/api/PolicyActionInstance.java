/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

public interface PolicyActionInstance {
	SyneNiaAssociation getJAXRObject();

	Collection<SyneNiaAssociation> getAssociations() throws JAXRException;

	List<PolicyParameter> getParameters() throws JAXRException;

	Key getKey() throws JAXRException;

	PolicyParameter getParameter(String parameterId) throws JAXRException;

	void addAssociation(RegistryObject target, String associationTypeKey) throws JAXRException;

	void addParameter(PolicyParameter parameter) throws JAXRException;
}
