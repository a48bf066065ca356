package com.synenia.importexport.download;

import com.synenia.importexport.ExportOperation;
import com.synenia.importexport.OrderedLoader;
import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.bpel.BPELWebDAV;
import com.synenia.jaxr.webservice.WebServiceFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class DownloadOperation {
	private static final Logger logger = Logger.getLogger(DownloadOperation.class);
	private static final boolean logDebug = logger.isDebugEnabled();

	/** Folder for WSDL mainfiles in the export zip file */
	public static final String WSDL_DIR = "/projects/WSDL";
	/** Folder for BPEL mainfiles in the export zip file */
	public static final String BPEL_DIR = BPELWebDAV.BPEL_FOLDER;
	/** Folder for supporting documents library (SDL) in the export zip file */
	public static final String SDL_DIR = "/projects/SupportingDocumentsLibrary/";
	/** starting folder for all files in the export zip file */
	public static final String ABS_STRT = "/projects";
	
	/**
	 * Copy buffer size for reading one zip entry, and the initial size of its byte stream.
	 */
	private static final int BUFSIZE = 1024;
	
	private JAXRAccessor jaxr;
	private SyneNiaConnection connection;
	private Collection<RegistryObject> objectsForExport;
	private boolean includeSDL;
	private boolean allFiles;
	private IDownloadOutput downloadOutput;
	private DownloadTable downloadTable;
	private boolean createSwaggerElink=false;
	
	/**
	 * @param createSwaggerElink the createSwaggerElink to set
	 */
	public void setCreateSwaggerElink(boolean createSwaggerElink) {
		this.createSwaggerElink = createSwaggerElink;
	}

	public DownloadOperation(String syneNiaUrl, String user, String password, Properties sslProperties)
	throws Exception {
		jaxr = new JAXRAccessor(syneNiaUrl, user, password, sslProperties);
		connection = (SyneNiaConnection)jaxr.getConnection();
		init();
	}
	
	public DownloadOperation(String syneNiaUrl, String user, String password)
	throws Exception {
		jaxr = new JAXRAccessor(syneNiaUrl, user, password);
		connection = (SyneNiaConnection)jaxr.getConnection();
		init();
	}

	public DownloadOperation(SyneNiaConnection connection)
	throws Exception {
		// Create a second jaxr accessor using the passed SyneNia
		// connection so that the infomodel objects created in this
		// "worker" jaxr accessor are not attached to the lifecycle
		// model of the main jaxr accessor using the same connection.
		jaxr = new JAXRAccessor(connection);
		this.connection = connection;
		init();
	}
	
	private void init() {
		setIncludeSDL(false);
		setAllFiles(false);
		objectsForExport = new ArrayList<RegistryObject>();
		downloadTable = new DownloadTable();
		setDownloadOutput(DownloadOutputFactory.getInstance());
	}

	private DownloadTable getDownloadTable() {
		return downloadTable;
	}

	public final void setDownloadOutput(IDownloadOutput downloadOutput) {
		this.downloadOutput = downloadOutput;
	}
		
	public void addDownloadObject(RegistryObject registryObject) throws Exception {
		objectsForExport.add(registryObject);
	}
	
	public final void setIncludeSDL(boolean includeSDL) {
		this.includeSDL = includeSDL;
	}

	public final void setAllFiles(boolean allFiles) {
		this.allFiles = allFiles;
	}

	/**
	 * This is the main function for the class. Runs the download.
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception {
		// The export runs twice and the order matters. The first pass only fills downloadTable
		// with every selected entry. The second pass needs the complete table to choose unique
		// names and rewrite links.
		try {
			// export writes zip stream into stream and is then filtered:

			// Check the downloadTable (downloads nothing else than Table creation)
			byte[] checkOutput = getExportZipBytes();
			DownloadProcessing chk = new DownloadProcessing(new CheckDownloadOutput());
			chk.process(checkOutput);

			byte[] exportOutput = getExportZipBytes();
			DownloadProcessing proc = new DownloadProcessing(downloadOutput);
			proc.process(exportOutput);
		} finally {
			// Closed even when export or processing fails.
			jaxr.close();
		}
	}

	/**
	 * Exports the selected objects in "download" mode and returns the
	 * resulting zip stream as bytes.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] getExportZipBytes() throws Exception {
		ByteArrayOutputStream exportOutputStream = new ByteArrayOutputStream();
		ExportOperation exportOperation = new ExportOperation(connection, exportOutputStream);
		exportOperation.addExportObjects(objectsForExport);
		exportOperation.setDownloadOption(true);
		exportOperation.setCreateSwaggerElink(createSwaggerElink);
		exportOperation.execute();
		byte[] output = exportOutputStream.toByteArray();
		exportOutputStream.close();
		if (logDebug) {
			logger.debug("getExportZipBytes(): export output length: " + output.length);
		}
		return output;
	}
	
	/**
	 * Returns the fileContents which is always available after execute()
	 * @return
	 */
	public byte[] getDownloadedContent() {
		return downloadOutput.getEntireContent();
	}
	
	/**
	 * Writes the content of downloadFileContents bytes to a zip file.
	 * @param zipName
	 * @throws IOException
	 */
	public void writeFile(String zipName) 
	throws java.io.IOException {
		if (logDebug) {
			logger.debug("writeFile(): " + zipName);
		}
		java.io.FileOutputStream fos = new java.io.FileOutputStream(zipName);
		try {
			byte[] content = getDownloadedContent();
			if (logDebug) {
				logger.debug("writeFile(): length: " + content.length);
			}
			for (int i=0; i<content.length; i++) {
				fos.write(content[i]);
			}
		} finally {
			fos.close();
		}
	}
	
	// CHECKSTYLE:OFF
	class DownloadProcessing {
		private IDownloadOutput downloadOutput;
		
		public DownloadProcessing(IDownloadOutput downloadOutput) {
			this.downloadOutput = downloadOutput;
		}
		
		void process(byte[] zipBytes) throws Exception {
			ByteArrayInputStream exportInputStream = new ByteArrayInputStream(zipBytes);
			ZipInputStream zipInput = new ZipInputStream(exportInputStream);
			try {
				ZipEntry zipEntry;
				// -------------------------------------------------
				// Read all entries and pass the selected ones to the output
				while ((zipEntry = zipInput.getNextEntry()) != null) {
					String zipName = zipEntry.getName();
					if (logDebug) {
						logger.debug("next zip name: " + zipName);
					}
					if (zipName == null) {
						continue; // ignore entries without name
					}
					// Case-insensitive literal match anywhere in the entry name; Pattern.quote
					// keeps the path from being read as a regex. Because SDL_DIR ends with "/",
					// only entries inside that folder match.
					boolean isWsdl = Pattern.compile(Pattern.quote(WSDL_DIR), Pattern.CASE_INSENSITIVE).matcher(zipName).find();
					boolean isBpel = Pattern.compile(Pattern.quote(BPEL_DIR), Pattern.CASE_INSENSITIVE).matcher(zipName).find();
					boolean isSdl = Pattern.compile(Pattern.quote(SDL_DIR), Pattern.CASE_INSENSITIVE).matcher(zipName).find();
					// all files -> every WebDAV entry
					// otherwise -> WSDL and BPEL entries, plus SDL entries if IncludeSDL is set
					boolean considerSchemaImport = isWsdl || isBpel;
					// The else-if chain writes each entry at most once. allFiles takes every
					// WebDAV entry, otherwise only WSDL and BPEL entries, plus SDL entries when
					// includeSDL is set.
					if (allFiles && OrderedLoader.isWebdavEntry(zipName)) {
						download(zipEntry, zipInput, considerSchemaImport);
					} else if (isWsdl || isBpel) {
						download(zipEntry, zipInput, considerSchemaImport);
					} else if (includeSDL && isSdl) {
						download(zipEntry, zipInput, considerSchemaImport);
					}
				}
			} finally {
				exportInputStream.close();
				zipInput.close();
				// eof() is called even after a failure, so the check pass still logs its table.
				downloadOutput.eof();
			}
		}
		
		/**
		 * A zipEntryName is the folder and the file combined (Zip-specific)
		 * 
		 * @param zipEntry original
		 * @param zipInput zip stream
		 * @param considerSchemaImport if true it's a WSDL/XML Schema that may contain relative webdav URIs
		 * @throws Exception 
		 */
		private void download(ZipEntry zipEntry, ZipInputStream zipInput, boolean considerSchemaImport)
		throws Exception {
			// first normalize the webdav path
			String absoluteName = getAbsoluteName(zipEntry);
			DownloadTable.Table t = getDownloadTable().get(absoluteName);
			// A path known to the table gets its table name. Otherwise the name is the plain local
			// filename.
			String newZipName = (t != null ? t.getFolderEntry() : WebServiceFileUtils.getLocalFilename(zipEntry.getName()));
			if (logDebug) {
				logger.debug("download(): new name: " + newZipName);
			}
			// Each entry is passed as writeEntry, then writeData, and the entry data must be read
			// fully before the next getNextEntry.
			downloadOutput.writeEntry(zipEntry, newZipName);
			ByteArrayOutputStream dataStream = zipInputToByteOutput(zipInput);
			// Links are rewritten only for WSDL or BPEL entries the output asks for.
			// CheckDownloadOutput always answers false, so the first pass never resolves links
			// against a half-built table.
			if (considerSchemaImport && downloadOutput.isLocationToModify(newZipName)) {
				// also fix locations
				ByteArrayInputStream bis = new ByteArrayInputStream(dataStream.toByteArray());
				DownloadLocationUpdate locationUpdate = new DownloadLocationUpdate(jaxr, bis, absoluteName, getDownloadTable());
				byte[] data = locationUpdate.getFileBytes();  // location fixes
				dataStream = new ByteArrayOutputStream(data.length);
				dataStream.write(data, 0, data.length);
			}
			downloadOutput.writeData(dataStream);
		}
		
		private ByteArrayOutputStream zipInputToByteOutput(ZipInputStream zipInput)
		throws IOException {
			byte[] buffer = new byte[BUFSIZE];
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream(BUFSIZE);
			int bytesRead;
			while ((bytesRead = zipInput.read(buffer)) != -1) {
				dataStream.write(buffer, 0, bytesRead);
			}
			return dataStream;
		}
	}
	
	static String getAbsoluteName(ZipEntry zipEntry){
		String n = zipEntry.getName();
		int off = n.indexOf(ABS_STRT);
		// Anything before "/projects" is stripped, e.g. "x/projects/WSDL/a.wsdl" becomes
		// "/projects/WSDL/a.wsdl". Names that already start with it, or do not contain it, are
		// returned unchanged.
		if (off > 0) {
			n = n.substring(off);
		}
		return n;
	}
	
	// Only prepares the DownloadTable and does not write.
	class CheckDownloadOutput implements IDownloadOutput {
		
		public byte[] getEntireContent() {
			return new byte[]{};
		}
		
		public boolean isLocationToModify(String fileName) {
			return false;
		}

		public void writeEntry(ZipEntry zipEntry, String newZipName) throws IOException {
			String absoluteName = getAbsoluteName(zipEntry);
			String localName = WebServiceFileUtils.getLocalFilename(zipEntry.getName());
			// Every entry passed to the output is recorded, so that local names occurring more
			// than once can be counted in the second pass.
			getDownloadTable().add(localName, absoluteName);
		}
		
		public void writeData(ByteArrayOutputStream dataStream) throws IOException {
		}
				
		public void eof() throws IOException {
			if (logDebug) {
				logger.debug("CheckDownloadOutput(): Entire downloadTable:\n" + getDownloadTable().toString());
			}
		}
	}
	// CHECKSTYLE:ON
}
