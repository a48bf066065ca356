/*
 * Classifies zip entry names and builds them from registry keys. The is* methods test a name for
 * directory markers, known prefixes and suffixes. The get*Name methods join a prefix, the object's
 * key in external form, and a directory marker or file suffix. The key-extraction methods reverse
 * this by cutting the key out of a name and converting it back to the internal form with
 * ExportAbstractRegistryObject.
 */
package com.synenia.importexport;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

public class FilenameHandler implements IFilenameHandler {

    @Override
    public boolean isWebdav(String filename) {
        // Matches the WebDAV directory anywhere in the name, not only at its start.
        return filename.indexOf(ExportZipConstants.WEBDAV_DIR)>=0;
    }
    
    @Override
    public boolean isOrganization(String filename) {
        return filename.startsWith(ExportOrganizationRegistryObject.ORG_PREFIX);
    }
    
    @Override
    public boolean isOrganizationRelated(String filename) {
        return filename.startsWith(ExportZipConstants.RELATED_ORG_PREFIX);
    }
    
    @Override
    public boolean isXMLFile( String filename ) {
        return filename.endsWith(ExportZipConstants.XML_SUFFIX);
    }

    @Override
    public boolean isTypeFilename(String filename) {
        // Accepts either the literal "TYPE/" directory or the type prefix constant.
        return filename.startsWith("TYPE/") || filename.startsWith(ExportZipConstants.TYPE_PREFIX);
    }

    @Override
    public boolean isTaxFilename(String filename) {
        return filename.startsWith("TAX/") || filename.startsWith(ExportZipConstants.TAX_PREFIX);
    }

    @Override
    public boolean isTopFilename( final String filename) {
        // A name with no directory marker character counts as top-level.
        return filename.indexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR)<0;
    }

    @Override
    public boolean isTopInDeepHierarchy(String filename) {
        // Only the last path segment is checked against the known prefixes; a name with no marker
        // is never reported as top in a deep hierarchy.
        int off = filename.lastIndexOf(ExportZipConstants.DIRECTORY_MARKER);
        if( off>=0 ) {
            String rawFilename = filename.substring(off+1);
            return startsWithPrefix(rawFilename);
        }
        return false;
    }

    private boolean startsWithPrefix(String filename) {
        for( String pref: ExportZipConstants.PREFIXES ) {
            if( filename.startsWith(pref) )
                return true;
        }
        return false;
    }

    @Override
    public String getParentKey(String filename) {
        // Splits on a literal "/" and takes the segment just before the last one, the directory
        // that holds the file. Example: "a/b/c.xml" uses "b". String.split drops trailing empty
        // strings, so "a/b/" uses "a". A name with no "/" returns null.
        String selection[] = filename.split("/");
        if( selection.length>1 ) {
            String top = selection[selection.length-2];
            top = removePrefix(top);
            return ExportAbstractRegistryObject.convertKeyToInternal( top );
        }
        return null;
    }

    private String removePrefix(String filename) {
        for( String pref: ExportZipConstants.PREFIXES ) {
            // Each prefix in turn has its first match removed wherever it occurs in the name, and
            // replaceFirst reads the prefix as a regular expression.
            filename = filename.replaceFirst(pref, "");
        }
        return filename;
    }


    @Override
    public String getFilename( final String objectKey ) {
         return ExportAbstractRegistryObject.convertKeyToExternal( objectKey ) + ExportZipConstants.XML_SUFFIX;
    }

    @Override
    public String getLCNFilename( final String objectKey ) {
         return ExportAbstractRegistryObject.convertKeyToExternal( objectKey ) + ExportZipConstants.LIFECYCLE_SUFFIX;
    }

    @Override
    public String getObjectPrefix( final RegistryObject topObj ) throws JAXRException {
        // The order of the tests decides the prefix. Schemes that are not lifecycle models go
        // under TAX, and so do concepts that belong to a scheme. Organizations get the
        // related-organization prefix. Everything else, including lifecycle-model schemes and
        // concepts without a scheme, gets the object prefix.
        if( topObj instanceof ClassificationScheme && !ExportRegistryObject.isLCModel(topObj) ) {
            return ExportZipConstants.TAX_PREFIX;
        }
        else if( topObj instanceof Concept && ((Concept)topObj).getClassificationScheme()!=null ) {
            return ExportZipConstants.TAX_PREFIX;
        }
        else if(topObj instanceof Organization) {
            return ExportZipConstants.RELATED_ORG_PREFIX;
        }
        else {
            return ExportZipConstants.OBJECT_PREFIX;
        }
    }

    @Override
    public String getDirectoryName( final String prefix, final RegistryObject topObject ) throws JAXRException {
        // The result ends in a directory marker, so callers can append a file name straight away.
        return prefix + ExportAbstractRegistryObject.convertKeyToExternal(topObject.getKey().getId()) + ExportZipConstants.DIRECTORY_MARKER;
    }

    @Override
    public String getTypeDirectoryName( final RegistryObject topObject ) throws JAXRException {
        return getDirectoryName(ExportZipConstants.TYPE_PREFIX, topObject);
    }

    @Override
    public String getTaxDirectoryName( final RegistryObject topObject ) throws JAXRException {
        return getDirectoryName(ExportZipConstants.TAX_PREFIX, topObject);
    }

    @Override
    public String getOrgDirectoryName( final RegistryObject topObject ) throws JAXRException {
        return getDirectoryName(ExportZipConstants.RELATED_ORG_PREFIX, topObject);
    }

    @Override
    public String getKeyFromFilename( final String filename ) {
        // The key runs from "uddi_" to the next directory marker, or, if there is none, to the
        // next '.'. Example: "uddi_k1.xml" gives "uddi_k1" before conversion. Returns null when
        // either bound is missing.
        final int o1 = filename.indexOf(ExportZipConstants.OBJECT_KEY_START);
        if( o1<0 ) {
            return null;
        }
        // Searching from o1 ignores any markers that come before the key.
        int o2 = filename.indexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR, o1);
        if( o2<0 ) {
            o2 = filename.indexOf('.', o1);
        }
        if( o2<0 ) {
            return null;
        }
        final String uddiKey = filename.substring(o1, o2);
        return ExportAbstractRegistryObject.convertKeyToInternal( uddiKey );
    }

    @Override
    public String getSubKeyFromFilename( final String filename ) {
        // Only the text after the last marker is searched, so a key in an enclosing directory name
        // is not returned.
        final int off = filename.lastIndexOf(ExportZipConstants.DIRECTORY_MARKER);
        if( off<0 ) {
            return null;
        }
        return getKeyFromFilename( filename.substring(off+1) );
    }

    @Override
    public String extractTopDirectory(String filename) {
        // The result is everything after the first marker, with the leading directory removed; a
        // name without a marker gives "".
        int off = filename.indexOf(ExportZipConstants.DIRECTORY_MARKER_CHAR);
        if( off<0 )
            return "";
        else
            return filename.substring(off+1);
    }
}
