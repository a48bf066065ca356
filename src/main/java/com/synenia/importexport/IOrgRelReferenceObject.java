/*
 * Declares a sink that receives registry objects one at a time and may fail with JAXRException.
 */
package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import javax.xml.registry.JAXRException;

public interface IOrgRelReferenceObject {
    
    public void put( SyneNiaRegistryObject obj) throws JAXRException ;
}
