/*
 * Wraps a registry object found during export together with the root it was reached from and up to
 * two top objects. Equality and hash code use only the wrapped registry object, so a result set
 * keeps one entry per object whatever its root. A bare wrapper built by the one-argument
 * constructor therefore works as a membership probe.
 */
package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * 
 * General output of an export.<br>
 * Holds an exported registry object together with the root object
 * it was reached from.
 * 
 * */
public class ExportResultRegistryObject {
	public static final String rcsId = "@(#)$Id$";
	
	private SyneNiaRegistryObject registryObject;
	private Object rootRegistryObject;
	private RegistryObject topObject;
	/**
	 * Second top object, reported by its getter only while topObject is set.
	 */
	private RegistryObject topObject2;
	
	public ExportResultRegistryObject(SyneNiaRegistryObject registryObject, 
			Object rootRegistryObject) {
		this.registryObject = registryObject;
		this.rootRegistryObject = rootRegistryObject;
		this.topObject = null;
		this.topObject2 = null;
	}

	public ExportResultRegistryObject(SyneNiaRegistryObject registryObject) {
		this(registryObject, null);
	}

	/**
	 * @return the topObject
	 */
	public RegistryObject getTopObject() {
		return topObject;
	}

	/**
	 * @param topObject the topObject to set
	 */
	public void setTopObject(RegistryObject topObject) {
		this.topObject = topObject;
	}

	/**
	 * @return the topObject2, or null if no topObject is set
	 */
	public RegistryObject getTopObject2() {
		// Returns null whenever topObject is null, even if topObject2 was set, so clearing
		// topObject hides both values.
		return topObject == null ? null : topObject2;
	}

	/**
	 * @param topObject2 the topObject2 to set
	 */
	public void setTopObject2(RegistryObject topObject2) {
		this.topObject2 = topObject2;
	}

	/**
	 * Wraps each object of the list with the same root, keeping the list's iteration order; an
	 * empty list gives an empty result.
	 */
	static Collection<ExportResultRegistryObject> makeRootCollection(
			Collection<SyneNiaRegistryObject> list, Object root) {
		ArrayList<ExportResultRegistryObject> result = 
			new ArrayList<ExportResultRegistryObject>();
		for (SyneNiaRegistryObject registryObject : list) {
			result.add(new ExportResultRegistryObject(registryObject, root));
		}
		return result;
	}

	public SyneNiaRegistryObject getRegistryObject() {
		return registryObject;
	}

	/**
	 * @return the rootRegistryObject
	 */
	public Object getRootRegistryObject() {
		return rootRegistryObject;
	}

	@Override
	public int hashCode() {
		// Hash comes from the registry object alone, to match equals; a null registry object gives
		// 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((registryObject == null) ? 0 : registryObject.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		final ExportResultRegistryObject other = (ExportResultRegistryObject) obj;
		if (registryObject == null) {
			if (other.registryObject != null)
				return false;
		} else if (!registryObject.equals(other.registryObject))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "obj: " + this.registryObject + ", root: " + this.rootRegistryObject; 
	}
}
