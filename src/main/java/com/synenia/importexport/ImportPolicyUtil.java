/*
 * Reads the type of a policy parameter from its type slot and tests that type for the password
 * value.
 */
package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.softwareag.synenia.commons.util.RegistryUtil;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Slot;

public class ImportPolicyUtil {

	/**
	 * Qualified slot name under which a parameter's type is stored.
	 */
	private static final String PARAMETER_TEMPLATE_TYPE_QNAME = "{http://namespaces.SyneNia.com/Schema}type"; 
	
	public static String getPolicyParameterType(
			SyneNiaRegistryObject policyParameterObject) throws JAXRException {
		// Stays null when the object is null or has no such slot, so callers get null instead of
		// an exception.
		String typeId = null;
		if (policyParameterObject != null) {
			Slot typeSlot = policyParameterObject
					.getSlot(PARAMETER_TEMPLATE_TYPE_QNAME);
			if (typeSlot != null) {
				typeId = (String) RegistryUtil.getFromCollection(typeSlot
						.getValues());
			}
		}
		return typeId;
	}

	public static boolean isPasswordType(
			SyneNiaRegistryObject policyParameterObject) throws JAXRException {
		String typeId = getPolicyParameterType(policyParameterObject);
		// Calling equals on the literal makes a null type give false.
		return "Password".equals(typeId);
	}

}
