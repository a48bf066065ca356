/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;

public interface PolicyParameter {
	PolicyActionParameter getActionParameter();

	SyneNiaRegistryObject getJAXRObject();

	Collection<String> getValues();

	String getValue();

	boolean getValueAsBoolean();

	void addAssociation(RegistryObject target, String associationTypeKey);

	void setValue(Object value);

	void setValues(Collection<String> values);
}
