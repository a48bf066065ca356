package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaKey;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.lcmapi.LCMException;
import com.synenia.lcmapi.LCMFactory;
import com.synenia.lcmapi.LCMRegistryService;
import com.synenia.lcmapi.LCMRuntimeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;

import org.apache.log4j.Logger;

/**
 * This class is the base class for exporting registry objects
 */
@SuppressWarnings("unchecked")
public abstract class ExportAbstractRegistryObject implements
		RegistryObjectExportable {
	protected static final String TAXONOMY_DIR = "TAX/";

	/**
	 * Directory prefix ending in "/", so a file name can be appended directly.
	 */
	protected static final String TYPE_DIR = "TYPE/";

	protected static final String MIMETYPE_XML = "text/xml";

	protected static final String MIMETYPE_TEXT = "text/plain";

	private String directory;

	protected Logger logger;

	protected SyneNiaRegistryObject registryObject;

	protected ExportRuntimeParameter exportRuntimeParameter;

	protected JaxrConnection jaxrConnection;

	protected WebDavConnection webDavConnection;

	protected LCMRuntimeManager lcmRuntimeManager;

	/**
	 * CTOR: default ctor with needed variables
	 *
	 * @param registryObject
	 *            The registry object to export.
	 * @param exportRuntimeParameter
	 *            the parameter for the export
	 */
	public ExportAbstractRegistryObject(
			SyneNiaRegistryObject registryObject,
			ExportRuntimeParameter exportRuntimeParameter)
			throws com.synenia.jaxr.importexport.ExportException {
		super();
		this.registryObject = registryObject;
		this.exportRuntimeParameter = exportRuntimeParameter;
		this.jaxrConnection = exportRuntimeParameter.getJaxrConnection();
		this.webDavConnection = exportRuntimeParameter.getWebDavConnection();

		setDirectory(null);

		// The property is set before LCMFactory.newInstance(), so the named factory class is in
		// place when the factory is created. System properties are JVM-wide, so every exporter
		// that is constructed sets the same value.
		System.setProperty("com.synenia.lcmapi.LCMFactoryClass",
				"com.synenia.lcm.LCMFactoryImpl");

		// LCM failures are rethrown as ExportException with the same message code used throughout
		// this class.
		try {
			LCMFactory lcmFactory = LCMFactory.newInstance();
			LCMRegistryService lcmRegistryService = lcmFactory
					.createLCMRegistryService(this.jaxrConnection
							.getConnection());
			this.lcmRuntimeManager = lcmRegistryService.getLCMRuntimeManager();
		} catch (LCMException lcmException) {
			throw getMsg()
					.getExportException(lcmException, "INMIEE0001");
		}

	}

	/**
	 * getFilenameHandler: get filename handler
	 * 
	 * @return IFilenameHandler
	 */
	public IFilenameHandler getFilenameHandler() {
		return this.exportRuntimeParameter.getFilenameHandler();
	}

	/**
	 * setDirectory: set directory name
	 * 
	 * @param value
	 *            directory name
	 */
	@Override
	public final void setDirectory(String value) {
		// null is stored as "", so dirname + filename never gets a "null" prefix.
		directory = (value == null) ? "" : value;
	}

	/**
	 * getDirectory: get directory name
	 * 
	 * @return directory name
	 */
	public String getDirectory() {
		return this.directory;
	}

	/**
	 * getMsg: get message component
	 * 
	 * @return Message
	 */
	protected final Message getMsg() {
		return this.exportRuntimeParameter.getMsg();
	}

	/**
	 * getRuntimeParamter: get export runtime parameter
	 * 
	 * @return ExportRuntimeParameter
	 */
	protected ExportRuntimeParameter getRuntimeParamter() {
		return this.exportRuntimeParameter;
	}

	/**
	 * getRelatedObjectsToExport
	 * 
	 * @param results
	 *            related objects
	 */
	@Override
	public void getRelatedObjectsToExport(Set<ExportResultRegistryObject> results)
			throws com.synenia.jaxr.importexport.ExportException {
		// A set, so an enclosing object reached by several paths is listed once.
		Set<SyneNiaRegistryObject> relatedObjectsResults = new HashSet<SyneNiaRegistryObject>();
		ArrayList<SyneNiaRegistryObject> candidates = new ArrayList<SyneNiaRegistryObject>();
		if (logger.isDebugEnabled())
			logger
					.debug("getRelatedObjectsToExport(): findRelatedObjects() with: "
							+ JAXRBasics.getObjectInfo(registryObject));

		// The exported object is only the starting candidate. Results hold enclosing objects, so
		// the start object appears only if getEnclosingObject() or a visitor returns it.
		candidates.add(registryObject);
		this.findRelatedObjects(relatedObjectsResults, candidates);
		// Adds to the caller's set rather than replacing it, so entries from earlier calls are
		// kept.
		results.addAll(ExportResultRegistryObject.makeRootCollection(relatedObjectsResults, null));
		if (logger.isDebugEnabled())
			logger
					.debug("getRelatedObjectsToExport(): findRelatedObjects() results: "
							+ results.size());
	}

	/**
	 * getExportZipFileEntries: get the ExportZipFileEntry datas for the object
	 * 
	 * @return Collection<ExportZipFileEntry> list of ExportZipFileEntry
	 *         datas
	 */
	@Override
	public Collection<ExportZipFileEntry> getExportZipFileEntries()
			throws com.synenia.jaxr.importexport.ExportException {
		// Uses this exporter's own object and directory and never keeps the primary contact.
		return this.getExportZipFileEntries(this.registryObject, this
				.getDirectory(), false);
	}

	/**
	 * Returns at most two entries, the XML first and then the lifecycle node list. Either is left
	 * out when absent, so the result may be empty.
	 */
	protected Collection<ExportZipFileEntry> getExportZipFileEntries(
			SyneNiaRegistryObject registryObject, String dirname,
			boolean keepPrimaryContact)
			throws com.synenia.jaxr.importexport.ExportException {
		Collection<ExportZipFileEntry> result = new ArrayList<ExportZipFileEntry>();
		ExportZipFileEntry exportZipFileEntry = this.getXmlExportZipFileEntry(
				registryObject, dirname, keepPrimaryContact);
		if (exportZipFileEntry != null)
			result.add(exportZipFileEntry);
		ExportZipFileEntry lifecycleExportZipFileEntry = this
				.getLifecycleExportZipFileEntry(registryObject, dirname);
		if (lifecycleExportZipFileEntry != null)
			result.add(lifecycleExportZipFileEntry);

		return result;
	}

	private ExportZipFileEntry getXmlExportZipFileEntry(
			SyneNiaRegistryObject registryObject, String dirname,
			boolean keepPrimaryContact)
			throws com.synenia.jaxr.importexport.ExportException {
		// Returns null instead of an entry when the runtime parameter reports this name as already
		// written, so an object reached through several exporters is added once. This method only
		// checks the name; it does not record it.
		String zipEntryName = dirname
				+ getFilenameHandler().getFilename(
						this.getGuidFilename(registryObject));
		String compareString = ExportZipFileEntry.getCompareString(zipEntryName);
		if (this.exportRuntimeParameter.isFilenameWritten(compareString))
			return null;

		String zipEntryContent;
		Date zipEntryDate;
		try {
			// With keepPrimaryContact the XML is built with a single qualifier value of 1;
			// otherwise the default export form is used.
			if (keepPrimaryContact) {
				Collection<Integer> myExportQualifier = new ArrayList<Integer>();
				myExportQualifier
						.add(1);
				zipEntryContent = registryObject.toXMLforExport(myExportQualifier);
			} else {
				zipEntryContent = registryObject.toXMLforExport();
			}
			// The XML entry carries the object's last modification date, while the lifecycle entry
			// carries the export time.
			zipEntryDate = registryObject.getLastModificationDate();
		} catch (JAXRException jaxrException) {
			throw getMsg()
					.getExportException(jaxrException, "INMIEE0001");
		}

		return new ExportZipFileEntry(
				zipEntryName, zipEntryDate, MIMETYPE_XML,
				zipEntryContent, registryObject);
	}

	private ExportZipFileEntry getLifecycleExportZipFileEntry(
			SyneNiaRegistryObject registryObject, String dirname)
			throws com.synenia.jaxr.importexport.ExportException {
		Collection<String> lifecycleNodes;
		try {
			lifecycleNodes = this.lcmRuntimeManager
					.getLCMNodeURLsForImport(registryObject);
		} catch (LCMException lcmException) {
			throw getMsg()
					.getExportException(lcmException, "INMIEE0001");
		}
		ExportZipFileEntry result = null;
		if (!lifecycleNodes.isEmpty()) {
			// One node URL per line, each ending in "\n", so nodes "a" and "b" give "a\nb\n".
			StringBuilder nodeString = new StringBuilder();
			for (String lifecycleNode : lifecycleNodes) {
				nodeString.append(lifecycleNode).append("\n");
			}

			// Uses the same GUID as the XML entry; only the filename handler's LCN naming tells
			// the two names apart.
			String zipEntryName = dirname
					+ getFilenameHandler().getLCNFilename(
							this.getGuidFilename(registryObject));
			result = new ExportZipFileEntry(zipEntryName,
					new Date(), MIMETYPE_TEXT, nodeString
							.toString(), registryObject);
		}
		return result;
	}

	/**
	 * getGuidFilename: get Guid that should be taken for generating a filename
	 * 
	 * @param registryObject
	 *            the registry object to export
	 * @return String the guid for generating a filename
	 */
	public String getGuidFilename(SyneNiaRegistryObject registryObject)
			throws com.synenia.jaxr.importexport.ExportException {
		try {
			// The key must be a SyneNiaKey; any other key type throws ClassCastException, which
			// is not wrapped.
			String guid = ((SyneNiaKey) registryObject.getKey()).getGuid();
			return convertKeyToExternal(guid);
		} catch (JAXRException jaxrException) {
			throw getMsg().getExportException(
					jaxrException, "INMIEE0001");
		}
	}

	/**
	 * Depth-first closure over enclosing objects. Each candidate's enclosing object is added once
	 * and visited, and the objects its visitor collects become the next candidates. An object
	 * already in results is skipped, which ends the recursion on cycles. Recursion depth grows
	 * with the length of the chain.
	 */
	private void findRelatedObjects(Set<SyneNiaRegistryObject> results,
			Collection<SyneNiaRegistryObject> candidates)
			throws com.synenia.jaxr.importexport.ExportException {

		if (logger.isDebugEnabled())
			logger
					.debug("in ExportAbstractRegistryObject:findRelatedObjects(), candidates: "
							+ candidates.size()
							+ ", result count: "
							+ results.size());
		try {
			for (SyneNiaRegistryObject syneNiaRegistryObject : candidates) {
				SyneNiaRegistryObject enclosingObject = syneNiaRegistryObject
						.getEnclosingObject();
				// The add happens before the visit and the recursive call, so an object that leads
				// back to itself is not processed a second time.
				if (enclosingObject != null && !results.contains(enclosingObject)) {
					results.add(enclosingObject);

					ExportRelatedObjectsVisitor relatedObjectsVisitor;

					// Organizations use a visitor that also honors the include-child-organizations
					// setting; all other objects use the plain visitor.
					if (enclosingObject instanceof Organization) {
						relatedObjectsVisitor = new ExportOrganizationRelatedObjectsVisitor(
								this.exportRuntimeParameter
										.isAuditableEventsMinimized(),
								this.exportRuntimeParameter
										.getIncludeChildOrganizations());
					} else {
						relatedObjectsVisitor = new ExportRelatedObjectsVisitor(
								this.exportRuntimeParameter
										.isAuditableEventsMinimized());
					}
					if (logger.isDebugEnabled())
						logger.debug("findRelatedObjects(): next object: "
								+ JAXRBasics.getObjectInfo(enclosingObject));
					// accept() must run before getObjects(), because the visitor collects the
					// objects while it visits.
					enclosingObject.accept(relatedObjectsVisitor);
					this.findRelatedObjects(results, relatedObjectsVisitor
							.getObjects());
				}
			}
		} catch (JAXRException jaxrException) {
			throw getMsg()
					.getExportException(jaxrException, "INMIEE0001");
		}

		if (logger.isDebugEnabled()) {
			for (SyneNiaRegistryObject ro : results)
				logger.debug("  result: " + JAXRBasics.getObjectInfo(ro));

			logger
					.debug("out RegistryObjectRelatedObjectsCollector:findRelatedObjects");
		}
	}

	/**
	 * getProfilesToExport: get the profiles to export: method that returns a
	 * collection of profiles SyneNiaRegistryObjects of this data asset Profiles which are
	 * classified with "System" should not be exported!
	 * 
	 * @param regObj
	 *            the registryObject
	 * @return Collection<SyneNiaRegistryObject> collection of SyneNiaRegistryObjects to
	 *         export
	 */
	public Collection<SyneNiaRegistryObject> getProfilesToExport(
			SyneNiaRegistryObject regObj) throws JAXRException {
		// Only associations whose type key id equals the given key count. Null targets and targets
		// classified with the excluded key are skipped. Duplicates are kept when several
		// associations point to the same profile.
		Collection<SyneNiaRegistryObject> profiles = new ArrayList<SyneNiaRegistryObject>();

		// Check for Profiles Association and export related profile objects
		Collection<Association> assocs = (Collection<Association>) regObj
				.getAssociations();

		for (Association association : assocs) {
			Concept associationType = association
					.getAssociationType();

			if (associationType.getKey().getId()
					.equals(
							"uddi:c2674784-e513-11dc-8884-c7dadbe99a0d")) {

				SyneNiaRegistryObject targetProfile = (SyneNiaRegistryObject) association
						.getTargetObject();

				// do not include the system profile property type
				// object in the profiles collection
				if (targetProfile != null
						&& !targetProfile
								.isClassifiedWith("uddi:1c9851f4-06d8-11dd-9ad8-fc068bf7458f")) {
					profiles.add(targetProfile);

				}

			}
		}
		return profiles;
	}

	/**
	 * getWebdavUris: get the wbedav objects uris of this SyneNiaRegistryObject
	 * 
	 * @return Collection<ExportWebdavEntry>
	 */
	@Override
	public Collection<ExportWebdavEntry> getWebdavUris()
			throws com.synenia.jaxr.importexport.ExportException {
		// Returns a new, empty list by default; exporters with WebDAV content override this.
		return new ArrayList<ExportWebdavEntry>();
	}

	/**
	 * convertKeyToExternal: converts a registry key to an external form
	 * 
	 * @param internalKey
	 *            the registry key
	 * @return String converted key
	 */
	public static String convertKeyToExternal(String internalKey) {
		// replaceAll takes a regex, but ":" has no special meaning in one, so every colon is
		// replaced literally: "uddi:abc" becomes "uddi_abc".
		return internalKey.replaceAll(":", "_");
	}

	/**
	 * convertKeyToInternal: converts a registry key to an internal form
	 * 
	 * @param externalKey
	 *            the registry key
	 * @return String converted key
	 */
	public static String convertKeyToInternal(String externalKey) {
		// Every underscore becomes a colon, including underscores that were there before
		// conversion: "uddi_a_b" becomes "uddi:a:b".
		return externalKey.replaceAll("_", ":");
	}

}
