/*
 * Contract for classifying and building zip entry names from registry objects and keys.
 * FilenameFactory returns the FilenameHandler implementation of it.
 */
package com.synenia.importexport;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface IFilenameHandler {
    public boolean isWebdav(String filename);

    public boolean isOrganization(String filename);

    public boolean isOrganizationRelated(String filename);

    public boolean isXMLFile(String filename);

    public boolean isTypeFilename(String filename);

    public boolean isTaxFilename(String filename);

    public boolean isTopFilename(String filename);

    public boolean isTopInDeepHierarchy(String filename);

    /**
     * In FilenameHandler, returns null when the name has no enclosing directory.
     */
    public String getParentKey(String filename);

    public String getFilename(final String objectKey);

    public String getLCNFilename(final String objectKey);

    /**
     * Declares JAXRException because choosing the prefix inspects the object's type and its
     * classification scheme.
     */
    public String getObjectPrefix(final RegistryObject topObj) throws JAXRException;

    public String getDirectoryName(final String prefix, final RegistryObject topObject) throws JAXRException;

    public String getTypeDirectoryName(final RegistryObject topObject) throws JAXRException;

    public String getTaxDirectoryName(final RegistryObject topObject) throws JAXRException;

    public String getOrgDirectoryName(final RegistryObject topObject) throws JAXRException;

    /**
     * In FilenameHandler, returns the key in internal form, or null when the name holds no key.
     */
    public String getKeyFromFilename(final String filename);

    public String getSubKeyFromFilename(final String filename);

    /**
     * In FilenameHandler, strips the leading directory rather than returning it.
     */
    public String extractTopDirectory(String filename);
}
