/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface PolicyParameter {
	PolicyActionParameter getActionParameter() throws JAXRException;

	SyneNiaRegistryObject getJAXRObject();

	Collection<String> getValues() throws JAXRException;

	String getValue() throws JAXRException;

	boolean getValueAsBoolean() throws JAXRException;

	void addAssociation(RegistryObject target, String associationTypeKey) throws JAXRException;

	void setValue(Object value) throws JAXRException;

	void setValues(Collection<String> values) throws JAXRException;
}
