package com.synenia.importexport;

import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.xml.XMLDocumentAnalyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for gathering info from import archive.
 * 
 */

public class ImportArchiveContent extends ImportOperation{

	private static final Logger logger = Logger.getLogger(ImportArchiveContent.class);
	// doctype name of the asset type concept
	public static final String DOCTYPE_ASSET_TYPE_NAME = "type-concept";
	// type names of Intrinsic Objects (have no selector field)
	protected final static String TYPE_NAME_ORGANIZATION = "Organization";
	protected final static String TYPE_NAME_ASSET_TYPE = "Asset Type";
	protected final static String TYPE_NAME_ASSOC_TYPE = "Association Type";
	protected final static String TYPE_NAME_TAXONOMY = "Taxonomy";
	protected final static String TYPE_NAME_USER = "User";
	// type names of the extensiables with or witout selector 
	protected final static String TYPE_NAME_SERVICE = "Service";
	protected final static String TYPE_NAME_LCM = "Lifecycle Model";	
	// Category is not a type , it is the generic type which is defined by various Asset Types
	protected final static String TYPE_NAME_CATEGORY = "Category";
	protected final static int SELECT_ALL = 0;				//  get objects of all levels
	protected final static int SELECT_TOP = 1;				// get objects of top levels 
	protected final static int SELECT_TOPPLUS = 2;			// get objects of top levels including associations
	
	
	private List<FilenameInfo> filenameInfo = new ArrayList<FilenameInfo>(); 

	private int selector;

	/**
	 * getLoader reads the selector, so the default has to be set before any loader is requested.
	 */
	public ImportArchiveContent(String zipFileName) throws Exception {
		super(null, zipFileName);
		setSelect(SELECT_TOP);
	}
	
	protected final void setSelect(int selector) {
		this.selector = selector;
	}

	protected void processData() throws ExportException {
		if (logger.isDebugEnabled()) logger.debug("processData() in");
		// A new list is assigned rather than clearing the old one, so a collection returned by an
		// earlier call keeps its contents.
		filenameInfo = new ArrayList<FilenameInfo>();
		ImportZipFile zipFile = getOrderedLoader().getImportZipFile();

		// For non-clustered archives nothing is collected and the list stays empty.
		if (toProcess()){
			Collection<String> filenames = getOrderedLoader().getAllFilenames();
			
			for (String filename : filenames){
				if (logger.isDebugEnabled()) logger.debug("processData()" + filename);
				
				// With SELECT_ALL every entry goes to the sorted list without a parent set. With
				// SELECT_TOP or SELECT_TOPPLUS only top filenames do. The others get the loader's
				// parent key and go either to the sorted list or to the sub hook.
				if (selector == SELECT_ALL || ((selector == SELECT_TOP || selector == SELECT_TOPPLUS) && getOrderedLoader().isTopFilename(filename))){  // in SELECT_TOP only objects of top level 
					handleFilenameInfo(getFilenameInfo(zipFile,filename));
				}else{
					String parentKey =  getOrderedLoader().getParentKey(filename);
					FilenameInfo filenameInfo = getFilenameInfo(zipFile,filename); 
					filenameInfo.setParent(parentKey);
					if (getOrderedLoader().isTopInDeepHierarchy(filename)){
						handleFilenameInfo(filenameInfo);
					}else{
						handleSubFilenameInfo(filenameInfo);
					}
				}
			} // end for
		}
	}

	@Override
	protected OrderedLoader getLoader() {
		// Only SELECT_TOP uses the top object loader. SELECT_TOPPLUS and SELECT_ALL use the
		// inherited loader.
		if (selector == SELECT_TOP){  // get all objects of level 1 and !2
			return new OrderedTopObjectLoader(getImportZipFile());
		}
		else{
			return super.getLoader();
		}
	}
	
	protected boolean toProcess() {
		return getImportContext().isClustered();
	}

	/**
	 * Insertion sort: the new entry goes before the first element accepted by isInsertPosition, or
	 * at the end. The resulting order is organizations, taxonomies, asset types, then the rest by
	 * type name. For example, inserting "Category" into [Organization, Taxonomy, Service] gives
	 * [Organization, Taxonomy, Category, Service].
	 */
	protected void handleFilenameInfo(FilenameInfo filenameInfo) {
		for (int i = 0; i < this.filenameInfo.size(); i++) {
			FilenameInfo f = this.filenameInfo.get(i);
			if (isInsertPosition(f, filenameInfo)) {
				this.filenameInfo.add(i, filenameInfo);
				return;
			}
		}
		this.filenameInfo.add(filenameInfo);
	}
	
	/**
	 * Determine the position to store the new {@link FilenameInfo} according to its type.
	 */
	private boolean isInsertPosition(FilenameInfo presentFI, FilenameInfo newFI) {
		// organizations are located as first
		if (newFI.isOrganizationType())
			return true;
		
		// Each new organization, taxonomy or asset type goes in front of its own group, so these
		// groups end up in reverse arrival order. Other types with equal names keep arrival order.
		if (newFI.isTaxonomyType() && !presentFI.isOrganizationType())
			return true;

		if (newFI.isAssetType() && !presentFI.isTaxonomyType() && !presentFI.isOrganizationType())
			return true;
		
		// remaining objects are sorted by type name
		if (!presentFI.isOrganizationType() && !presentFI.isTaxonomyType() && !presentFI.isAssetType())
			return presentFI.getTypeName().compareTo(newFI.getTypeName()) > 0;
		
		return false;
	}

	/**
	 * Does nothing here. Non-top entries that are not top in a deep hierarchy are dropped unless a
	 * subclass overrides this.
	 */
	@SuppressWarnings("unused")
	protected void handleSubFilenameInfo(FilenameInfo filenameInfo) {
	}
	
	/**
	 * Get filename info of uddi element specified by the name of the entry in the zip file.
	 */
	protected FilenameInfo getFilenameInfo(ImportZipFile zipFile,String filename) throws ExportException {
		try {
			String xmlString 	= zipFile.getZipFileEntry(filename);
			XMLDocumentAnalyzer xa 	= new XMLDocumentAnalyzer(xmlString);
			String doc 			= getDocname(xmlString);
			String type			= getTypeName(xmlString);
			String key			= xa.getTextValue("key");
			
			// External links have no name element, so their externalURI serves as the name.
			String name = doc.equals("externalLink")?getURI(xmlString):getName(xmlString);
			String orgKey         = getOrg(xmlString);
			String ownerKey       = getOwner(xmlString);
			int majorVersion = getMajorVersion(xmlString);
			FilenameInfo fi = new FilenameInfo(doc,type,key,name,majorVersion);
			fi.setOrgKey(orgKey);
			fi.setOwnerKey(ownerKey);
			// The parent from the XML is set only for organization documents. processData
			// overwrites it with the loader's parent key for non-top entries.
			if (fi.isOrg()){
				fi.setParent(getParent(xmlString));
			}
			return fi;
		} catch (IOException e) {
			// A read failure of the zip entry is rethrown with an empty message and the
			// IOException as cause.
			throw new ExportException("", e);
		}
	}

	/**
	 * Get doctypename of the concept specified by xmlString.
	 */
	private String getDocname(String xmlString){
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		String doc = xa.getFirstElement();
		// we have to find out asset type for the concept
		if (doc.equals("concept") && (xmlString.indexOf("uddi:088e847f-eab5-11dc-97f4-96c01b5c2b9e") > 0 || 
									  xmlString.indexOf("uddi:9de0173b-5117-11de-8cf9-da0192ff3739") > 0 ) ){
			return DOCTYPE_ASSET_TYPE_NAME;
		}
		return doc;
	}

	/**
	 * Get objectname or in case of non selector objects the doctypename of the object specified by xmlString.
	 */
	private String getTypeName(String xmlString) {
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		String doc = xa.getFirstElement();
		// Element names not listed here are returned unchanged as the type name.
		if (doc.equals("concept")){
			doc = lookupConcept(xmlString);
		}else if (doc.equals("service")){
			doc = TYPE_NAME_SERVICE;
		}else if (doc.equals("classificationScheme")){
			doc = lookupScheme(xmlString);
		}else if (doc.equals("organization")){
			doc = TYPE_NAME_ORGANIZATION;
		}else if (doc.equals("user")){
			doc = TYPE_NAME_USER;
		}
		return doc;
	}

	private String lookupConcept(String xmlString) {
		if (xmlString.indexOf("uddi:0890ce6f-eab5-11dc-97f4-a62991caebeb") > 0 ){ // asset type
			return TYPE_NAME_ASSET_TYPE;
		}	
		if (xmlString.indexOf("uddi:d612efe1-f11f-3bf2-f899-e0e21e952a87") > 0 ){ // association type
			return TYPE_NAME_ASSOC_TYPE;
		}
		// Category is not a type , it is the generic type which is defined by various Asset Types.
		return TYPE_NAME_CATEGORY;
	}

	private String lookupScheme(String xmlString) {
		if (xmlString.indexOf("uddi:62410da4-ef68-11dc-a886-d365d156c97a") > 0 ){ // lcm
			return TYPE_NAME_LCM;
		}	
		// Any classification scheme without the key is classed as Taxonomy.
		return TYPE_NAME_TAXONOMY;
	}

	/**
	 * Get name of the element specified by xmlString.
	 */
	private String getName(String xmlString){
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		int offName = xa.locateElement("name");
		// The name is the first non-empty localString after the name element. "" is returned when
		// no name element is found.
		if (offName>0){
			xa = new XMLDocumentAnalyzer(xmlString.substring(offName));
			return xa.getFirstNonEmptyTextValue("localString");
		}
		return "";
	}

	/**
	 * Get name of the external link.
	 */
	private String getURI(String xmlString){
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		return xa.getTextValue("externalURI");
	}

	/**
	 * Get ORG of the element describe by xmlString.
	 */
	private String getOrg(String xmlString) {
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		return xa.getTextValue("submittingOrganization");
	}
	
	/**
	 * Get Owner of the element describe by xmlString.
	 */
	private String getOwner(String xmlString) {
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		return xa.getTextValue("owner");
	}
	
	/**
	 * Get major version of the element describe by xmlString.
	 */
	private int getMajorVersion(String xmlString) {
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		String versVal = xa.getTextValue("majorVersion");
		// A value that does not parse as an int, such as "1.2", yields 0.
		try {
			return Integer.parseInt(versVal);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Get parent of the element describe by xmlString.
	 */
	private String getParent(String xmlString) {
		XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(xmlString);
		return xa.getTextValue("parent");
	}
	
	public Collection<String> getTopObjectsKeys() throws ExportException {
		return getObjectsKeys(SELECT_TOP);
	}
	
	public Collection<String> getAllObjectsKeys() throws ExportException {
		return getObjectsKeys(SELECT_ALL);
	}
		
	private Collection<String> getObjectsKeys(int selector) throws ExportException {
		// The selector stays set after the call, so later execute calls and getLoader use it as
		// well.
		setSelect(selector);
		super.execute();
		Collection<String> objectKeys = new ArrayList<String>();
		for (FilenameInfo fi : filenameInfo){
			objectKeys.add(fi.getUddiKey());
		}
		return objectKeys;
	}

	public Collection<FilenameInfo> getTopObjectsInfos() throws ExportException {
		setSelect(SELECT_TOP);
		super.execute();
		// Returns the internal list. The next execute replaces the list instead of changing this
		// one.
		return filenameInfo;
	}
	
	public Collection<FilenameInfo> getAllObjectsInfos() throws ExportException {
		setSelect(SELECT_ALL);
		super.execute();
		return filenameInfo;
	}

	public static class FilenameInfo {
		private String doctypeName;
		private String typeName;
		private String uddiKey;
		private String objectName;
		private String parent;
		private String orgKey;
		private String ownerKey;
		private int majorVersion;
		private boolean processed;
		
		public FilenameInfo(String doctypeName,String typeName,String uddiKey,String objectName){
			this(doctypeName, typeName, uddiKey, objectName, 0);
		}
		
		/**
		 * The doctype name is also used as the type name.
		 */
		public FilenameInfo(String doctypeName,String uddiKey,String objectName){
			this(doctypeName, doctypeName,uddiKey, objectName);
		}
		
		public FilenameInfo(String doctypeName, String typeName, String uddiKey, String objectName, int majorVersion) {
			this.doctypeName = doctypeName;
			this.typeName = typeName;
			this.uddiKey = uddiKey;
			this.objectName = objectName;
			parent = null;
			this.majorVersion = majorVersion;
			orgKey   = null;
			ownerKey = null;
			processed = false;
		}

		public String getDoctypeName(){
			return doctypeName;
		}
		
		public String getTypeName(){
			return typeName;
		}
		
		public String getUddiKey() {
			return uddiKey;
		}
		
		public String getObjectName() {
			return objectName;
		}
		
		public String getParent() {
			return parent;
		}

		public void setParent(String parent) {
			this.parent = parent;
		}

		public String getOrgKey() {
			return orgKey;
		}

		public void setOrgKey(String orgKey) {
			this.orgKey = orgKey;
		}

		public String getOwnerKey() {
			return ownerKey;
		}

		public void setOwnerKey(String ownerKey) {
			this.ownerKey = ownerKey;
		}

		public int getMajorVersion() {
			return majorVersion;
		}
		
		public boolean isProcessed() {
			return processed;
		}

		public void setProcessed(boolean processed) {
			this.processed = processed;
		}

		public boolean isAudit() {
			// Doctype checks ignore case. The type checks below compare the type name exactly.
			return "auditableEvent".equalsIgnoreCase(doctypeName);	
		}
		
		public boolean isOrg() {
			return "organization".equalsIgnoreCase(doctypeName);	
		}

		public boolean isOrganizationType() {
			return TYPE_NAME_ORGANIZATION.equals(typeName);
		}
		
		public boolean isAssetType() {
			return TYPE_NAME_ASSET_TYPE.equals(typeName);
		}

		/**
		 * @return true, if the type is Taxonomy
		 */
		public boolean isTaxonomyType() {
			return TYPE_NAME_TAXONOMY.equals(typeName);
		}
		
		public String toString(){
			return "type: " + typeName + ", doctype: " + doctypeName + ", key: " + uddiKey + ", name: " + objectName + ", parent: " + parent + ", version: " + majorVersion;
		}
	}
		
}
