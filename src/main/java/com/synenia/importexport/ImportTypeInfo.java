package com.synenia.importexport;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.assettype.AssetTypeManager;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;

/**
 * Contains basic informations about the concept type.
 * - key of the concept
 * - name of the concept (empty if created from a key only)
 * - version number of the concept
 */
public class ImportTypeInfo {

    private String key;                 // Concept key ID
    private String name;                // The name of the concept
    private String versionNumber;       // The version number of the concept.
    
    /**
     * Constructs the <code>ImportTypeInfo</code>.
     * 
     * @param concept The concept object
     * @param jaxr The jaxraccess
     */
    public ImportTypeInfo( Concept concept, JAXRAccessor jaxr ) throws JAXRException {
        setKey(concept.getKey().getId());
        name = concept.getValue();
        AssetTypeManager atm = new AssetTypeManager( jaxr.getConnection() );
        versionNumber = atm.getRepairVersion( concept );
    }

    /**
     * Creates an ImportTypeInfo with an empty name and version.
     * @param key The concept key. An empty key is used if null.
     */
    public ImportTypeInfo( String key ) {
        setKey( key );
        name = "";
        versionNumber = "";
    }
    
    /**
     * Sets the key 
     * @param key The key of the concept. An empty key is used if null.
     */
    private void setKey( String key ) {
        this.key = (key == null) ? "" : key;
    }
    
    /**
     * Returns the concept key.
     * @return The concept key.
     */
    public String getKey() {
        return key;
    }
    
    /**
     * Returns the concept name.
     * @return The concept name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns the version number of the concept.
     * @return The version number of the concept. Is "" if not defined.
     */
    public String getVersionNumber() {
        return versionNumber;
    }
    
    /**
     * compares the versionNumber to the versionNumber param.
     * @param comparingVersionNumber The version number to compare.
     * @return zero if equal to comparingVersionNumber
     *         a negative value if the versionNumber is lesser than the parameter
     *         a positive value if the versionNumber is greater than the parameter
     */
    public int compareVersionNumber( String comparingVersionNumber ) {
        // A null argument compares as empty: a non-empty version gives 1, and an empty one gives
        // 0.
        if( comparingVersionNumber == null ) {
            comparingVersionNumber = "";
        }
        int res = 0;
        char c1, c2;
        // Compares character codes, not numbers, and returns their difference, not just a sign.
        // For "10" against "09" the result is '1' - '0' = 1.
        for( int i=0; (i < versionNumber.length()) && (res == 0); i++ ) {
            c1 = versionNumber.charAt( i );
            if( i >= comparingVersionNumber.length() ) {
                // comparingVersionNumber has no character, so we are greater.
                res = 1;
                break;
            }
            c2 = comparingVersionNumber.charAt( i );
            res = c1 - c2;
        }
        // This check runs after the loop, so a shorter version always compares lower and a longer
        // one higher, even where an earlier character said otherwise. "9" against "10" gives -1,
        // not '9' - '1' = 8, and "10" against "9" gives 1.
        if( versionNumber.length() < comparingVersionNumber.length() ) {
            // comparingVersionNumber has more characters and so greater
            res = -1;
        } else if( versionNumber.length() > comparingVersionNumber.length() ) {
            // we have more characters and so are greater
            res = 1;
        }
        return res;
    }
    
}
