package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
* Export adapter for an organization.
* Responsible to gather all related objects for a organization during export.
*/
public class ExportOrganizationRegistryObject extends ExportAbstractRegistryObject {
  public static final String rcsId = "@(#)$Id$";

  public static final String ORG_PREFIX = "ORG_";
  public static final String ORG_TYP_USER = "USER_";
  public static final String ORG_TYP_GROUP = "GROUP_";
  public static final String ORG_TYP_ROLE = "ROLE_";
  public static final String ORG_TYP_PERM = "PERM_";

  /**
   * Stays null until setRelatedObjects is called. While it is null, only the organization's own
   * entries are exported.
   */
  private Collection<RegistryObject> m_relatedObjects = null;

  /**
   * Create member of this class object.
   *
   * @param   registryObject the organization.
   * @param   exportRuntimeParameter A reference to the member instanceof export operation.
   * @throws  com.synenia.jaxr.importexport.ExportException if the base initialization fails.
   */
  public ExportOrganizationRegistryObject(SyneNiaRegistryObject registryObject, ExportRuntimeParameter exportRuntimeParameter)
      throws com.synenia.jaxr.importexport.ExportException {
      super(registryObject, exportRuntimeParameter);
      logger = Logger.getLogger(ExportOrganizationRegistryObject.class);
  }

  /**
   * Sets the related organization objects as needed for export.
   * @param	relatedObjects collection of organizations associated relations
   * should be exported
   */
  public void setRelatedObjects(Collection<RegistryObject> relatedObjects) {
      m_relatedObjects = relatedObjects;
  }

  /**
   * get organization sub objects that also must be exported. Not supported by this class.
   */
  public void getRelatedObjectsToExport(Set<ExportResultRegistryObject> results) throws com.synenia.jaxr.importexport.ExportException {
      // Always throws an unchecked IllegalArgumentException, not ExportException.
      throw new IllegalArgumentException("Organization type not supported");
  }

  /**
   * Returns a collection of ExportZipFileEntry objects, that must be put
   * to the export zip file. May also put this object to the list of
   * objects that must be exported.
   *
   * @return ExportZipFileEntry objects that must be put to the export zip file.
   * @throws com.synenia.jaxr.importexport.ExportException wrapper for a JAXRException.
   */
  public Collection<ExportZipFileEntry> getExportZipFileEntries() throws com.synenia.jaxr.importexport.ExportException {
      Collection<ExportZipFileEntry> result;

      if (logger.isDebugEnabled()) {
          logger.debug("ExportOrganizationRegistryObject.getExportZipFileEntries() in - " +
              JAXRBasics.getJAXRObjectName(registryObject));
      }

      try {
          // The organization itself is exported under ORG_PREFIX. Users are collected only in
          // OBJECTS or OBJECTS_WITH_LCM mode.
          result = super.getExportZipFileEntries(registryObject, ORG_PREFIX, isCollectUsers());

          if (m_relatedObjects != null) {
              // When users are not exported, replaceExportOrgAdminUser runs before any related
              // entry is added.
              if (!isCollectUsers()) {
                  OrganizationAdminRole orgRole = new OrganizationAdminRole(jaxrConnection,m_relatedObjects);
                  orgRole.replaceExportOrgAdminUser();
              }
              for (RegistryObject relatedObj : m_relatedObjects) {
                  // Related entries are appended after the organization's own entries.
                  addRelatedZipEntry(relatedObj, result);
              }
          }

          // Every entry, including those of related objects, is registered with the reference
          // object when one is present.
          if (exportRuntimeParameter.getOrgRelReferenceObject() != null) {
            for (ExportZipFileEntry ze : result) {
              SyneNiaRegistryObject ro = ze.getRegistryObject();
              exportRuntimeParameter.getOrgRelReferenceObject().put(ro);
              if (logger.isDebugEnabled()) {
                logger.debug("  OrganizationZipFileEntries: " + ze.getZipEntryName());
              }
            }
          }
      } catch (Exception exception) {
          // Every Exception, runtime ones included, is wrapped into an ExportException with the
          // same message code.
          throw getMsg().getExportException(exception, "INMIEE0001");
      }

      if (logger.isDebugEnabled()) {
          for (ExportZipFileEntry eze : result) {
              logger.debug("   result: " + eze);
          }
          logger.debug("ExportOrganizationRegistryObject.getExportZipFileEntries() out, zipcount: " +
                       result.size());
      }
      return result;
  }


  /**
   * Add related zip file , e.g. for a permission.
   */
  private void addRelatedZipEntry(RegistryObject ro,
                                  Collection<ExportZipFileEntry> result)
          throws com.synenia.jaxr.importexport.ExportException, JAXRException {

      String typePrefix = "";
      String typeId =
          ro.getObjectType().getKey().getId();
      // The object type key is compared with fixed ids. A type with no match gets no type prefix,
      // only the organization directory name.
      if (typeId.equals("uddi:6758ba09-aa38-f064-86bf-aa78e040f316")) {
          typePrefix = ORG_TYP_USER;
      } else if (typeId.equals("uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d")) {
          typePrefix = ORG_TYP_GROUP;
      } else if (typeId.equals("uddi:c9a67cbf-dac7-11dc-b730-f5e1ee12bb38")) {
          typePrefix = ORG_TYP_ROLE;
      } else if (typeId.equals("uddi:278ab162-79c2-11dd-99c6-cf9a047657af")) {
          typePrefix = ORG_TYP_PERM;
      }

      String orgDir = getFilenameHandler().getOrgDirectoryName(registryObject);
      String namePrefix = orgDir + typePrefix;
      // false means related objects never collect users themselves.
      result.addAll(super.getExportZipFileEntries((SyneNiaRegistryObject) ro, namePrefix, false));
  }

  /**
   * If user will be exported
   * @return collect users
   */
  private boolean isCollectUsers() {
      // Any other organization mode returns false.
      return exportRuntimeParameter.getExportOrganizationMode() == ExportOperation.ExportOrganizationMode.OBJECTS
      || exportRuntimeParameter.getExportOrganizationMode() == ExportOperation.ExportOrganizationMode.OBJECTS_WITH_LCM;
  }

}
