package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.common.WebDAVFolderBasics;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.jaxr.xmlservice.XMLServiceUtil;
import com.softwareag.cst.util.base.FileUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.wvcm.WvcmException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

import org.apache.log4j.Logger;

/**
 * This class handles the data export of an asset type
 */
@SuppressWarnings("unchecked")
public class ExportAssetType extends ExportAbstractRegistryObject {
	/**
	 * Static logger of this class. References to logger inside this class use this field rather
	 * than the inherited one.
	 */
	private static Logger logger = Logger.getLogger(ExportAssetType.class);

	private Collection<RegistryObject> assetTypeObjects;

	/**
	 * When null, all entries use the flat "TYPE/" layout and no WebDAV prefix.
	 */
	private Concept topObject;

	/**
	 * CTOR: ctor that can handle several asset type objects
	 * 
	 * @param runtimeParamters
	 *            the runtime parameter for export
	 * @param assetTypeObjects
	 *            the objects to export
	 * @param topObject
	 *            the top object
	 */
	public ExportAssetType(ExportRuntimeParameter runtimeParamters,
			Collection<RegistryObject> assetTypeObjects, Concept topObject)
			throws com.synenia.jaxr.importexport.ExportException {
		// No single registry object is passed, so the inherited registryObject is null. Objects
		// are exported through export() and getZipFileEntries(), which take them explicitly. The
		// base constructor still creates the LCM runtime manager.
		super(null, runtimeParamters);
		this.assetTypeObjects = assetTypeObjects;
		this.topObject = topObject;
	}

	/**
	 * CTOR: ctor that can handle several asset type objects
	 * 
	 * @param runtimeParamters
	 *            the runtime parameter for export
	 * @param assetTypeObjects
	 *            the objects to export
	 */
	public ExportAssetType(ExportRuntimeParameter runtimeParamters,
			Collection<RegistryObject> assetTypeObjects)
			throws com.synenia.jaxr.importexport.ExportException {
		// A null topObject selects the flat layout.
		this(runtimeParamters, assetTypeObjects, null /* topObject */);
	}

	/**
	 * export: exports one or more asset type objects
	 * 
	 * @return Collection<ExportZipFileEntry> collection of ExportZipFileEntry
	 *         datas
	 */
	public Collection<ExportZipFileEntry> export()
			throws com.synenia.jaxr.importexport.ExportException {

		// A HashSet, so equal entries are kept once and their order is not preserved.
		Collection<ExportZipFileEntry> result = new HashSet<ExportZipFileEntry>();
		try {
			for (RegistryObject assetTypeObject : assetTypeObjects) {

				if (logger.isDebugEnabled())
					logger.debug("ExportAssetType.export(): next object: "
							+ assetTypeObject);

				// Every element must be a SyneNiaRegistryObject; anything else throws
				// ClassCastException, which is not wrapped.
				SyneNiaRegistryObject assetObject = (SyneNiaRegistryObject) assetTypeObject;
				// Only Concepts classified with this key get an extra schema entry. The object's
				// own entries below are added for every object.
				if (assetObject instanceof Concept) {
					if (assetObject
							.isClassifiedWith("uddi:088e847f-eab5-11dc-97f4-96c01b5c2b9e")) {
						result.addAll(this
								.exportXmlSchema((Concept) assetObject));
					}
				}

				// Runs for every object, whether or not a schema entry was added.
				result.addAll(this.getZipFileEntries(assetObject));
			}

			return result;			
		} catch (JAXRException jaxrException) {
			throw getMsg()
					.getExportException(jaxrException, "INMIEE0001");
		} catch (WvcmException wvcmException) {
			throw getMsg().getExportException(
					wvcmException, "INMIEE0001");
		}
	}

	/**
	 * getZipFileEntries: get the ExportZipFileEntry datas for the object
	 * 
	 * @return Collection<ExportZipFileEntry> list of ExportZipFileEntry
	 *         datas
	 */
	public Collection<ExportZipFileEntry> getZipFileEntries(
			SyneNiaRegistryObject assetTypeObject)
			throws com.synenia.jaxr.importexport.ExportException {
		try {
			// The directory is chosen per object, because the top object and the other objects
			// land in different places.
			String directory = this
					.getDirectoryForObject(assetTypeObject);
			return super.getExportZipFileEntries(assetTypeObject, directory,
					false);
		} catch (JAXRException jaxrException) {
			throw getMsg()
					.getExportException(jaxrException, "INMIEE0001");
		}
	}

	private Collection<ExportZipFileEntry> exportXmlSchema(Concept assetType)
			throws JAXRException, WvcmException {
		if (logger.isDebugEnabled())
			logger.debug("in ExportAssetType:exportXmlSchema() " + assetType);

		ArrayList<ExportZipFileEntry> result = new ArrayList<ExportZipFileEntry>();

		// Concepts without a schema link produce an empty list and run no query.
		String schemaURI = getSchemaURI(assetType);
		if (schemaURI != null) {
			SyneNiaQueryManager cqm = (SyneNiaQueryManager) jaxrConnection
					.getBusinessQueryManager();
			// The type description is looked up by the concept's value.
			SyneNiaTypeDescription td = cqm.getTypeDescription(assetType
					.getValue());
			if (logger.isDebugEnabled())
				logger.debug("type concept: desc name: " + td.getName()
						+ ", value: " + td.getConcept().getValue());
			String xsdString = td.toXmlForExport();

			// The WebDAV prefix is followed directly by "webDAV" with no separator in between.
			// Without a top object the root is just "webDAV".
			String zipRoot = getDirectoryForWebdav()
					+ ExportZipConstants.WEBDAV_DIR;
			String zipEntryName = FileUtil.combinePaths(zipRoot, schemaURI);
			if (logger.isDebugEnabled())
				logger.debug("exportXmlSchema(): addToZip: " + zipEntryName
						+ ", " + xsdString);
			// The content is the exported type description, while the timestamp is the last
			// modified date of the schema's WebDAV resource, read over the connection. The entry
			// is tied to the schema URI, not to a registry object.
			result.add(new ExportZipFileEntry(zipEntryName, new WebDavResource(
					schemaURI, webDavConnection).getLastModifiedDate(),
					MIMETYPE_XML, xsdString, schemaURI));
		}
		if (logger.isDebugEnabled())
			logger.debug("out ExportAssetType:exportXmlSchema()");
		return result;
	}

	/**
	 * The first non-null external link classified with this key wins; null is returned when no
	 * link matches.
	 */
	private String getSchemaURI(Concept assetType) throws JAXRException {
		Collection<SyneNiaExternalLink> typeElinks = assetType.getExternalLinks();
		for (SyneNiaExternalLink typeElink : typeElinks) {

			if (typeElink != null
					&& typeElink
							.isClassifiedWith("uddi:93fb3002-8140-6182-0d1d-b249f51958cd"))
				return WebDAVFolderBasics.getRelativeWebDAVName(typeElink
						.getExternalURI());
		}
		return null;
	}

	/**
	 * Three layouts. Without a top object, every entry goes under "TYPE/". The top object itself
	 * gets "TYPE_" with no slash, so it becomes a file name prefix ("TYPE_" + name) rather than a
	 * folder. Every other object goes into the type directory that the filename handler derives
	 * from the top object.
	 */
	private String getDirectoryForObject(RegistryObject regObj)
			throws JAXRException {
		if (this.topObject == null)
			return TYPE_DIR;

		if ((this.topObject).equals(regObj))
			return ExportZipConstants.TYPE_PREFIX;

		return getTypeDirectoryName();
	}

	/**
	 * Empty without a top object; otherwise the same type directory used for non-top objects in
	 * getDirectoryForObject.
	 */
	private String getDirectoryForWebdav() throws JAXRException {
		if (this.topObject == null)
			return "";

		return getTypeDirectoryName();
	}

	private String getTypeDirectoryName() throws JAXRException {
		return this.getFilenameHandler().getTypeDirectoryName(this.topObject);
	}

	/**
	 * isObjectTypeConcept: is the RegistryObject a ObjectType Concept?
	 * 
	 * @param concept
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isObjectTypeConcept(RegistryObject concept)
			throws JAXRException {
		// True when either isAnyObjectType or isAnyVirtualObjectType matches.
		return ExportAssetType
				.isAnyObjectType(concept) || ExportAssetType.isAnyVirtualObjectType(concept);
	}

	/**
	 * isAnyObjectType: is the RegistryObject a Any ObjectType Concept?
	 * 
	 * @param concept
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isAnyObjectType(RegistryObject concept)
			throws JAXRException {
		if (!(concept instanceof Concept))
			return false;

		ClassificationScheme parent = ((Concept) concept)
				.getClassificationScheme();
		// Compared by the scheme's key id. A concept without a classification scheme gives false.
		return parent != null
				&& parent
						.getKey()
						.getId()
						.equals(
								"uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350");
	}

	/**
	 * isAnyVirtualObjectType: is the RegistryObject a Any Virtual ObjectType Concept?
	 * 
	 * @param concept
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isAnyVirtualObjectType(RegistryObject concept)
			throws JAXRException {
		if (!(concept instanceof Concept))
			return false;

		ClassificationScheme parent = ((Concept) concept)
				.getClassificationScheme();
		return parent != null
				&& parent
						.getKey()
						.getId()
						.equals(
								"uddi:9de0173b-5117-11de-8cf9-da0192ff3739");
	}

	/**
	 * isPredefinedVirtualObjectType: is RegistryObject a predefined Virtual ObjectType Concept?
	 * 
	 * @param concept
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isPredefinedVirtualObjectType(RegistryObject concept)
			throws JAXRException {
		// Requires both a virtual object type match and ExportRegistryObject.isPredefined.
		return ExportAssetType.isAnyVirtualObjectType(concept)
				&& ExportRegistryObject.isPredefined(concept);
	}

	/**
	 * isBaseObjectType: is RegistryObject a Base ObjectType Concept that
	 * contains predefined elements to be present in every system?
	 * 
	 * @param concept
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isBaseObjectType(RegistryObject concept)
			throws JAXRException {
		// Non-Concepts give false even if their key id is in this list.
		if (!(concept instanceof Concept))
			return false;

		String key = concept.getKey().getId();
		return "uddi:e5d461e2-12a1-5a0c-3cf5-4cc0a4017b07"
				.equals(key)
				|| "uddi:6a7adb08-8e3f-94f3-5053-3fc4ace48823"
						.equals(key)
				|| "uddi:77fd3433-431e-7d6a-57a8-5eef113699f1"
						.equals(key)
				|| "uddi:660c624b-d550-72b0-1534-747663517a6e"
						.equals(key)
				|| "uddi:3d04a810-866d-9b48-0307-6b60d89fb0e1"
						.equals(key)
				|| "uddi:8e49ad55-a0f0-31b2-1d79-9f38fc888ba8"
						.equals(key)
				|| "uddi:005ea180-93f9-26f6-dd82-48d275d7c362"
						.equals(key)
				|| "uddi:016785e1-fb0d-322c-8e04-4c6129cd62af"
						.equals(key)
				|| "uddi:e5d461e2-12a1-5a0c-3cf5-4cc0a4017b07"
						.equals(key);
	}

	/**
	 * isAssociationTypeConcept: is the RegistryObject a Concept transitive from
	 * AssociationTypes?
	 * 
	 * @param concept
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isAssociationTypeConcept(RegistryObject concept)
			throws JAXRException {
		if (!(concept instanceof Concept))
			return false;

		RegistryObject parent = ((Concept) concept)
				.getParent();

		// Only the immediate parent's key id is compared. A concept without a parent gives false.
		return parent != null && parent.getKey().getId().equals(
				"uddi:d612efe1-f11f-3bf2-f899-e0e21e952a87");
	}

	/**
	 * getObjectTypeConcepts: get all exportable Concepts of any kind that
	 * describes an ObjectType from a collection of RegistryObjects
	 * 
	 * @param regObjs
	 *            the registrObject collection that should be tested
	 * @return Collection<Concept> the ObjectType Concepts
	 */
	public static Collection<Concept> getObjectTypeConcepts(
			Collection<RegistryObject> regObjs) throws JAXRException {
		Collection<Concept> typeConcepts = new ArrayList<Concept>();

		for (RegistryObject regObj : regObjs) {

			if (ExportAssetType.isObjectTypeConcept(regObj)) {
				// The cast cannot fail, because isObjectTypeConcept returns false for anything
				// that is not a Concept. Input order is kept.
				typeConcepts.add((Concept) regObj);
			}
		}

		return typeConcepts;
	}

	/**
	 * isProfileObject: is this registry object a profile object?
	 * 
	 * @param regObj
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isProfileObject(RegistryObject regObj)
			throws JAXRException {
		// null gives false. Any other object must be a SyneNiaRegistryObject, or the cast
		// throws. isAlias, isPolicyParameter, isPolicyActionParameter and isGateway follow the
		// same rule with their own keys.
		return regObj != null && (((SyneNiaRegistryObject) regObj)
				.isClassifiedWith(
						"uddi:43165470-e073-11dc-a3dd-f60388186c03"));
	}
	
	
	/**
	 * isAlias: is this registry object a Alias object?
	 * 
	 * @param regObj
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isAlias(RegistryObject regObj)
			throws JAXRException {
		return regObj != null
				&& (((SyneNiaRegistryObject) regObj)
						.isClassifiedWith("uddi:b577dbf7-da8a-11e3-83b0-8b772d18a18e"));
	}
	

	/**
	 * isPolicyParameter: is this registry object a PolicyParameter object?
	 * 
	 * @param regObj
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isPolicyParameter(RegistryObject regObj)
			throws JAXRException {
		return regObj != null
				&& ((SyneNiaRegistryObject) regObj)
						.isClassifiedWith(
								"uddi:2a75b387-6f7b-11dd-9440-b42f99d4f7fb");
	}

	/**
	 * isPolicyActionParameter: is this registry object a
	 * PolicyActionParameters object?
	 * 
	 * @param regObj
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isPolicyActionParameter(RegistryObject regObj)
			throws JAXRException {
		return regObj != null
				&& ((SyneNiaRegistryObject) regObj)
						.isClassifiedWith(
								"uddi:b7651117-6f7a-11dd-9440-a9cc23022ac5");
	}

	/**
	 * isGateway: is this registry object a Gateway object?
	 * 
	 * @param regObj
	 *            the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isGateway(RegistryObject regObj)
			throws JAXRException {
		return regObj != null
				&& ((SyneNiaRegistryObject) regObj)
						.isClassifiedWith(
								"uddi:ce7fd6f0-e021-11e3-87ab-c8cddcdeca56");
	}

	/**
	 * isAPIPortal: is this registry object a API Portal object?
	 * 
	 * @param regObj the registrObject that should be tested
	 * @return boolean
	 */
	public static boolean isAPIPortal (RegistryObject regObj) throws JAXRException {
		// Decided by the key id of the virtual object type, not by a classification. Gives false
		// when there is no virtual object type.
		SyneNiaRegistryObject csRO = (SyneNiaRegistryObject) regObj;
		Concept virtualObjectType = csRO.getVirtualObjectType();
		return (virtualObjectType != null && virtualObjectType
				.getKey().getId().equals("uddi:b36ccdaa-e023-11e3-be45-db8e4250790d"));
	} 
	
	/**
	 * isAnyXMLRestService: Checks if the given service is any XML or REST Service
	 * 
	 * @param service the service object
	 * 
	 * @return boolean
	 */
	public static boolean isAnyXMLRestService(Service service) throws JAXRException {
		// True when any of the four XMLServiceUtil tests matches; the later tests are skipped once
		// one is true.
		return XMLServiceUtil.isRESTService(service)
		|| XMLServiceUtil.isXMLService(service)
		|| XMLServiceUtil.isVirtualRESTService(service)
		|| XMLServiceUtil.isVirtualXMLService(service);
	}

	/**
	 * isAnyODataService: Checks if the given service is any OData Service (REST or SOAP Odata Service)
	 * 
	 * @param service the service object
	 * 
	 * @return boolean
	 */
	public static boolean isAnyODataService(Service service) throws JAXRException {
		// True when the service is classified with either key. The service must be a
		// SyneNiaRegistryObject.
		return ((SyneNiaRegistryObject)service).isClassifiedWith("uddi:996f3d47-f328-11e4-80ed-a99250974dda")
				|| ((SyneNiaRegistryObject)service).isClassifiedWith("uddi:b4924319-5866-11e5-97c6-9af033c02a50");
	}

}
