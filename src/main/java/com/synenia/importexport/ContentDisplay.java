/*
 * Lists the entries of an export archive as a fixed-width table on standard output, with optional
 * organization, owner, audit, related-object and webdav details. execute picks how much of the
 * archive to select and hands control to the base class, whose processData override here builds a
 * display strategy, prints the header, lets entries arrive through handleFilenameInfo and
 * handleSubFilenameInfo, then prints the footer and the webdav list. With a sort criterion, rows
 * are buffered and sorted before the total is printed; without one, they print as they arrive.
 * When a registry connection is set, each row is also checked against the registry and org and
 * owner keys are replaced by names. main turns command-line flags into these settings; usage text
 * and connection errors go to standard error.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.JAXRBrowserModeAccessor;
import com.synenia.jaxr.common.CommandLineParameters;
import com.synenia.jaxr.common.JAXRBasics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class ContentDisplay extends ImportArchiveContent {
	private static final Logger logger = Logger.getLogger(ContentDisplay.class);

	private static final String COL_TYPE = "TYPE";
	private static final String COL_KEY = "KEY";
	private static final String COL_NAME = "NAME";
	private static final String COL_ORG = "ORG";
	private static final String COL_OWNER = "OWNER";

	private static final String FMT_TYPE = "%-20.20s";
	private static final String FMT_KEY = "%-45.45s";
	/**
	 * A precision of zero prints none of its argument but still consumes it, so the argument list
	 * passed to printf stays the same whether a column is shown or hidden.
	 */
	private static final String FMT_SUPPRESS = "%.0s"; // suppressed column

	private boolean withAudit;	// display also the audit trail nodes?
	private boolean withOrg;	// display also the organization of the object?
	private boolean withOwner;	// display also the owner of the object?
	private boolean withWebdav;	// display also the webdav resources?
	private boolean onlyTop;	// display only the top level objects?
	private boolean relatedInfo;// display also infos like related objects, webdav?
	/**
	 * Null means rows print in arrival order; otherwise the value is matched case-insensitively by
	 * TypeComp.
	 */
	private String sortCrit;	// sort by type/key/name/org/owner
	/**
	 * Filled from the manifest and shown in the header line; it stays empty if no manifest was
	 * processed.
	 */
	private String syneniaVersion = "";
	private AbstractDisplayArchive displayArchive = null;
	/**
	 * Collects sub-entries per parent key for the related-objects statistics; only filled when
	 * relatedInfo is set.
	 */
	private TopObjectRelated topObjectRelated  = new TopObjectRelated();

	/**
	 * Null selects the plain display; a connection selects the variant that checks each row
	 * against the registry.
	 */
	private SyneNiaConnection dbConnection = null;

	public ContentDisplay(String zipFileName) throws Exception {
		super(zipFileName);
		withAudit = false;
		withOrg = false;
		withOwner = false;
		withWebdav = false;
		onlyTop = false;
		relatedInfo = false;
		sortCrit = null;
	}

	/**
	 * @param withAudit
	 *            the withAudit to set
	 */
	public void setWithAudit(boolean withAudit) {
		this.withAudit = withAudit;
	}

	/**
	 * @param withOrg
	 *            the withOrg to set
	 */
	public void setWithOrg(boolean withOrg) {
		this.withOrg = withOrg;
	}

	/**
	 * @return the withOrg
	 */
	public boolean isWithOrg() {
		return withOrg;
	}

	/**
	 * @param withOwner
	 *            the withOwner to set
	 */
	public void setWithOwner(boolean withOwner) {
		this.withOwner = withOwner;
	}

	/**
	 * @return the withOwner
	 */
	public boolean isWithOwner() {
		return withOwner;
	}

	/**
	 * @param withWebdav
	 *            the withWebdav to set
	 */
	public void setWithWebdav(boolean withWebdav) {
		this.withWebdav = withWebdav;
	}

	/**
	 * @param onlyTop
	 *            set if only top objects have to be displayed
	 */
	public void setOnlyTop(boolean onlyTop) {
		this.onlyTop = onlyTop;
	}

	/**
	 * @param relatedInfo
	 *            the relatedInfo to set
	 */
	public void setRelatedInfo(boolean relatedInfo) {
		this.relatedInfo = relatedInfo;
	}

	/**
	 * @return the relatedInfo
	 */
	private boolean isRelatedInfo() {
		return relatedInfo;
	}

	/**
	 * @return the onlyTop
	 */
	private boolean isOnlyTop() {
		return onlyTop;
	}

	/**
	 * Private, so only main can pick an arbitrary column; other callers can only force TYPE
	 * through setSortByType.
	 */
	private void setSortCrit(String sortCrit) {
		this.sortCrit = sortCrit;
	}

	public void setSortByType() {
		this.sortCrit = COL_TYPE;
	}

	public void setDbConnection(SyneNiaConnection connection) {
		this.dbConnection = connection;
	}

	/**
	 * relatedInfo wins over onlyTop: with both flags set, SELECT_TOPPLUS is chosen. The selection
	 * must be set before super.execute runs.
	 */
	public void execute() throws com.synenia.jaxr.importexport.ExportException {
		if (isRelatedInfo()) {
			setSelect(SELECT_TOPPLUS);
		} else if (isOnlyTop()) {
			setSelect(SELECT_TOP);
		} else {
			setSelect(SELECT_ALL);
		}
		super.execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.synenia.importexport.ImportArchiveContent#processData()
	 */
	protected void processData() throws com.synenia.jaxr.importexport.ExportException {
		if (logger.isDebugEnabled()) {
			logger.debug("processData() in");
		}
		if (isRelatedInfo()) {
			// Forcing onlyTop lets every entry, audit ones included, pass the filter in
			// handleFilenameInfo. printProlog may still reset it to false before any entry
			// arrives.
			setOnlyTop(true); // display only top related objects
			if (sortCrit == null) {
				setSortCrit(COL_TYPE); // sort by object type
			}
		}
		// Created only after sortCrit is final, because the display keeps its own copy of the
		// criterion.
		displayArchive = (dbConnection == null) ? new DisplayArchiveWithOptions(sortCrit)
				: new DisplayArchiveWithExistsCheck(sortCrit);
		// The header must print before the base class delivers entries. The epilog must follow
		// them, so that buffered rows can be sorted and the total covers every row. The webdav
		// list comes after the total.
		displayArchive.printProlog();
		super.processData();
		displayArchive.printEpilog();
		displayWebdav();
		if (logger.isDebugEnabled()) {
			logger.debug("processData() out");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.synenia.importexport.ImportArchiveContent#toProcess()
	 */
	@Override
	protected boolean toProcess() {
		// Every archive entry is accepted for processing.
		return (true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.synenia.importexport.ImportArchiveContent#handleFilenameInfo(com.synenia
	 * .importexport.ImportArchiveContent.FilenameInfo)
	 */
	@Override
	protected void handleFilenameInfo(FilenameInfo filenameInfo) {
		// With onlyTop set, every entry is shown. Otherwise audit entries are shown only with
		// withAudit; for example, an audit entry with both flags false is skipped.
		if (isOnlyTop() || (withAudit || !filenameInfo.isAudit())) {
			// Without a sort criterion the row prints at once; with one, it is held until
			// printEpilog sorts it.
			if (sortCrit == null) {
				displayArchive.printVal(filenameInfo);
			} else {
				displayArchive.addFilenameInfo(filenameInfo);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.synenia.importexport.ImportArchiveContent#handleSubFilenameInfo(com.synenia
	 * .importexport.ImportArchiveContent.FilenameInfo)
	 */
	@Override
	protected void handleSubFilenameInfo(FilenameInfo filenameInfo) {
		// Sub-entries matter only for the related-objects statistics and are dropped otherwise.
		if (isRelatedInfo()) {
			topObjectRelated.add(filenameInfo);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.synenia.importexport.ImportArchiveContent#processManifest(com.synenia.importexport
	 * .ExportZipFileManifest)
	 */
	@Override
	protected void processManifest(ExportZipFileManifest importZipFileManifest) {
		super.processManifest(importZipFileManifest);
		// The base class handles the manifest first; the version is then kept for the header.
		syneniaVersion = importZipFileManifest.getSyneniaVersion();
	}

	/**
	 * Prints each webdav path with everything up to and including the first "/webDAV" removed, so
	 * "a/webDAV/x/y" prints as "/x/y". Paths without that case-sensitive marker print whole.
	 * Nothing is printed when the list is empty.
	 */
	private void displayWebdav() {
		if (withWebdav) {
			Collection<String> allWebdav = getOrderedLoader().getAllWebdavFilenames();
			if (!allWebdav.isEmpty()) {
				String rootdir = "/webDAV";
				System.out.println( "\nWebdav files:");
				for (String webdav : allWebdav) {
					int rootdirOff = webdav.indexOf(rootdir);
					if (rootdirOff >= 0) {
						webdav = webdav.substring(rootdirOff + rootdir.length());
					}
					System.out.println(webdav);
				}
			}
		}
	}

	/**
	 * Shared base of both displays: it buffers rows for sorting and counts printed rows for the
	 * total.
	 */
	abstract class AbstractDisplayArchive {
		private String sortCrit;
		private List<FilenameInfo> filenameInfos;
		private int lineCount;

		AbstractDisplayArchive(String sortCrit) {
			this.sortCrit = sortCrit;
			filenameInfos = new ArrayList<FilenameInfo>();
			lineCount = 0;
		}

		protected void addFilenameInfo(FilenameInfo filenameInfo) {
			filenameInfos.add(filenameInfo);
		}

		protected void printVal(FilenameInfo filenameInfo) {
			// Counts one row per call, so subclasses that override printVal must call this to keep
			// the total right.
			++lineCount;
		}

		protected abstract String getFmt();

		protected abstract void printHdr();

		protected void printProlog() {
			// When the import context is not clustered, onlyTop is cleared for the rest of the
			// run, which changes the audit filter in handleFilenameInfo.
			if (!getImportContext().isClustered()) {
				setOnlyTop(false); // display also non top related objects
			}
			System.out.print("Content of archive: " + getZipFileName() + " (" + syneniaVersion + ")\n\n");
			printHdr();
		}

		protected void printEpilog() {
			if (sortCrit != null) {
				// Collections.sort is stable, so rows with equal keys keep their arrival order,
				// and an unknown criterion, which compares everything as equal, leaves the order
				// unchanged.
				Collections.sort(filenameInfos, new TypeComp(sortCrit));
				for (FilenameInfo fi : filenameInfos) {
					printVal(fi);
				}
			}
			System.out.println("Total of " + lineCount + " records");
		}

		protected void printRelated(FilenameInfo filenameInfo) {
			String txt = topObjectRelated.getRelatedText(filenameInfo);
			if (txt != null) {
				// Indents the statistics past the 20-wide type column and its three-space gap so
				// they line up under the key column.
				System.out.printf("%-20.20s   %s%n", "", txt);
			}
		}
	}

	class DisplayArchiveWithOptions extends AbstractDisplayArchive {
		DisplayArchiveWithOptions(String sortCrit) {
			super(sortCrit);
		}

		@Override
		protected String getFmt() {
			// The pattern always takes five arguments in the order type, key, org, owner, name.
			// Type is padded or cut to 20 characters and the keys to 45, so a 50-character key
			// shows only its first 45; the name is printed in full.
			StringBuffer sb = new StringBuffer();
			sb.append(FMT_TYPE + "   " + FMT_KEY + "  ");
			sb.append(isWithOrg() ? FMT_KEY : FMT_SUPPRESS); // width of keys and
															// names identical
			sb.append(" ");
			sb.append(isWithOwner() ? FMT_KEY : FMT_SUPPRESS);
			sb.append(" %s%n"); // last column: displayname
			return (sb.toString());
		}

		@Override
		protected void printHdr() {
			// The header uses the same pattern as the rows, so the column labels line up and
			// hidden columns drop their labels.
			System.out.printf(getFmt(), COL_TYPE, COL_KEY, COL_ORG, COL_OWNER, COL_NAME);
		}

		@Override
		protected void printVal(FilenameInfo filenameInfo) {
			super.printVal(filenameInfo);
			printLine(filenameInfo);
			// The statistics line follows its row and appears only when that row's key has
			// recorded sub-entries.
			printRelated(filenameInfo);
		}

		protected void printLine(FilenameInfo filenameInfo) {
			System.out.printf(getFmt(), filenameInfo.getDoctypeName(), filenameInfo.getUddiKey(), filenameInfo
					.getOrgKey(), filenameInfo.getOwnerKey(), filenameInfo.getObjectName());
		}
	}

	class DisplayArchiveWithExistsCheck extends DisplayArchiveWithOptions {
		private static final String NOT_EXIST = "-";
		/**
		 * Per-display caches from key to name, so each org or owner key is looked up at most once;
		 * misses are cached as NOT_EXIST as well.
		 */
		private Map<String, String> orgMap = new HashMap<String, String>();
		private Map<String, String> ownerMap = new HashMap<String, String>();

		DisplayArchiveWithExistsCheck(String sortCrit) {
			super(sortCrit);
		}

		@Override
		protected void printLine(FilenameInfo filenameInfo) {
			String key = filenameInfo.getUddiKey();
			// " +" marks a key whose lookup returned no name (absent, or the lookup failed) and "
			// ." one that was found. This lookup is not cached, so every row queries the registry.
			String keyAppender = (getObjectNameFromDB(key) == null) ? " +" : " .";
			key += keyAppender;

			String orgKey = filenameInfo.getOrgKey();
			if (isWithOrg()) {
				orgKey = getNameOrKey(orgKey, orgMap);
			}

			String ownerKey = filenameInfo.getOwnerKey();
			if (isWithOwner()) {
				ownerKey = getNameOrKey(ownerKey, ownerMap);
			}

			System.out.printf(getFmt(), filenameInfo.getDoctypeName(), key, orgKey, ownerKey, filenameInfo
					.getObjectName());
		}

		private String getNameOrKey(String key, Map<String, String> keyNameMap) {
			String name = keyNameMap.get(key);
			if (name == null) {
				name = getObjectNameFromDB(key);
				if (name == null) {
					name = NOT_EXIST;
				}
				keyNameMap.put(key, name);
			}

			// A missing key is shown with the marker, e.g. "k1" becomes "k1 -", while a found key
			// is replaced by its name.
			return (name.equals(NOT_EXIST) ? key + " " + NOT_EXIST : name);
		}

		/**
		 * Returns null both when the registry returns no object and when the query throws
		 * JAXRException, so callers cannot tell the two apart. This variant is only built when
		 * dbConnection is set.
		 */
		private String getObjectNameFromDB(String key) {
			try {
				RegistryObject regObj = dbConnection.getRegistryService().getBusinessQueryManager().getRegistryObject(
						key);
				if (regObj == null) {
					return (null);
				} else {
					return (JAXRBasics.getJAXRObjectName(regObj));
				}
			} catch (JAXRException e) {
				return (null);
			}
		}

	}

	/**
	 * Compares by the column named in the criterion, ignoring case. A null criterion sorts by
	 * type, and an unrecognized one makes all rows equal.
	 */
	static class TypeComp implements Comparator<FilenameInfo>, Serializable {
		private static final long serialVersionUID = -8904462957195192975L;
		private String sortCrit;

		TypeComp(String sortCrit) {
			this.sortCrit = sortCrit;
		}

		public int compare(FilenameInfo fi1, FilenameInfo fi2) {
			if (sortCrit == null || sortCrit.equalsIgnoreCase(COL_TYPE)) {
				return fi1.getDoctypeName().compareTo(fi2.getDoctypeName());
			} else if (sortCrit.equalsIgnoreCase(COL_KEY)) {
				return fi1.getUddiKey().compareTo(fi2.getUddiKey());
			} else if (sortCrit.equalsIgnoreCase(COL_NAME)) {
				return fi1.getObjectName().compareTo(fi2.getObjectName());
			} else if (sortCrit.equalsIgnoreCase(COL_ORG)) {
				return fi1.getOrgKey().compareTo(fi2.getOrgKey());
			} else if (sortCrit.equalsIgnoreCase(COL_OWNER)) {
				return fi1.getOwnerKey().compareTo(fi2.getOwnerKey());
			} else {
				return (0);
			}
		}
	}

	class TopObjectRelated {
		/**
		 * Keyed by the sub-entry's parent; getRelatedText looks it up by the top object's UDDI
		 * key, so the two values must match for statistics to appear.
		 */
		Map<String, Collection<FilenameInfo>> subinfos = new HashMap<String, Collection<FilenameInfo>>();
		Map<String, Collection<String>> webdavInfos = null;

		public void add(FilenameInfo subinfo) {
			String parent = subinfo.getParent();
			Collection<FilenameInfo> infoList = subinfos.get(parent); // all related
																		// objects
			if (infoList == null) {
				infoList = new ArrayList<FilenameInfo>();
				infoList.add(subinfo);
				subinfos.put(parent, infoList);
			} else {
				infoList.add(subinfo);
			}
			// Loading here guarantees webdavInfos is built whenever subinfos has an entry, which
			// getRelatedText relies on before it reads the map.
			loadWebdavInfos(); // ensure this map is preset
		}

		public void loadWebdavInfos() {
			if (webdavInfos == null) { // ensure the filenames of the webdav resources
										// are already read out
				webdavInfos = new HashMap<String, Collection<String>>();
				Collection<String> allWebdav = getOrderedLoader().getAllWebdavFilenames();
				for (String webdav : allWebdav) {
					// The key runs from "uddi" up to the next '/'. Only the first '_' becomes
					// ':', so "uddi_ab_c/f" gives "uddi:ab_c".
					int uddiStart = webdav.indexOf("uddi");
					int slashIndex = webdav.indexOf("/", uddiStart);
					// Paths without "uddi", or without a '/' after it, are skipped.
					if (uddiStart >= 0 && slashIndex >= 0) {
						String key = webdav.substring(uddiStart, slashIndex);
						key = key.replaceFirst("_", ":");
						Collection<String> webdavNames = webdavInfos.get(key);
						if (webdavNames == null) {
							webdavNames = new ArrayList<String>();
							webdavNames.add(webdav);
							webdavInfos.put(key, webdavNames);
						} else {
							webdavNames.add(webdav);
						}
					}
				}
			}
		}

		public String getRelatedText(FilenameInfo filenameInfo) {
			Collection<FilenameInfo> infoList = subinfos.get(filenameInfo.getUddiKey()); // all
																							// related
																							// objects
			if (infoList == null) {
				return (null);
			}
			// Splits sub-entries into audit and other entries; for example, one audit and two
			// other sub-entries plus two webdav files give "Related objects: 2, audits: 1, webdav:
			// 2".
			int audits = 0;
			int objs = 0;
			for (FilenameInfo info : infoList) {
				if (info.isAudit()) {
					++audits;
				} else {
					++objs;
				}
			}
			Collection<String> webdavNames = webdavInfos.get(filenameInfo.getUddiKey()); // all
																							// webdav
																							// filenames
			int webdavCount = (webdavNames == null) ? 0 : webdavNames.size();
			return ("Related objects: " + objs + ", audits: " + audits + ", webdav: " + webdavCount);
		}
	}

	/**
	 * CommandLineParameters removes its own options first, and the remaining flags are matched
	 * case-insensitively in any order. An unknown flag, "-help", no flags at all, or a value flag
	 * at the end prints the usage and returns.
	 */
	public static void main(String[] args) {
		int curArg = 0;

		boolean withAudit = false;
		boolean withOrg = false;
		boolean withOwner = false;
		boolean withWebdav = false;
		boolean onlyTop = false;
		boolean relatedInfo = false;
		boolean checkExist = false;
		// Defaults to TYPE, so runs from the command line always buffer and sort their rows.
		String sortCrit = COL_TYPE;
		String archiveFilename = null;

		CommandLineParameters cmdLine = new CommandLineParameters(args);
		args = cmdLine.getRemainArgs();
		int remArg = args.length;

		if (remArg == 0) {
			printUsage();
			return;
		}
		while (remArg > 0) {
			if (args[curArg].equalsIgnoreCase("-help")) {
				printUsage();
				return;
			} else if (args[curArg].equalsIgnoreCase("-withaudit")) {
				withAudit = true;
				++curArg;
				--remArg;
			} else if (args[curArg].equalsIgnoreCase("-checkexist")) {
				checkExist = true;
				++curArg;
				--remArg;
			} else if (args[curArg].equalsIgnoreCase("-withorg")) {
				withOrg = true;
				++curArg;
				--remArg;
			} else if (args[curArg].equalsIgnoreCase("-withowner")) {
				withOwner = true;
				++curArg;
				--remArg;
			} else if (args[curArg].equalsIgnoreCase("-withwebdav")) {
				withWebdav = true;
				++curArg;
				--remArg;
			} else if (args[curArg].equalsIgnoreCase("-file")) {
				++curArg;
				--remArg;
				// The post-decrement both checks that a value remains and counts it as consumed;
				// "-file" as the last argument leaves remArg at 0 and prints the usage.
				if (remArg-- <= 0) {
					printUsage();
					return;
				}
				archiveFilename = args[curArg++];
			} else if (args[curArg].equalsIgnoreCase("-sort")) {
				++curArg;
				--remArg;
				if (remArg-- <= 0) {
					printUsage();
					return;
				}
				sortCrit = args[curArg++];
			} else if (args[curArg].equalsIgnoreCase("-onlytop")) {
				onlyTop = true;
				++curArg;
				--remArg;
			} else if (args[curArg].equalsIgnoreCase("-relatedinfo")) {
				relatedInfo = true;
				++curArg;
				--remArg;
			} else {
				printUsage();
				return;
			}
		}

		// An archive file is always required, and -checkexist also requires a user from the common
		// parameters.
		if (archiveFilename == null || (checkExist && cmdLine.getUser().isEmpty())) { // no archive
			// file specified or
			// user required
			printUsage();
			return;
		}

		try {
			ContentDisplay ic = new ContentDisplay(archiveFilename);
			ic.setWithAudit(withAudit);
			ic.setWithOrg(withOrg);
			ic.setWithOwner(withOwner);
			ic.setWithWebdav(withWebdav);
			ic.setOnlyTop(onlyTop);
			ic.setSortCrit(sortCrit);
			ic.setRelatedInfo(relatedInfo);
			if (checkExist) {
				// A failed connection yields null here, which falls back to the display without
				// registry checks.
				ic.setDbConnection(getDBConnection(cmdLine));
			}
			ic.execute();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Opens a browser-mode registry connection from the common parameters. Any failure is reported
	 * on standard error and null is returned, so the listing still runs.
	 */
	private static SyneNiaConnection getDBConnection(CommandLineParameters cmdLine) {
		try {
			JAXRAccessor jaxr = new JAXRBrowserModeAccessor(cmdLine.getDbURL(), cmdLine.getUser(), cmdLine
					.getPassword());
			return ((SyneNiaConnection) jaxr.getConnection());
		} catch (Exception e) {
			System.err.println("Exception \"" + e + "\" occurred: disabling DB checking");
			return (null);
		}
	}

	/**
	 * Written to standard error, keeping the table on standard output separate from the usage
	 * text.
	 */
	private static void printUsage() {
		pr("ContentDisplay [options] -file < archive filename>");
		pr("options:");
		pr("-help             display this usage");
		pr("-sort COLUMN      sort by given column (default = " + COL_TYPE + ")");
		pr("-withaudit        display audit trail records");
		pr("-withorg          display also the organization of the object");
		pr("-withowner        display also the owner of the object");
		pr("-withwebdav       display also the webdav resources");
		pr("-onlytop          display only the top level objects");
		pr("-relatedinfo      display only the top level objects + statistics of related objects");
		pr("-checkexist       check existence in database, if selected the following is required:");
		pr(CommandLineParameters.getUsage());
	}

	private static void pr(String txt) {
		System.err.println(txt);
	}
}
