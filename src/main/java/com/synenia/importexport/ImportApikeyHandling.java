/*
 * Picks out, from the objects an import creates or replaces, those classified as isApiKey or
 * isOAuthKey, and returns them as the objects to drop. The two static tests each need a pair of
 * classifications, and the first key of each pair is shared between them.
 */
package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class ImportApikeyHandling {
    private static final Logger logger = Logger.getLogger(ImportApikeyHandling.class);
    
    public Collection<RegistryObject> getDroppingObjects( Collection<RegistryObject> createdObjects,
                                                          Collection<RegistryObject> replacedObjects ) throws JAXRException {
        Collection<RegistryObject> droppingObjects = new ArrayList<RegistryObject>();
        Collection<RegistryObject> importingObjects = new ArrayList<RegistryObject>();
        // Created objects come first, then replaced ones. An object present in both lists is
        // checked twice and can appear twice in the result.
        importingObjects.addAll( createdObjects );
        importingObjects.addAll( replacedObjects );
        for( RegistryObject importingObject : importingObjects ) {
            // The || means an object matching both tests is still added only once per occurrence.
            if( isApiKey( importingObject ) || isOAuthKey( importingObject ) )
                droppingObjects.add( importingObject );
        }
        logger.debug("getDroppingObjects: "+droppingObjects);
        return droppingObjects;
    }
    /**
     * A non-null object that is not a SyneNiaRegistryObject throws ClassCastException. Null
     * gives false. Both classifications are required.
     */
    public static boolean isApiKey(RegistryObject regObj) throws JAXRException {
        SyneNiaRegistryObject csro = (SyneNiaRegistryObject) regObj;
        // Both classifications are required. Only the second key separates this test from
        // isOAuthKey.
        return csro != null && csro.isClassifiedWith("uddi:66719c77-ec2c-11dc-ae08-fff47bb18770") && csro.isClassifiedWith("uddi:ae1bec2b-e3a5-11e2-9d48-a5d6853b3425");
    }
    public static boolean isOAuthKey(RegistryObject regObj) throws JAXRException {
        SyneNiaRegistryObject csro = (SyneNiaRegistryObject) regObj;
        return csro != null && csro.isClassifiedWith("uddi:66719c77-ec2c-11dc-ae08-fff47bb18770") && csro.isClassifiedWith("uddi:cb7b53f7-3a18-11e3-b3b9-c5dec021d1c7");
    }
}
