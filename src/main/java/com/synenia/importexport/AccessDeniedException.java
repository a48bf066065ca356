/*
 * Signals an import validation failure and carries the affected registry object; the protected
 * constructor lets only this package and subclasses create it.
 */
package com.synenia.importexport;

import com.synenia.jaxr.exceptions.ImportValidationException;

import javax.xml.registry.infomodel.RegistryObject;

public class AccessDeniedException extends ImportValidationException {

	private static final long serialVersionUID = -4085603029866802340L;

	protected AccessDeniedException(RegistryObject ro) {
		super(ro);
	}
}
